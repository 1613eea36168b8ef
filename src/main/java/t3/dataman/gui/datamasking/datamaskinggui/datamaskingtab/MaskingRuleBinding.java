/*
 * Pairs one FieldType with its MaskingTechnique for a field, along with a flag that is false only
 * for SHUFFLING.
 */
package t3.dataman.gui.datamasking.datamaskinggui.datamaskingtab;

import app.utils.document.FieldType;

/**
 * The technique chosen for one field and one of its types.
 */
public class MaskingRuleBinding {

    /**
     * The type the rule was bound for; FieldNode also uses it as the key of its rule map.
     */
    private final FieldType type;
    private final MaskingTechnique technique;
    private final boolean toBeUpdated;

    public MaskingRuleBinding(FieldType type, MaskingTechnique technique) {
        this.type = type;
        this.technique = technique;
        // Shuffled values may land where they came from; every other technique is meant to change
        // the value.
        this.toBeUpdated = technique != MaskingTechnique.SHUFFLING;
    }

    public FieldType getType() {
        return type;
    }

    public MaskingTechnique getTechnique() {
        return technique;
    }

    public boolean isToBeUpdated() {
        return toBeUpdated;
    }
}
