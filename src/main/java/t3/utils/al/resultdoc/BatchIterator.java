/*
 * Flattens a supplier of lists into one item at a time, keeping one item of look-ahead. Batches
 * are drained into a queue, and each call to next() prefetches the following item.
 */
package t3.utils.al.resultdoc;

import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.function.Supplier;

class BatchIterator {

    private final Supplier supplier;
    private final Queue buffer;
    private Object current;
    private boolean started;

    public BatchIterator(Supplier supplier) {
        this.buffer = new LinkedList<>();
        this.supplier = supplier;
        this.started = false;
    }

    Object peekValue() {
        if (!started) {
            current = fetchNext();
            started = true;
        }
        return current;
    }

    Object next() {
        Object ret = peekValue();
        current = fetchNext();
        return ret;
    }

    private Object fetchNext() {

        // Empty batches are skipped. A null batch ends the loop, and from then on every call
        // returns null.
        while (buffer.isEmpty()) {

            List nextSet = (List) supplier.get();
            if (nextSet == null) {
                break;
            }
            buffer.addAll((List) nextSet);
        }

        return buffer.isEmpty() ? null : buffer.remove();

    }

}
