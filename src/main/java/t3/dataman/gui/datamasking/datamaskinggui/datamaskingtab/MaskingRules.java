package t3.dataman.gui.datamasking.datamaskinggui.datamaskingtab;

import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.BiConsumer;
import java.util.stream.Collectors;

import org.bson.types.Decimal128;
import org.pmw.tinylog.Logger;

import t3.common.DocumentFields;
import t3.dataman.gui.datamasking.datamaskinggui.datamaskingtab.log.LogPair;
import t3.dataman.gui.datamasking.datamaskinggui.datamaskingtab.log.MessageLog;
import app.utils.document.Document2;
import app.utils.document.DocumentNode;
import app.utils.document.FieldType;
import t3.utils.sqlexport.schema.ScalarSchema;
import t3.utils.sqlexport.schema.SchemaNode;

/**
 * This class implements the collection of rules that are applied when exporting masked data.
 */
public class MaskingRules {

    /**
     * These sets are copied once at class load, so later changes to DocumentFields.getTypes() are
     * not seen in ALL_TYPES.
     */
    static final Set STRING_TYPES = new HashSet<>(Collections.singletonList(ScalarSchema.string));
    static final Set NUMBER_TYPES = new HashSet<>(Arrays.asList(new ScalarSchema[]{ScalarSchema.number, ScalarSchema.numberDecimal,
            ScalarSchema.numberInt, ScalarSchema.numberLong}));
    @SuppressWarnings("all")
    static final Set ALL_TYPES = new HashSet<>(DocumentFields.getTypes());
    static final Set DATE_TYPES = new HashSet<>(Collections.singletonList(ScalarSchema.date));

    /**
     * Map to register ShufflerRegistry recipients
     */
    private static final Map<LogPair, ShufflerRegistry> shufflersByField = new HashMap<>();

    /**
     * private constructor
     */
    private MaskingRules() {
    }

    /**
     * Retrieves the set of data masking techniques available for the specified SQL type.
     *
     * @param sqlType type information for a field
     * @return the list of available data masking techniques
     */
    public static List findTechniques(SchemaNode sqlType) {
        // Techniques come back in enum declaration order and unmodifiable. The list is empty when
        // no technique supports the type.
        return EnumSet.allOf(MaskingTechnique.class).stream()
                .filter(x -> x.getSupportedTypes().contains(sqlType))
                .collect(Collectors.toUnmodifiableList());
    }

    /**
     * Retrieves data masking technique corresponding to the specified key.
     *
     * @param key data masking technique description
     * @return the data masking technique
     */
    public static Optional fromString(String key) {
        // Requires an exact, case-sensitive description match; the first match wins. A null or
        // unknown key gives an empty Optional.
        return EnumSet.allOf(MaskingTechnique.class).stream()
                .filter(x -> x.getDescription().equals(key))
                .findFirst();
    }

    /**
     * Reports to the log that the value of a field has not been modified, if the field was to be updated.
     * The log message includes the document._id to help identify what document the field was contained in.
     *
     * @param document    the document containing the field
     * @param field       the field
     * @param oldValue    the field's original value
     * @param newValue    the field's updated value
     * @param toBeUpdated whether the field was expected to be updated
     * @param log         the message log
     */
    static void reportIfUnmodified(Document2 document, DocumentNode field, Object oldValue, Object newValue, boolean toBeUpdated, MessageLog log) {

        // An expected update that leaves both values null counts as unmodified.
        if(oldValue == null && newValue == null && toBeUpdated) {
            reportUnmodified(document, field, log);
            return;
        }

        // A null old value with a non-null new value is a change, so nothing is logged.
        if(oldValue == null) {
            return;
        }

        // Example: old "abc", new "abc" and toBeUpdated true logs a message. With toBeUpdated
        // false nothing is ever logged.
        if (oldValue.equals(newValue) && toBeUpdated) {
            reportUnmodified(document, field, log);
        }

    }

    private static void reportUnmodified(Document2 document, DocumentNode field, MessageLog log) {

        // Documents without an _id field skip the message silently.
        final Optional foundIdField = findIdField(document);
        if (foundIdField.isEmpty()) {
            return;
        }

        final DocumentNode idField = (DocumentNode) foundIdField.get();
        final Object id = idField.getValue();
        // A null _id is logged as the text "null".
        log.logPlain(LogMessage.of("Original value of field '" + field.getName() + "' has not been modified.", id == null ? "null" : id.toString()));
    }

    private static Optional findIdField(Document2 document) {
        return Optional.ofNullable(document.getChild("_id"));
    }

