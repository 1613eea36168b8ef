/*
 * Represents a document root: an ArrayNode whose type is DOCUMENT and whose documentRef points to
 * itself, with the child named by idFieldName serving as the document id. Adding a child marks the
 * document dirty. Sorting keeps a leading id child in first place. copy builds a new document from
 * shallow copies of the children. registerConverters binds the class and its fields to XStream
 * aliases for serialization.
 */
package app.utils.document;

import com.thoughtworks.xstream.XStream;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.pmw.tinylog.Logger;

import t3.utils.ValueResolver;

public class Document2 extends ArrayNode {
    // field names are looked up reflectively for the XStream aliases
    private String idFieldName;
    /**
     * Starts at 0 and changes only through setLevel.
     */
    private int level;
    protected volatile boolean dirty = false;
    public boolean bSe = false;
    

    public Document2() {
        this("", "");
    }

    public Document2(String documentName, String idFieldName) {
        super(documentName);
        this.idFieldName = idFieldName;
        // The root refers to itself as its document; copy repeats this for the new instance.
        this.documentRef = this;
        this.type =  FieldType.DOCUMENT;
        this.level = 0;
    }

    
    public DocumentNode findIdChild() {
        // Looks up the child named by the id field name held in idFieldName.
        return getChild(idFieldName);
    }

    public Object getIdValue() {
        DocumentNode idNode = findIdChild();
        // Returns null when no child carries the id field name, so callers cannot tell that case
        // apart from an id child whose value is null.
        if (idNode == null) {
            return null;
        }
        return idNode.getValue();
    }

    public Object resolveId(ValueResolver rp) {
        DocumentNode idNode = findIdChild();
        if (idNode == null) {
            return null;
        }
        return idNode.resolveWith(rp);
    }

    public String getIdFieldName() {
        return idFieldName;
    }

    public void setIdFieldName(String idFieldName) {
        this.idFieldName = idFieldName;
    }

    public int getLevel() {
        return level;
    }
    
    public void setLevel(int docLevel) {
        this.level = docLevel;
    }

    public boolean isDirty() {
      return dirty;
    }
    
    @Override
    public String getTagName() {
        return "";
    }

    public Document2 copy() {
        // Only idFieldName, the name and the children are carried over, not level or bSe. addChild sets dirty
        // to true on the copy as soon as any child is added.
        Document2 copy = new Document2();
        copy.idFieldName = idFieldName;
        copy.documentRef = copy;
        copy.name = name;
        for (DocumentNode node : getChildren()) {
            copy.addChild(node.shallowCopy());
        }
        return copy;
    }

    public List collectByType(FieldType type, boolean r) {
        // With r false, only direct children of the given type are returned. With r true, the
        // findByType result of each composite child is appended after all the direct matches.
        List list = getChildren().stream()
            .filter(child -> (child.getType() == type))
            .collect(Collectors.toList());
        if (r) {
            List<DocumentNode> compositeList = getChildren().stream()
                .filter(child -> child instanceof CompositeField)
                .collect(Collectors.toList());
            for (DocumentNode cf : compositeList) {
                List cfList = ((CompositeField) cf).findByType(type);
                list.addAll(cfList);
            }
        }
        return list;
    }

    @Override
    protected void sortChildren() {
        ArrayList<DocumentNode> items = (ArrayList<DocumentNode>) value;
        // The sorted array is a copy of the child list, so the children themselves keep their
        // insertion order.
        sortedChildren = new DocumentNode[0];
        sortedChildren = items.toArray(sortedChildren);
        int size = items.size();
        int startPos = 0;
        // If the first child is the id field, it stays at index 0 and only the rest are sorted
        // with childComparator. An id child in any other position is sorted like the others.
        if (! items.isEmpty() && items.get(0).name.equals(idFieldName)) {
            startPos = 1;
        }
        Arrays.sort(sortedChildren, startPos, size, childComparator);
    }

    @Override
    public void addChild(DocumentNode docNode) {
        // Any added child sets dirty. Being volatile, the change is seen by other threads.
        dirty = true;
        super.addChild(docNode);
    }

    public static void registerConverters(XStream xstream) {
        // Registers the class alias, then three aliases for each of the four fields.
        xstream.alias("t3.utils.document.g", Document2.class);
        
        // register aliases
        try {
            // Field names are read through reflection, so renaming a field makes getDeclaredField
            // throw. The catch logs the error, and the aliases after that point are not
            // registered.
            Field field = Document2.class.getDeclaredField("idFieldName");
            String fieldName = field.getName();
            xstream.aliasField("aWq", Document2.class, fieldName);
            field = Document2.class.getDeclaredField("level");
            fieldName = field.getName();
            xstream.aliasField("bge", Document2.class, fieldName);
            field = Document2.class.getDeclaredField("dirty");
            fieldName = field.getName();
            xstream.aliasField("bgf", Document2.class, fieldName);
            field = Document2.class.getDeclaredField("bSe");
            fieldName = field.getName();
            xstream.aliasField("bgg", Document2.class, fieldName);
            
            field = Document2.class.getDeclaredField("idFieldName");
            fieldName = field.getName();
            xstream.aliasField("aXs", Document2.class, fieldName);
            field = Document2.class.getDeclaredField("level");
            fieldName = field.getName();
            xstream.aliasField("bhg", Document2.class, fieldName);
            field = Document2.class.getDeclaredField("dirty");
            fieldName = field.getName();
            xstream.aliasField("bhh", Document2.class, fieldName);
            field = Document2.class.getDeclaredField("bSe");
            fieldName = field.getName();
            xstream.aliasField("bhi", Document2.class, fieldName);
            
            field = Document2.class.getDeclaredField("idFieldName");
            fieldName = field.getName();
            xstream.aliasField("aXO", Document2.class, fieldName);
            field = Document2.class.getDeclaredField("level");
            fieldName = field.getName();
            xstream.aliasField("bhI", Document2.class, fieldName);
            field = Document2.class.getDeclaredField("dirty");
            fieldName = field.getName();
            xstream.aliasField("bhJ", Document2.class, fieldName);
            field = Document2.class.getDeclaredField("bSe");
            fieldName = field.getName();
            xstream.aliasField("bhK", Document2.class, fieldName);
        }
        catch (NoSuchFieldException e) {
            Logger.error(e, "Field not found");
        }
    }

    @Override
    public DocumentNode shallowCopy() {
        // Delegates to copy, so a nested Document2 is copied as a whole document with its own
        // documentRef.
        return copy();
    }
}
