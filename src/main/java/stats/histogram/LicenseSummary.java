/*
 * Buffers the values of one type as they arrive and, on flush, replays them into the type's
 * statistics and then tells the type's listeners.
 */
package stats.histogram;

import java.util.ArrayList;
import java.util.List;

/**
 * The values of one type waiting for its statistics; flush hands them to the type.
 */
public class LicenseSummary {

    private final TypeStats type;
    private List<Object> values = new ArrayList<>();

    public LicenseSummary(ValueBatcher batcher, TypeStats type) {
        this.type = type;
    }

    public synchronized void record(Object value) {
        values.add(value);
    }

    public synchronized void flush() {
        if (values.isEmpty()) {
            return;
        }
        // Swapping in a fresh list takes the batch out; because flush holds the lock, record calls
        // wait until the replay and the notification end.
        List<Object> batch = values;
        values = new ArrayList<>();
        batch.forEach(type::recordValue);
        type.notifyListeners();
    }
}
