/*
 * Keeps an ordered list of child nodes in the inherited value field and names each child by its
 * position, so "0", "1" and so on are both the names used by string lookups and the list indexes.
 * Attaching a child sets its parent, document and schema references to this field. The index-based
 * setters parse a name back into a position. The remove methods do not rename the children that
 * remain, so names and positions differ until renumberChildren runs.
 */
package app.utils.document;

import java.util.ArrayList;
import java.util.List;

public class ArrayField extends CompositeField {
    public ArrayField(String name) {
        super(name, FieldType.ARRAY);
        this.value = new ArrayList<DocumentNode>();
    }

    public ArrayField(String name, int size) {
        super(name, FieldType.ARRAY);

        // Each of the size slots gets an ArrayNode named "placeholder". addChild already names it
        // by position, and renumberChildren then applies the same numbers through setName.
        this.value = new ArrayList<DocumentNode>(size);
        for (int i = 0; i < size; i++) {
            ArrayNode node = new ArrayNode("placeholder");
            addChild(node);
        }
        renumberChildren();
    }

    public void addChild(DocumentNode docNode) {
        ArrayList<DocumentNode> items = (ArrayList<DocumentNode>) value;
        docNode.parent = this;
        docNode.documentRef = documentRef;
        docNode.schema = this;
        // The name is the index the node is about to take: with two items already present, the new
        // child is named "2".
        docNode.name = String.valueOf(items.size());
        items.add(docNode);
    }

    public boolean replaceChild(DocumentNode oldChild, DocumentNode newChild) {
        ArrayList<DocumentNode> items = (ArrayList<DocumentNode>) value;
        int index = 0;
        try {
            // The slot comes from the old child's name, not from a search of the list, so
            // oldChild's name must equal its current index. A non-numeric name returns false and
            // leaves the list untouched.
            index = Integer.parseInt(oldChild.getName());
        } catch (NumberFormatException e) {
            return false;
        }
        items.set(index, newChild);
        newChild.parent = this;
        newChild.documentRef = documentRef;
        newChild.schema = this;
        newChild.name = String.valueOf(index);
        return true;
    }

    public boolean setChild(String name, DocumentNode newChild) {
        ArrayList<DocumentNode> items = (ArrayList<DocumentNode>) value;
        int pos = 0;
        try {
            pos = Integer.parseInt(name);
        } catch (NumberFormatException e) {
            return false;
        }
        // Overwrites an existing slot and never grows the list, so pos must already be in range;
        // ArrayList.set throws IndexOutOfBoundsException otherwise.
        items.set(pos, newChild);
        newChild.parent = this;
        newChild.documentRef = documentRef;
        newChild.schema = this;
        newChild.name = String.valueOf(pos);
        return true;
    }


    @Override
    public List<DocumentNode> getChildren() {
        return (List<DocumentNode>) value;
    }

    @Override
    public DocumentNode getChild(String name) {
        List<DocumentNode> items = (List<DocumentNode>) value;
        // Matches on the stored name rather than the index, unlike getChildAt, which parses the
        // string and indexes the list.
        for (final DocumentNode n : items) {
            if (n.name.equals(name)) {
                return n;
            }
        }
        return null;
    }

    public List<DocumentNode> getChildList() {
        return (List<DocumentNode>) value;
    }

    public DocumentNode getChild(int pos) {
        ArrayList<DocumentNode> items = (ArrayList<DocumentNode>) value;
        // A position past the end gives null instead of an exception.
        if (pos >= items.size()) {
            return null;
        }
        return items.get(pos);
    }

    public DocumentNode getChildAt(String numberStr) {
        int pos = 0;
        try {
            pos = Integer.parseInt(numberStr);
        } catch (NumberFormatException e) {
            return null;
        }
        return getChild(pos);
    }

    public DocumentNode first() {
        ArrayList<DocumentNode> items = (ArrayList<DocumentNode>) value;
        if (items.isEmpty()) {
            return null;
        }
        return items.get(0);
    }

    public DocumentNode last() {
        ArrayList<DocumentNode> items = (ArrayList<DocumentNode>) value;
        if (items.isEmpty()) {
            return null;
        }
        return items.get(items.size() - 1);
    }

    public DocumentNode removeFirst() {
        ArrayList<DocumentNode> items = (ArrayList<DocumentNode>) value;
        if (items.isEmpty()) {
            return null;
        }
        return items.remove(0);
    }

    public DocumentNode removeLast() {
        ArrayList<DocumentNode> items = (ArrayList<DocumentNode>) value;
        if (items.isEmpty()) {
            return null;
        }
        return items.remove(items.size() - 1);
    }

    public DocumentNode removeChild(int pos) {
        ArrayList<DocumentNode> items = (ArrayList<DocumentNode>) value;
        // The removed node keeps its old name, and so do the nodes that shift down behind it.
        if (pos < 0 || pos >= items.size()) {
            return null;
        }
        return items.remove(pos);
    }

    public void clear() {
        ArrayList<DocumentNode> items = (ArrayList<DocumentNode>) value;
        items.clear();
    }

    public int indexOf(DocumentNode n) {
        ArrayList<DocumentNode> items = (ArrayList<DocumentNode>) value;
        for (int i = 0; i < items.size(); i++) {
            // Uses identity comparison, so an equal but distinct node is not found.
            if (items.get(i) == n) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public boolean isRepeating() {
        ArrayList<DocumentNode> items = (ArrayList<DocumentNode>) value;
        // Counts as repeating only when it holds at least one element.
        return !items.isEmpty();
    }

    @Override
    public int getFieldCount() {
        ArrayList<DocumentNode> items = (ArrayList<DocumentNode>) value;
        return items.size();
    }

    public void renumberChildren() {
        ArrayList<DocumentNode> items = (ArrayList<DocumentNode>) value;
        int size = items.size();
        for (int i = 0; i < size; i++) {
            DocumentNode node = items.get(i);
            node.setName(String.valueOf(i));
        }
    }

    @Override
    public void add(DocumentNode n) {
        addChild(n);
    }

    @Override
    public void setMergeStrategy(MergeStrategy rp) {
        super.setMergeStrategy(rp);
        // The strategy is pushed to the children present now. Children added later do not receive
        // it here.
        for (final DocumentNode child : (List<DocumentNode>) value) {
            child.setMergeStrategy(rp);
        }
    }

    @Override
    public String toString() {
        int size = 0;
        List<DocumentNode> items = (List<DocumentNode>) value;
        for (final DocumentNode n : items) {
            // Read-only elements are left out of the count, but null entries are counted: for
            // elements A, read-only B and null, the text is "[ 2 elements ]".
            if (n != null && n.isReadOnly()) {
                continue;
            }
            size++;
        }
        return "[ " + size + " elements ]";
    }

    public boolean isArrayOfObjects() {
        // True only when at least one non-null element exists and every non-null element is an
        // OBJECT. An empty list, or a list holding only nulls, gives false.
        boolean nullSize = true;
        for (final DocumentNode n : getChildList()) {
            if (n == null) {
                continue;
            }
            if (n.getType() != FieldType.OBJECT) {
                return false;
            }
            nullSize = false;
        }
        return nullSize ? false : true;
    }

    @Override
    public DocumentNode shallowCopy() {
        // The copy starts with type ARRAY from the constructor and then takes this field's type.
        // Each child is copied through its own shallowCopy and renamed by addChild, and the copy
        // shares this field's parent.
        ArrayField copy = new ArrayField(this.name);
        copy.setType(getType());
        for (DocumentNode child : getChildren()) {
            copy.addChild(child.shallowCopy());
        }
        copy.parent = parent;
        return copy;
    }
}
