/*
 * Derives enable flags from the selected nodes and a view-wide read-only flag. Most checks go
 * through single(), which yields a node only when exactly one is selected, so an empty or multiple
 * selection disables every single-node action. Only the multi-node checks inspect the whole list.
 */
package app.utils.docsview;

import java.util.List;

import app.utils.document.Document2;
import app.utils.document.DocumentNode;
import app.utils.document.FieldType;

/**
 * What the current selection of the document tree allows, read by the menu and the toolbar to
 * enable their actions. A read-only view allows no changes.
 */
public class SelectionState {

    private final List<DocumentNode> nodes;
    private final boolean readOnly;

    public SelectionState(List<DocumentNode> nodes, boolean readOnly) {
        this.nodes = nodes;
        this.readOnly = readOnly;
    }

    /**
     * Null for zero or several nodes; each caller checks for null, or for instanceof, before using
     * the result.
     */
    private DocumentNode single() {
        return nodes.size() == 1 ? nodes.get(0) : null;
    }

    /**
     * Nodes of these three types hold children, so they count as containers, not values.
     */
    private boolean isComposite(DocumentNode node) {
        FieldType type = node.getType();
        return type == FieldType.OBJECT || type == FieldType.ARRAY || type == FieldType.DOCUMENT;
    }

    public boolean isDocumentSelected() {
        return single() instanceof Document2;
    }

    public boolean areDocumentsSelected() {
        return nodes.size() > 1 && nodes.stream().allMatch(Document2.class::isInstance);
    }

    /**
     * A field is a single node that is not a Document2 and belongs to a document; a detached node
     * does not qualify.
     */
    public boolean isFieldSelected() {
        DocumentNode node = single();
        return node != null && !(node instanceof Document2) && node.getDocumentRef() != null;
    }

    public boolean isValueSelected() {
        // The && stops at isFieldSelected, so single() is never null when isComposite reads it.
        return isFieldSelected() && !isComposite(single());
    }

    public boolean isObjectIdSelected() {
        return isValueSelected() && single().getType() == FieldType.OBJECT_ID;
    }

    /** One node, of one document that has an id, is selected. */
    public boolean canRefreshDocument() {
        DocumentNode node = single();
        // Needs the owning document and a non-null id value of that document; for example, a field
        // of a document whose id is unset cannot be refreshed.
        return node != null && node.getDocumentRef() != null && node.getDocumentRef().getIdValue() != null;
    }

    public boolean canAddField() {
        return !readOnly && (isDocumentSelected() || isFieldSelected());
    }

    public boolean canAddChildField() {
        return !readOnly && single() != null && isComposite(single());
    }

    public boolean canRenameField() {
        // Array elements, nodes for which isNamedByDocument is true, and read-only nodes keep
        // their names.
        return !readOnly && isFieldSelected() && !single().isArrayElement() && !single().isNamedByDocument() && !single().isReadOnly();
    }

    public boolean canEditValue() {
        return !readOnly && isFieldSelected() && !single().isReadOnly();
    }

    public boolean canInsertDocument() {
        // Needs no selection, only a writable view; pasting and the collection dialog follow the
        // same rule.
        return !readOnly;
    }

    public boolean canRemoveDocument() {
        return !readOnly && isDocumentSelected();
    }

    public boolean canRemoveField() {
        return !readOnly && isFieldSelected() && !single().isNamedByDocument();
    }

    public boolean canRemoveFields() {
        // Needs at least two nodes, each a non-root node of some document and none named by the
        // document; one field goes through canRemoveField instead.
        return !readOnly && nodes.size() > 1
                && nodes.stream().allMatch(node -> !(node instanceof Document2) && node.getDocumentRef() != null && !node.isNamedByDocument());
    }

    public boolean canRemoveMultipleDocuments() {
        return !readOnly && areDocumentsSelected();
    }

    public boolean canEditDocument() {
        // Editing requires everything viewing does, which is the same id check as refresh, plus a
        // writable view.
        return !readOnly && canViewDocument();
    }

    public boolean canViewDocument() {
        return canRefreshDocument();
    }

    public boolean canPasteDocuments() {
        return !readOnly;
    }

    public boolean canOpenCollectionDialog() {
        return !readOnly;
    }

    public boolean canFollowReference() {
        // Only a DBREF leaf can be followed; containers fail isValueSelected first.
        return isValueSelected() && single().getType() == FieldType.DBREF;
    }
}
