/*
 * Children live in the ArrayList stored in the inherited value field. Lookups by name scan it in
 * order and return the first match. Inserts give the child its parent and document before placing
 * it. sortChildren fills a separate sorted array and leaves the list order as it is.
 */
package app.utils.document;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * An object node: named children in insertion order, held in an ArrayList in value. The base
 * class of the document root.
 */
public class ArrayNode extends CompositeField {

    /**
     * Snapshot sorted by childComparator; only sortChildren refreshes it, so it is stale after any
     * add or remove until sortChildren is called again.
     */
    protected DocumentNode[] sortedChildren = new DocumentNode[0];

    /**
     * Uses String.compareTo, so the sort is case-sensitive: for example, "Zip" comes before "age".
     */
    protected Comparator<DocumentNode> childComparator = new ByName();

    /**
     * A named class rather than a lambda, so XStream can save and restore it with the node.
     */
    static class ByName implements Comparator<DocumentNode> {
        @Override
        public int compare(DocumentNode a, DocumentNode b) {
            return a.getName().compareTo(b.getName());
        }
    }

    public ArrayNode(String name) {
        super(name, FieldType.OBJECT);
        this.value = new ArrayList<DocumentNode>();
    }

    @Override
    public List<DocumentNode> getChildren() {
        // Unchecked cast that relies on the constructor storing an ArrayList in value; any other
        // object there throws ClassCastException when the list is used.
        return (List<DocumentNode>) value;
    }

    @Override
    public DocumentNode getChild(String name) {
        // Returns the first child with that name, so with duplicate names the later ones are never
        // found by name.
        for (DocumentNode n : getChildren()) {
            if (n.name.equals(name)) {
                return n;
            }
        }
        return null;
    }

    public DocumentNode getField(String name) {
        return getChild(name);
    }

    public boolean hasChild(String name) {
        return getChild(name) != null;
    }

    public boolean hasField(String name) {
        return hasChild(name);
    }

    /**
     * Null both when there is no such child and when its value is null.
     */
    public Object getChildValue(String name) {
        DocumentNode child = getChild(name);
        return child == null ? null : child.getValue();
    }

    /**
     * The child gets this node as parent and this node's document as its document.
     */
    public void addChild(DocumentNode docNode) {
        insertChild(getChildren().size(), docNode);
    }

    public void insertChild(int index, DocumentNode docNode) {
        // index ranges over 0..size(); addChild passes size() to append at the end.
        docNode.parent = this;
        docNode.attachTo(documentRef);
        getChildren().add(index, docNode);
    }

    @Override
    public void add(DocumentNode docNode) {
        addChild(docNode);
    }

    /**
     * Removes by identity.
     */
    public boolean removeChild(DocumentNode child) {
        // Compares by identity, not equals, so an equal but distinct node stays; the result is
        // true when at least one reference was removed.
        return getChildren().removeIf(n -> n == child);
    }

    public DocumentNode removeChild(String name) {
        DocumentNode child = getChild(name);
        if (child != null) {
            // Removes only the first child with that name, the one getChild found.
            removeChild(child);
        }
        return child;
    }

    @Override
    public int getFieldCount() {
        return getChildren().size();
    }

    /**
     * Every node below this one (or only the leaves), as flattenNodes walks them.
     */
    public List<DocumentNode> getNodes(boolean onlyLeaves) {
        return flattenNodes(onlyLeaves);
    }

    protected void sortChildren() {
        // Copies into a new array, so the insertion order of getChildren is left as it was.
        sortedChildren = getChildren().toArray(new DocumentNode[0]);
        java.util.Arrays.sort(sortedChildren, childComparator);
    }

    public String getTagName() {
        return name;
    }

    @Override
    public DocumentNode shallowCopy() {
        // Copies children through their own shallowCopy and restores the type, which the
        // constructor sets to OBJECT. addChild makes this copy the parent of each copied child.
        ArrayNode copy = new ArrayNode(this.name);
        copy.setType(getType());
        for (DocumentNode child : getChildren()) {
            copy.addChild(child.shallowCopy());
        }
        return copy;
    }

    @Override
    public String toString() {
        return "{ " + getChildren().size() + " fields }";
    }
}
