/*
 * Carries the write policy of an import, which is INSERT unless the constructor is given another.
 */
package t3.utils.export;

import java.util.HashMap;
import java.util.Map;

/**
 * Options of an import into a collection: the write policy, and further named settings.
 */
public class ExportOptions {

    private FieldNameLabelProvider settings = FieldNameLabelProvider.INSERT;
    private Map<String, String> extras = new HashMap<>();

    public ExportOptions() {
    }

    public ExportOptions(FieldNameLabelProvider writePolicy) {
        // A null policy is stored as given, and getWritePolicy then returns null.
        this.settings = writePolicy;
    }

    public FieldNameLabelProvider getWritePolicy() {
        return settings;
    }
}