    /**
     * Performs the masking operation of the rule set for the field and logs the results.
     * If no rule has been set for the type of the field, then
     * a log entry is inserted with the _id of the document containing the field.
     *
     * @param document document containing the field
     * @param field    node referencing the field
     * @param log      message logs
     */
    public static void maskField(Document2 document, FieldNode field, LogPair log) {
        applyMasking(document, field, log);
    }

    /**
     * Performs the masking operation of the rule set for the field and logs the results.
     */
    private static void applyMasking(Document2 document, FieldNode field, LogPair log) {

        final Optional foundFieldNode = DocumentFields.findField(document, field);
        // Fields absent from this document are skipped without any log entry.
        if(foundFieldNode.isEmpty()) {
            return;
        }
        final DocumentNode node = (DocumentNode) foundFieldNode.get();
        // Captured before the technique runs, because apply changes the node in place.
        final Object oldValue = node.getValue();

        // The rule is chosen by the node's type in this document, so the same field can be masked
        // in one document and reported in another.
        final Optional fieldType = field.findRule(node.getFieldType());

        if (fieldType.isEmpty()) {

            final Optional idField = findIdField(document);
            if (idField.isEmpty()) {
                // Without an _id, the missing rule goes to the application logger instead of the
                // message log.
                Logger.warn("Document does not have an _id field");
                return;
            }

            final DocumentNode idNode = (DocumentNode) idField.get();
            final Object idValue = idNode.getValue();
            log.getPrimaryLog().logPlain(LogMessage.of("Field '" + node.getName() + "' is of type '" + node.getFieldType().getDescription() + "'. No masking rule set for this type.",
                    idValue == null ? "null" : idValue.toString()));
            return;
        }

        final MaskingRuleBinding rule = (MaskingRuleBinding) fieldType.get();

        final MaskingTechnique tech = rule.getTechnique();
        if (tech == MaskingTechnique.SHUFFLING) {
            // Shuffled values are only collected here; nodes keep their values until shuffle runs,
            // and no unmodified report is made.
            shufflersByField.get(log).add(node, node.getValue());
        } else {
            tech.apply(document, node, rule);
            reportIfUnmodified(document, node, oldValue, node.getValue(), rule.isToBeUpdated(), log.getPrimaryLog());
        }
    }

    /**
     * Creates a ShufflerRegistry instance for the log and registers a handler to receive transferred values.
     *
     * @param log message log
     */
    public static void registerShuffler(LogPair log) {
        final ShufflerRegistry shuffler = new ShufflerRegistry();
        // Shuffled values are written back through DocumentNode.setValue.
        shuffler.setHandler((BiConsumer<DocumentNode, Object>) DocumentNode::setValue);
        shufflersByField.put(log, shuffler);
    }

    /**
     * Removes the shuffler from the registry
     *
     * @param log message log
     */
    public static void unregisterShuffler(LogPair log) {
        // Must follow registerShuffler for the same log; otherwise remove returns null and clear
        // throws.
        final ShufflerRegistry shuffler = shufflersByField.remove(log);
        shuffler.clear();
    }

    public static void shuffle(LogPair log) {
        // Requires a shuffler registered for this log.
        shufflersByField.get(log).shuffle(log);
    }

    /**
     * Retrieves the document containing the specified field.
     *
     * @param field node referencing the field
     * @return the parent document, or null if not found
     */
    @SuppressWarnings("all")
    static Document2 findDocument(DocumentNode field) {
        DocumentNode cursor = field;
        // The nearest document reference wins, checking the field itself first and then its
        // ancestors. Returns null when none has one.
        while (cursor != null) {
            final Document2 document = cursor.getDocumentRef();
            if (document != null) {
                return document;
            }
            cursor = cursor.getParent();
        }
        return null;
    }

    /**
     * Sets a numeric value on the node, converted to the specified field type.
     *
     * @param node  DocumentNode object.
     * @param value the new value of the field
     * @param type  the type of the field
     */
    private static void setNumericValue(final DocumentNode node, final Number value, final FieldType type) {

        // Example: 3.9 becomes 3 for NUMBER_INT. Types other than these four leave the node
        // unchanged.
        if (type == FieldType.NUMBER_INT) {
            node.setValue(value.intValue());
        } else if (type == FieldType.NUMBER_LONG) {
            node.setValue(value.longValue());
        } else if (type == FieldType.NUMBER) {
            node.setValue(value.doubleValue());
        } else if (type == FieldType.NUMBER_DECIMAL) {
            node.setValue(Decimal128.parse(value.toString()));
        }

    }

}
