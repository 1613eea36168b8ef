/*
 * Serves as the base for lookups of databases, collections and their sample documents, which
 * subclasses implement. It carries a dirty flag that callers set and read. Two static helpers work
 * on Document2 trees: one lists field names grouped by parent path, and the other merges many
 * driver documents into one tree.
 */
package t3.utils.aggregate.fields;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bson.Document;

import app.utils.document.ArrayField;
import app.utils.document.ArrayNode;
import app.utils.document.Document2;
import app.utils.document.DocumentNode;
import t3.utils.FieldDescriptor;
import t3.utils.merge.DocumentMerger;
import t3.utils.connman.version.VersionBase;
import t3.utils.conversion.DocumentConverter;

public abstract class FieldSource {
	
	private boolean dirty;
	
	public void setDirty(boolean dirty){
		this.dirty=dirty;
	}
	
	public boolean isDirty(){
		return this.dirty;
	}
	
	public abstract List getFieldNames();
	
	public abstract VersionBase findDocument(String databaseName);
	
	public abstract VersionBase findDocumentByName(String version);
	
	public abstract List listDocuments(String database);

	public abstract List listFields(String database);

	public abstract Document2 getDocumentFields(String collectionName);

	public abstract Document2 findCollectionDocument(String database, String collectionName);

	public abstract Document2 findCollectionDocumentOrRoot(String database, String collectionName);
	
	public abstract Document2 getRootDocument();

	/**
	 * Walks the tree depth-first from the root's children. It descends only into ArrayNode and
	 * ArrayField nodes, whose children are pushed to the front in reverse so they are visited in
	 * their own order before the remaining siblings. Names are grouped under the parent's full
	 * path, and a name is recorded once per parent. Each group is returned sorted by name, for
	 * example "a" → [x, y].
	 */
	public static Map fieldsByParent(Document2 document) {
		Map result = new HashMap();
		LinkedList pending = new LinkedList();
		for (DocumentNode documentNode : (List<DocumentNode>) document.getChildren()) {
			pending.addLast(documentNode);
		}
		while (!pending.isEmpty()) {
			DocumentNode top = (DocumentNode) pending.pop();
			Map fieldsMap = (Map) result.computeIfAbsent(top.getParent().getFullPath(), k -> new HashMap());
			if (!fieldsMap.containsKey(top.getName())) {
				fieldsMap.put(top.getName(), new FieldDescriptor(top.getName(),"field-key"));
			}
			if ((top instanceof ArrayNode)) {
				List sortedChildren = top.getChildren();
				for (int index = sortedChildren.size() - 1; index >= 0; index--) {
					pending.addFirst((DocumentNode) sortedChildren.get(index));
				}
			}
			if ((top instanceof ArrayField)) {
				List sortedChildren = ((ArrayField) top).getChildren();
				for (int index = sortedChildren.size() - 1; index >= 0; index--) {
					pending.addFirst((DocumentNode) sortedChildren.get(index));
				}
			}
		}
		Map fieldMapResult = new HashMap();
		for (String k : (Set<String>) result.keySet()) {
			Map v = (Map) result.get(k);
			List keys = new ArrayList(v.values());
			keys.sort(Comparator.comparing(FieldDescriptor::getName));
			fieldMapResult.put(k, keys);
		}
		return fieldMapResult;
	}

	/**
	 * Converts each driver Document and merges it into one accumulating Document2, passing
	 * loadingStatus through to the merger. An empty list gives an empty Document2.
	 */
	public static Document2 fromDocuments(List listOfDocuments,boolean loadingStatus) {
		Document2 result=new Document2();
		for(Document d:(List<Document>)listOfDocuments){
			Document2 r=DocumentConverter.fromDocument(d);
			DocumentMerger.merge(result, r,loadingStatus);
		}
		return result;
	}

}
