package t3.dataman.gui.datamasking.datamaskinggui.datamaskingtab;

import app.utils.document.DocumentNode;

/**
 * This functional interface defines a masking operation on a document.
 */
interface DocumentUpdateAction {

    /**
     * Applies a specified masking action to the document field specified in the rule.
     *
     * @param document  document reference
     * @param document2 second document reference
     * @param rule      the masking rule
     */
    void apply(DocumentNode document, DocumentNode document2, MaskingRuleBinding rule);

}
