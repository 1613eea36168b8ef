/*
 * Defines each masking technique as a constant holding a combo label, the set of schema types it
 * applies to, and a DocumentUpdateAction that rewrites one document node in place. Callers go
 * through apply, which hands the document, node and rule binding to the constant's action. The
 * type set comes from MaskingRules and is what getSupportedTypes exposes when deciding where a
 * technique is offered.
 */
package t3.dataman.gui.datamasking.datamaskinggui.datamaskingtab;

import java.util.Calendar;
import java.util.Date;
import java.util.Set;
import java.util.concurrent.ThreadLocalRandom;

import org.bson.types.Decimal128;

import app.utils.document.Document2;
import app.utils.document.DocumentNode;

/**
 * The data masking techniques, each with the schema types it supports. The declaration order is
 * the order of the technique combo.
 */
public enum MaskingTechnique {

    /**
     * The action leaves the node's value as it is; applying this constant changes nothing in the
     * node.
     */
    SHUFFLING("Shuffling", MaskingRules.ALL_TYPES, (doc, node, rule) -> { }),
    NULLIFICATION("Nullification", MaskingRules.ALL_TYPES, (doc, node, rule) -> node.setValue(null)),
    CHARACTER_MASKING("Character masking", MaskingRules.STRING_TYPES, (doc, node, rule) -> {
        // Every character but the first becomes '*', so "Alice" reads "A****".
        String text = (String) node.getValue();
        // Null and empty values are left untouched; a one-character string such as "A" comes out
        // the same, since zero stars are appended.
        if (text != null && !text.isEmpty()) {
            node.setValue(text.charAt(0) + "*".repeat(text.length() - 1));
        }
    }),
    NUMBER_VARIANCE("Number variance (±10%)", MaskingRules.NUMBER_TYPES, (doc, node, rule) -> {
        Object value = node.getValue();
        // Values that are not Numbers, null included, are skipped.
        if (!(value instanceof Number)) {
            return;
        }
        // The factor is drawn from [0.9, 1.1), the upper bound excluded; for example 200 times
        // 1.05 gives 210.0.
        double varied = ((Number) value).doubleValue() * (1 + ThreadLocalRandom.current().nextDouble(-0.1, 0.1));
        // The result keeps the node's numeric kind: Integer and Long are rounded (210.4 becomes
        // 210), Decimal128 is parsed from the double's text, and any other Number, such as Float
        // or Short, is stored as a Double.
        if (value instanceof Integer) {
            node.setValue((int) Math.round(varied));
        } else if (value instanceof Long) {
            node.setValue(Math.round(varied));
        } else if (value instanceof Decimal128) {
            node.setValue(Decimal128.parse(Double.toString(varied)));
        } else {
            node.setValue(varied);
        }
    }),
    DATE_VARIANCE("Date variance (±30 days)", MaskingRules.DATE_TYPES, (doc, node, rule) -> {
        if (node.getValue() instanceof Date) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime((Date) node.getValue());
            // The bound 31 is exclusive, so the shift is a whole number of days from -30 to +30,
            // applied in the default time zone; Calendar carries it across month and year ends, so
            // day 10 of January minus 20 days lands in the previous December.
            calendar.add(Calendar.DAY_OF_YEAR, ThreadLocalRandom.current().nextInt(-30, 31));
            node.setValue(calendar.getTime());
        }
    });

    private final String description;
    private final Set supportedTypes;
    private final DocumentUpdateAction action;

    MaskingTechnique(String description, Set supportedTypes, DocumentUpdateAction action) {
        this.description = description;
        this.supportedTypes = supportedTypes;
        this.action = action;
    }

    public String getDescription() {
        return description;
    }

    public Set getSupportedTypes() {
        return supportedTypes;
    }

    /**
     * Runs the constant's action directly; the node's type is not checked against
     * getSupportedTypes here.
     */
    public void apply(Document2 document, DocumentNode node, MaskingRuleBinding rule) {
        action.apply(document, node, rule);
    }
}
