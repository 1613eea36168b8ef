/*
 * Holds a list of Document2 items together with a display name, a styled label, a visibility flag
 * and an optional token that identifies where the list came from. Each method here that inserts
 * documents first runs ensureId, which switches a document's id field name to "_id" whenever no
 * child carries the current one. Lookups scan the list in order: by identity, by position, by raw
 * id value, or by an id resolved through a ValueResolver. Instances come only from the static
 * factories.
 */
package app.utils.document;

import com.google.common.base.Strings;
import com.google.common.hash.Hashing;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Optional;

import org.eclipse.jface.viewers.StyledString;

import t3.utils.connman.ConnectionInfo;
import t3.utils.ValueResolver;

public class DocsContainer {
    protected boolean visible = false;
    /**
     * A raw list of Document2. getItems hands out this same list, so changes made through it
     * bypass ensureId.
     */
    protected List items;
    protected String name;
    protected StyledString styledText;
    /**
     * Null for containers made by create and createEmpty; getUniqueToken wraps it in an Optional.
     */
    private final String uniqueToken;
    
    private DocsContainer(String name, String uniqueToken) {
        this.name = name;
        this.uniqueToken = uniqueToken;
        items = new ArrayList<>();
    }
    
    private DocsContainer(String name, String uniqueToken, StyledString styledText) {
        this(name, uniqueToken);
        this.styledText = styledText;
    }

    public List getItems() {
        return items;
    }

    public void setItems(List items) {
        // The caller's list becomes the backing list itself, after each of its elements has passed
        // through ensureId.
        ensureIds(items);
        this.items = items;
    }
    
    public void addItem(Document2 doc) {
        ensureId(doc);
        items.add(doc);
    }
    
    public void addAllItems(final Collection docs) {
        ensureIds(docs);
        items.addAll(docs);
    }
    
    private void ensureIds(final Collection docs) {
        for (final Document2 doc : (Collection<Document2>) docs) {
            Document2 doc2 = doc;
            ensureId(doc2);
        }
    }
    
    private void ensureId(final Document2 doc) {
        // A document whose id field name already matches a child keeps that name, even when it is
        // not "_id".
        DocumentNode idChild = doc.findIdChild();
        if (idChild == null) {
            doc.setIdFieldName("_id");
        }
    }

    public String getName() {
        return name;
    }
    
    public StyledString getStyledText() {
        return styledText;
    }

    public void setName(String name) {
        this.name = name;
    }
    
    public void setStyledText(StyledString styledText) {
        this.styledText = styledText;
    }
    
    public int size() {
        return items.size() ;
    }

    public boolean isEmpty() {
        return items.isEmpty();
    }

    public Document2 firstItem() {
        if (items.isEmpty()) {
            return null;
        }
        return (Document2)items.get(0);
    }
    
    public int indexOfItem(Document2 doc) {
        int size = items.size();
        for (int i = 0; i < size; i++) {
            // Identity match, so an equal but distinct document gives -1.
            if (items.get(i) == doc)
                return i;
        }
        return -1;
    }
    
    public void setItem(int pos, Document2 doc) {
        ensureId(doc);
        items.set(pos, doc);
    }
    
    public Document2 getItem(int index) {
        if (index >= items.size())
            return null;
        return (Document2) items.get(index);
    }
    
    @Deprecated
    public Document2 findById(Object id) {
        if (id == null)
            return null;
        int size = items.size();
        for (int i = 0; i < size; i++) {
            Document2 doc = (Document2) items.get(i);
            // Compares the id child's raw value with the given id using equals. A document without
            // an id child yields null and never matches.
            Object doc_id = doc.getIdValue();
            if (id.equals(doc_id))
                return doc;
        }
        return null;
    }

    public Document2 findByValue(Object id, ValueResolver rp) {
        if (id == null)
            return null;
        int size = items.size();
        for (int i = 0; i < size; i++) {
            Document2 doc = (Document2) items.get(i);
            // Same scan as findById, but the id is obtained through resolveWith with the given
            // resolver.
            Object doc_id = doc.resolveId(rp);
            if (id.equals(doc_id))
                return doc;
        }
        return null;
    }
    
    public boolean removeItem(Document2 item) {
        // List.remove(Object) matches with equals, unlike the identity test in indexOfItem.
        return items.remove(item);
    }
    
    public boolean isVisible() {
        return visible;
    }
    
    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public Object[] toArray() {
        return items.toArray();
    }
    
    /**
     * Documents in which the path does not resolve are skipped, and if none resolve the result is
     * STRING. A type takes the lead only with a strictly higher count, so a tie keeps the earlier
     * leader.
     */
    public FieldType dominantType(String path) {
        HashMap<FieldType, Integer> map = new HashMap<>();
        map.put(FieldType.STRING, 0);
        FieldType maxType = FieldType.STRING;
        for (final Document2 doc : (List<Document2>) items) {
            Integer count;
            DocumentNode node = doc.resolvePath(path);
            if (node == null) {
                continue;
            }
            // Each occurrence adds 1. For OBJECT, OBJECT, STRING the counts are OBJECT 1 (leader
            // OBJECT), OBJECT 2, STRING 1 (not above 2), so the result is OBJECT.
            Integer mapCount = map.get(node.getType());
            if (mapCount == null) {
                count = 1;
            }
            else {
                count = mapCount + 1;
            }
            map.put(node.getType(), count);
            Integer max = map.get(maxType);
            if (count > max) {
                maxType = node.getType();
            }
        }
        return maxType;
    }

    public void clear() {
        items.clear();
    }

    public Optional getUniqueToken() {
        return Optional.ofNullable(uniqueToken);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("T3DocsContainer{uniqueStorageToken=");
        sb.append(uniqueToken);
        sb.append("}");
        return sb.toString();
    }

    public static DocsContainer createEmpty() {
        return create("");
    }
    
    public static DocsContainer create(String name) {
        return new DocsContainer(name, null);
    }

    public static DocsContainer createForConnection(final ConnectionInfo connectionInfo,
                                                    final String database, final String collection) {
        // The connection id, database and collection are joined with NUL characters, and a null
        // connection, database or collection counts as empty. The MD5 hex of that string is the
        // token, so the same three values always give the same token.
        final String uniqueString = Optional.ofNullable(connectionInfo)
            .map(conn -> conn.getId().toString()).orElse("")
            + "\0" + Strings.nullToEmpty(database) + "\0" + Strings.nullToEmpty(collection);

        final String uniqueToken = Hashing.md5().hashString(uniqueString, StandardCharsets.UTF_8).toString();
        // The collection name becomes the container name.
        return new DocsContainer(
            collection,
            uniqueToken,
            ConnectionInfo.toStyledString(connectionInfo, database, collection));
    }
}
