/*
 * Models one field of a document tree: a type, name and value, with a link to the parent node and
 * to the owning Document2, UI state flags, a merge strategy and a lazily created attribute map
 * keyed by class. The base node has no children, so child lookups return empty, null or zero
 * unless a subclass overrides them. Path builders climb parents and stop at the first Document2,
 * and resolvers descend through ArrayNode and ArrayField children by name. Text search renders the
 * node with IdFormatter and hands the search string and that text to a StringPairOperation.
 * registerConverters ties XStream aliases to the declared field names.
 */
package app.utils.document;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.math3.util.Pair;
import org.pmw.tinylog.Logger;

import t3.utils.PluralUtils;
import t3.utils.ValueResolver;
import t3.utils.format.IdFormatter;

/**
 * a field of the document.
 *
 * The field names are looked up by name in {@link #registerConverters}, so they keep their serialized names.
 */
public class DocumentNode implements DocumentValue {

	
	/**
	 * resolvePathSegments skips this segment, so the path "a.$.b" resolves the same way as "a.b".
	 */
	public static final String SKIPPED_PATH_SEGMENT="$"; // path segment that is skipped when resolving
	/**
	 * general purpose values map for clients
	 */
	private Map attributes = null;


	protected FieldType type;
	protected String name;
	protected Object value;

	/**
	 * attachTo sets this for a whole subtree. The document delegates below and isDocument read it,
	 * and they return null or false while it is unset.
	 */
	protected Document2 documentRef = null; // parent doc

	protected DocumentNode parent = null; // parent node
	protected boolean selected = false; // selected
	protected boolean expanded = false; // expanded

	protected String alias = ""; // alias

	protected ArrayField schema = null; // schema

	//merge properties
	private MergeStrategy mergeStrategy = MergeStrategy.IDENTICAL;

	private t3.utils.binding.Binding binding; // binding

	private boolean readOnly; // read only

	private DocumentNode linked; // linked node






	/**
	 * Only the type description, name and raw value go into the map, in that insertion order.
	 * Parent, document, state and attributes are left out, so fromMap rebuilds a detached node.
	 */
	public Map toMap() {
		Map map = new LinkedHashMap();
		map.put("type", this.type.getDescription());
		map.put("name", this.name);
		map.put("value", this.value);
		return map;
	}


	/**
	 * The "type" entry must be a String that FieldType.fromString accepts; a non-String value
	 * throws ClassCastException. The value is passed through uncopied.
	 */
	public static DocumentNode fromMap(Map map) {
		FieldType type = FieldType.fromString((String) map.get("type"));
		String name = (String) map.get("name");
		Object value = map.get("value");
		DocumentNode node = new DocumentNode(name, type, value);
		return node;
	}

	/**
	 * None of the constructors sets documentRef. Parent and value stay null unless they are passed
	 * in.
	 */
	public DocumentNode(String name, FieldType type) {
		this.name = name;
		this.type = type;
	}

	public DocumentNode(String name, FieldType type, Object value) {
		this(name, type);
		this.value = value;
	}

	public DocumentNode(DocumentNode parent, String name, FieldType type) {
		this.parent = parent;
		this.name = name;
		this.type = type;
	}

	public DocumentNode(DocumentNode parent, String name, FieldType type, Object value) {
		this.parent = parent;
		this.name = name;
		this.type = type;
		this.value = value;
	}

	public void setParent(DocumentNode parent) {
		this.parent = parent;
	}

	// general attribute API

	public Optional findAttribute(Class attributeClass) {
		// The result is empty both when the map has not been created yet and when the class has no
		// entry.
		return Optional.ofNullable(this.attributes != null ? this.attributes.get(attributeClass) : null);
	}

	/**
	 * Checks this node first and then each parent in turn, so the nearest node that holds the
	 * attribute wins.
	 */
	public Optional findAttributeInAncestors(Class attributeClass) {
		DocumentNode node = this;
		while(node != null) {
			Optional result = node.findAttribute(attributeClass);
			if(result.isPresent()) return result;
			node = node.getParent();
		}
		return Optional.empty();
	}

	/**
	 * The supplier runs only when the class has no entry, and ConcurrentHashMap makes this atomic
	 * per key. If the supplier returns null, nothing is stored and null is returned.
	 */
	public <T> T computeAttribute(Class<T> attributeClass, Supplier<T> valueSupplier) {
		ensureAttributeMap();
		return (T) this.attributes.computeIfAbsent(attributeClass, (k) -> valueSupplier.get());
	}

	/**
	 * ConcurrentHashMap rejects null values, so passing a null attribute throws
	 * NullPointerException.
	 */
	public void setAttribute(Class attributeClass, Object attribute) {
		ensureAttributeMap();
		this.attributes.put(attributeClass, attribute);
	}

	/**
	 * Synchronized so that two threads arriving first cannot each install a separate map and lose
	 * the entries written to the other.
	 */
	private synchronized void ensureAttributeMap() {
		if(this.attributes == null) this.attributes = new ConcurrentHashMap();
	}

	public FieldType getType() {
		return type;
	}

	public FieldType getFieldType() {
		return type;
	}

	public void setType(FieldType type) {
		this.type = type;
	}

	public Object getValue() {
		return value;
	}

	public Object resolveWith(ValueResolver resolver) {
		return resolver.resolve(this);
	}

	public void setValue(Object value) {
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public DocumentNode getParent() {
		return parent;
	}

	/**
	 * Climbs through parents. When the walk reaches this node's direct parent it jumps to the
	 * document reference instead, and it stops at a node without a parent, or at null if no
	 * document is attached.
	 */
	public DocumentNode getRoot() {
		DocumentNode node = this;
		while (node != null && node.getParent() != null) {
			node = node == this.parent ? node.getDocumentRef() : node.getParent();
		}
		return node;
	}

	public boolean isRepeating() {
		return false;
	}

	/**
	 * Compares by identity and starts from the parent, so a node is never its own ancestor.
	 */
	public boolean hasAncestor(DocumentNode ancestor) {
		DocumentNode parent = this.parent;
		while (parent != null) {
			if (parent == ancestor) {
				return true;
			}
			parent = parent.parent;
		}
		return false;
	}

	public int getFieldCount() {
		return 0;
	}

	public DocumentNode getChild(String name) {
		return null;
	}

	/**
	 * Requires a parent, or the loop throws NullPointerException. It returns a new list that
	 * leaves out this node by identity and skips null children, because instanceof is false for
	 * null.
	 */
	public Collection getSiblings() {
		Collection siblings = new ArrayList();
		for (DocumentNode node : (List<DocumentNode>) this.parent.getChildren()) {
			if (node instanceof DocumentNode && node != this) {
				siblings.add((DocumentNode) node);
			}
		}
		return siblings;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public boolean isExpanded() {
		return expanded;
	}

	public void setExpanded(boolean expanded) {
		this.expanded = expanded;
	}

	public String getAlias() {
		return alias;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	public Document2 getDocumentRef() {
		return this.documentRef;
	}

	/**
	 * Points this node and every node below it at the given document.
	 */
	public void attachTo(Document2 document) {
		// The document is set before the recursion. Null children are skipped, and the recursion
		// ends at nodes whose getChildren is empty.
		this.documentRef = document;
		for (DocumentNode child : getChildren()) {
			if (child != null) {
				child.attachTo(document);
			}
		}
	}

	/**
	 * Returns null when no document is attached; the lookup itself is left to the document.
	 */
	public Object getDocumentFirstValue() {
		if (this.documentRef != null) {
			return this.documentRef.findIdChild();
		}
		return null;
	}

	public Object getDocumentLastValue() {
		if (this.documentRef != null) {
			return this.documentRef.getIdValue();
		}
		return null;
	}

	/**
	 * Like the accessors above, this yields null when the node is detached.
	 */
	public Object evaluateOnDocument(ValueResolver resolver) {
		if (this.documentRef != null) {
			return this.documentRef.resolveId(resolver);
		}
		return null;
	}

	/**
	 * Prepends each ancestor's name and a dot until a Document2 is reached, and that document's
	 * name is left out. Example: "city" under "address" under a Document2 gives "address.city".
	 */
	public String getFullPath() {
		StringBuilder path = new StringBuilder(this.name);
		DocumentNode node = this.parent;
		while (node != null) {
			if (node instanceof Document2) {
				break;
			} else {
				path.insert(0, '.');
				path.insert(0, node.name);
			}
			node = node.parent;
		}
		return path.toString();
	}

	/**
	 * Builds the same walk as getFullPath as a list. Inserting at index 0 keeps the order root
	 * first, e.g. ["address", "city"].
	 */
	public List getPathSegments() {
		ArrayList segments = new ArrayList();
		segments.add(this.name);
		DocumentNode node = this.parent;
		while (node != null) {
			if (node instanceof Document2) {
				break;
			}
			else {
				segments.add(0, node.name);
			}
			node = node.parent;
		}
		return segments;
	}

	/**
	 * Same walk again, collecting nodes. The list starts just below the Document2 and always ends
	 * with this node.
	 */
	public List getPathNodes() {
		ArrayList segments = new ArrayList();
		segments.add(this);
		DocumentNode node = this.parent;
		while (node != null) {
			if (node instanceof Document2) {
				break;
			}
			else {
				segments.add(0, node);
			}
			node = node.parent;
		}
		return segments;
	}

	public boolean isInDocument() {
		return this.parent != null && this.parent.getType() == FieldType.DOCUMENT;
	}

	/**
	 * True only when the whole path from the document equals the document's id field name. If that
	 * name is "id", a top-level "id" matches but "meta.id" does not.
	 */
	public boolean isNamedByDocument() {
		String fullPath = getFullPath();
		if (getDocumentRef() == null) {
			return false;
		}
		return fullPath.equals(getDocumentRef().getIdFieldName());
	}

	public boolean isArrayElement() {
		return this.parent != null && this.parent.getType() == FieldType.ARRAY;
	}

	public ArrayField getSchema() {
		return this.schema;
	}

	public MergeStrategy getMergeStrategy() {
		return mergeStrategy;
	}

	public void setMergeStrategy2(MergeStrategy mergeStrategy) {
		this.mergeStrategy = mergeStrategy;
	}

	public t3.utils.binding.Binding getBinding() {
		return this.binding;
	}

	public void setBinding(t3.utils.binding.Binding binding) {
		this.binding = binding;
	}

	public void setMergeStrategy(MergeStrategy mergeStrategy) {
		this.mergeStrategy = mergeStrategy;
	}

	public DocumentNode getLinked() {
		return linked;
	}

	public void setLinked(DocumentNode linked) {
		this.linked = linked;
	}

	public boolean isReadOnly() {
		return readOnly;
	}

	public void setReadOnly(boolean readOnly) {
		this.readOnly = readOnly;
	}

	/**
	 * Resolves every segment from startIndex to the end of the list.
	 */
	public DocumentNode resolveFrom(List segments, int startIndex) {
		return resolveSegments(segments, startIndex, segments.size());
	}

	/**
	 * Each segment is a DocumentNode. A step matches a child by name under an ArrayNode or an
	 * ArrayField and also requires its type to equal the segment's type. Any other node kind, a
	 * missing child or a type mismatch returns null. The end is clamped to the list size, and when
	 * start >= end this node is returned.
	 */
	public DocumentNode resolveSegments(List segments, int start, int end) {
		if (segments == null) {
			return this;
		} else {
			DocumentNode node = this;
			int totalSegments = Math.min(segments.size(), end);
			for (int i = start; i < totalSegments; i++) {
				DocumentNode segment = (DocumentNode) segments.get(i);
				if (node instanceof ArrayNode) {
					node = node.getChild(segment.name);
				} else if (node instanceof ArrayField) {
					node = ((ArrayField) node).getChildAt(segment.name);
				} else {
					node = null;
				}
				if (node == null) {
					return null;
				}
				if (node.getType() != segment.type) {
					return null;
				}
			}
			return node;
		}
	}

	/**
	 * Segments here are strings and there is no type check, unlike resolveSegments. An empty list
	 * returns this node, and "$" segments are skipped.
	 */
	public DocumentNode resolvePathSegments(List segments) {
		if (segments.isEmpty()) {
			return this;
		} else {
			DocumentNode node = this;
			for (int i = 0; i < segments.size(); i++) {
				String segment = (String) segments.get(i);

				if(segment.equals(SKIPPED_PATH_SEGMENT))  continue;

				if (node instanceof ArrayNode) {
					node = node.getChild(segment);
				} else if (node instanceof ArrayField) {
					node = ((ArrayField) node).getChildAt(segment);
				} else {
					node = null;
				}
				if (node == null) {
					return null;
				}
			}
			return node;
		}
	}

	public DocumentNode resolvePath(String path) {
		if (path == null) {
			return null;
		} else {
			// split drops trailing empty strings, so "a.b." resolves like "a.b". An empty path
			// becomes [""], which looks up a child named "", not this node.
			List segments = Arrays.asList(path.split("\\."));
			return resolvePathSegments(segments);
		}
	}

	/**
	 * Returns null both when the path does not resolve and when the resolved node's value is null.
	 */
	public Object getValueAtPath(String path) {
		if (path == null) {
			return null;
		} else {
			List segments = Arrays.asList(path.split("\\."));
			DocumentNode node = resolvePathSegments(segments);
			if (node == null) {
				return null;
			} else {
				return node.getValue();
			}
		}
	}

	/**
	 * Only strategies in ONE_SIDE_ONLY have an anchor. The walk climbs while the parent has the
	 * same strategy and returns the topmost node of that run. Example: if this node and its parent
	 * share a strategy and the grandparent differs, the parent is returned.
	 */
	public DocumentNode findMergeAnchor() {
		if (this.mergeStrategy == null || !MergeStrategy.ONE_SIDE_ONLY.contains(this.mergeStrategy)) {
			return null;
		} else {
			DocumentNode node = this;
			while (node.parent != null && this.mergeStrategy.equals(node.parent.mergeStrategy)) {
				node = node.parent;
			}
			return node;
		}
	}

	/**
	 * Patterns are compared by flags and source text, since Pattern does not override equals. Byte
	 * arrays are compared by content, and anything else by Objects.equals, so two null values
	 * count as equal while a null argument gives false.
	 */
	public boolean isValueEqual(DocumentNode DocumentNode) {
		if (DocumentNode == null) {
			return false;
		} else {
			if (this.value instanceof Pattern) {
				if (DocumentNode.value instanceof Pattern) {
					Pattern regex1 = (Pattern) this.value;
					Pattern regex2 = (Pattern) DocumentNode.value;
					return regex1.flags() == regex2.flags() && regex1.pattern().equals(regex2.pattern());
				} else {
					return false;
				}
			} else if (this.value instanceof byte[]) {
				if (DocumentNode.value instanceof byte[]) {
					byte[] binary1 = (byte[]) this.value;
					byte[] binary2 = (byte[]) DocumentNode.value;
					return Arrays.equals(binary1, binary2);
				} else {
					return false;
				}
			} else {
				return Objects.equals(this.value, DocumentNode.value);
			}
		}
	}

	/**
	 * Not the same as "not null" - a node may not be null, but it can still be considered "empty"
	 * <pre>
	 * - Strings with length zero are empty
	 * - Collections (e.g. Lists) with no elements are empty
	 * </pre>
	 */
	public boolean isEmpty() {
		// Values of any other type count as non-empty; an empty Map, for example, is not a
		// Collection and returns false.
		if (this.value == null) {
			return true;
		} else if (this.value instanceof String) {
			return ((String) this.value).isEmpty();
		} else if (this.value instanceof Object[]) {
			return ((Object[]) this.value).length == 0;
		} else if (this.value instanceof Collection) {
			return ((Collection) this.value).isEmpty();
		} else {
			return false;
		}
	}

	/**
	 * @see #isEmpty()
	 */
	public final boolean isNotEmpty() {
		return !isEmpty();
	}

	@Override
	public String toString() {
		// Returns the literal "null" for a missing value, not a null reference.
		return this.value == null ? "null" : this.value.toString();
	}

	/**
	 * Returns a new empty list on every call, which is why attachTo and getLeaves stop at nodes
	 * whose class does not override this.
	 */
	public List<DocumentNode> getChildren() {
		return Lists.newArrayList();
	}

	public List getDescendants() {
		// Lists nodes in pre-order, with this node first, then each child's subtree in child
		// order.
		return Lists.newArrayList(new DocumentTreeTraverser(this).preOrderTraversal(this));
	}

	/**
	 * Primitive nodes (not DOCUMENT, ARRAY or OBJECT) return themselves. A container without
	 * children adds nothing, so an empty array yields an empty list.
	 */
	public List getLeaves() {
		List leaves = new ArrayList();
		if (!isPrimitive()) {
			for (DocumentNode child : (List<DocumentNode>) getChildren()) {
				leaves.addAll(child.getLeaves());
			}
		} else {
			leaves.add(this);
		}
		return leaves;
	}

	public boolean isDocument() {
		return getDocumentRef() == this;
	}

	public boolean isPrimitive() {
		return !getType().equals(FieldType.DOCUMENT) && !getType().equals(FieldType.ARRAY)
				&& !getType().equals(FieldType.OBJECT);
	}

	/**
	 * @param caseSensitive
	 *            Whether casing of the DocumentNode value should be preserved.
	 * @return DocumentNode value as a string
	 */
	private String renderText(boolean caseSensitive) {
		// A new formatter is made for each call. The formatted text is lowercased only for
		// case-insensitive searches.
		IdFormatter formatter = new IdFormatter();
		String str = formatter.format(this);
		if (!caseSensitive) {
			str = str.toLowerCase();
		}
		return str;
	}

	/**
	 * Applies an operation to the search string and the text of the DocumentNode.
	 *
	 * @param substring
	 *            The string to be searched
	 * @param caseSensitive
	 *            Whether the search matches the literal case of the search string.
	 * @param op
	 *            The operation performed on the string.
	 * @return The result of the operation.
	 */

	public Object applyStringOp(String substring, boolean caseSensitive, StringPairOperation op) {
		// Lowering the search string here, and the node text in renderText, puts both sides of a
		// case-insensitive search in lower case.
		String renderedValue = substring;
		if (!caseSensitive) {
			renderedValue = renderedValue.toLowerCase(Locale.ROOT);
		}
		String nodeText = renderText(caseSensitive);
		Object result = op.apply(renderedValue, nodeText);
		return result;
	}

	/**
	 * Map containsString operation to a DocumentNode
	 *
	 * @param substring
	 *            The string which is to be searched
	 * @param caseSensitive
	 *            Boolean
	 * @return Whether the text of this DocumentNode contains the substring; false on error.
	 */
	public boolean containsString(String substring, boolean caseSensitive) {
		try {
			// Any exception, including one from a null substring, yields false instead of
			// propagating.
			return (boolean) applyStringOp(substring, caseSensitive, (needle, haystack) -> haystack.contains(needle));
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Returns the occurrences of the substring in the text of the DocumentNode
	 *
	 * @param substring
	 * @param caseSensitive
	 *            Boolean value if true then we case sensitive search
	 * @return The occurrences found. Empty if the substring is blank or the search fails.
	 */
	public List findAllOccurrences(String substring, boolean caseSensitive) {
		List result = new ArrayList();
		// A null, empty or whitespace-only search string returns an empty list without formatting
		// the node.
		if (StringUtils.isBlank(substring)) {
			return result;
		} else {
			try {
				return (List) applyStringOp(substring, caseSensitive,
						(needle, haystack) -> PluralUtils.findOccurrences(haystack, needle));
			} catch (Exception e) {
				return result;
			}
		}
	}

	/**
	 * @param regex
	 *            The regular expression to be searched
	 * @param caseSensitive
	 * @return Starting and ending indexes of all matches. Empty if none found.
	 */
	public List findRegexMatches(String regex, boolean caseSensitive) {
		List result = new ArrayList();
		if (StringUtils.isBlank(regex)) {
			return result;
		} else {
			Pattern pattern;
			// The pattern is compiled outside the try, so an invalid expression throws
			// PatternSyntaxException to the caller. UNICODE_CHARACTER_CLASS makes classes such as
			// \w match Unicode letters.
			if (caseSensitive) {
				pattern = Pattern.compile(regex, Pattern.UNICODE_CHARACTER_CLASS);
			} else {
				pattern = Pattern.compile(regex, Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CHARACTER_CLASS);
			}
			IdFormatter formatter = new IdFormatter();
			try {
				Matcher matcher = pattern.matcher(formatter.format(this));
				while (matcher.find()) {
					// Each match gives its start offset (inclusive) and end offset (exclusive) in
					// the formatted text. Example: "ab" in "xabab" gives (1,3) and (3,5).
					result.add(new Pair(matcher.start(), matcher.end()));
				}
			} catch (Exception e) {
				return result;
			}
		}
		return result;
	}

	/**
	 * @return the DocumentNode without its children, always a {@link DocumentNode} instance
	 */
	public DocumentNode shallowCopy() {
		// Only name, type and the same value reference carry over. Parent, document, state,
		// attributes and strategy all start fresh.
		DocumentNode copy = new DocumentNode(this.name, this.type);
		copy.value = this.value;
		return copy;
	}



	 /**
	  * Registers a class alias and several element aliases for each field. The fields are looked
	  * up with getDeclaredField, so renaming one throws NoSuchFieldException, and every alias
	  * after it is skipped and only logged.
	  */
	 public static void registerConverters(com.thoughtworks.xstream.XStream xstream)
	 {
	 xstream.alias("t3.utils.document.h", DocumentNode.class);
	 try
	 {
	 xstream.aliasField("bgh", DocumentNode.class, DocumentNode.class.getDeclaredField("SKIPPED_PATH_SEGMENT").getName());
	 xstream.aliasField("bgi", DocumentNode.class, DocumentNode.class.getDeclaredField("attributes").getName());
	 xstream.aliasField("bgj", DocumentNode.class, DocumentNode.class.getDeclaredField("documentRef").getName());
	 xstream.aliasField("bgk", DocumentNode.class, DocumentNode.class.getDeclaredField("parent").getName());
	 xstream.aliasField("bgl", DocumentNode.class, DocumentNode.class.getDeclaredField("selected").getName());
	 xstream.aliasField("wB", DocumentNode.class, DocumentNode.class.getDeclaredField("expanded").getName());
	 xstream.aliasField("bgm", DocumentNode.class, DocumentNode.class.getDeclaredField("alias").getName());
	 xstream.aliasField("bgn", DocumentNode.class, DocumentNode.class.getDeclaredField("schema").getName());
	 xstream.aliasField("bgo", DocumentNode.class, DocumentNode.class.getDeclaredField("mergeStrategy").getName());
	 xstream.aliasField("bgp", DocumentNode.class, DocumentNode.class.getDeclaredField("binding").getName());
	 xstream.aliasField("bgq", DocumentNode.class, DocumentNode.class.getDeclaredField("readOnly").getName());
	 xstream.aliasField("bgr", DocumentNode.class, DocumentNode.class.getDeclaredField("linked").getName());
	 xstream.aliasField("bhj", DocumentNode.class, DocumentNode.class.getDeclaredField("SKIPPED_PATH_SEGMENT").getName());
	 xstream.aliasField("bhk", DocumentNode.class, DocumentNode.class.getDeclaredField("attributes").getName());
	 xstream.aliasField("bhl", DocumentNode.class, DocumentNode.class.getDeclaredField("documentRef").getName());
	 xstream.aliasField("bhm", DocumentNode.class, DocumentNode.class.getDeclaredField("parent").getName());
	 xstream.aliasField("bhn", DocumentNode.class, DocumentNode.class.getDeclaredField("selected").getName());
	 xstream.aliasField("wQ", DocumentNode.class, DocumentNode.class.getDeclaredField("expanded").getName());
	 xstream.aliasField("bho", DocumentNode.class, DocumentNode.class.getDeclaredField("alias").getName());
	 xstream.aliasField("bhp", DocumentNode.class, DocumentNode.class.getDeclaredField("schema").getName());
	 xstream.aliasField("bhq", DocumentNode.class, DocumentNode.class.getDeclaredField("mergeStrategy").getName());
	 xstream.aliasField("bhr", DocumentNode.class, DocumentNode.class.getDeclaredField("binding").getName());
	 xstream.aliasField("bhs", DocumentNode.class, DocumentNode.class.getDeclaredField("readOnly").getName());
	 xstream.aliasField("bht", DocumentNode.class, DocumentNode.class.getDeclaredField("linked").getName());
	 xstream.aliasField("bhL", DocumentNode.class, DocumentNode.class.getDeclaredField("SKIPPED_PATH_SEGMENT").getName());
	 xstream.aliasField("bhM", DocumentNode.class, DocumentNode.class.getDeclaredField("attributes").getName());
	 xstream.aliasField("bhN", DocumentNode.class, DocumentNode.class.getDeclaredField("documentRef").getName());
	 xstream.aliasField("bhO", DocumentNode.class, DocumentNode.class.getDeclaredField("parent").getName());
	 xstream.aliasField("bhP", DocumentNode.class, DocumentNode.class.getDeclaredField("selected").getName());
	 xstream.aliasField("wR", DocumentNode.class, DocumentNode.class.getDeclaredField("expanded").getName());
	 xstream.aliasField("bhQ", DocumentNode.class, DocumentNode.class.getDeclaredField("alias").getName());
	 xstream.aliasField("bhR", DocumentNode.class, DocumentNode.class.getDeclaredField("schema").getName());
	 xstream.aliasField("bhS", DocumentNode.class, DocumentNode.class.getDeclaredField("mergeStrategy").getName());
	 xstream.aliasField("bhT", DocumentNode.class, DocumentNode.class.getDeclaredField("binding").getName());
	 xstream.aliasField("bhU", DocumentNode.class, DocumentNode.class.getDeclaredField("readOnly").getName());
	 xstream.aliasField("bhV", DocumentNode.class, DocumentNode.class.getDeclaredField("linked").getName());
	 }
	 catch (NoSuchFieldException e)
	 {
	 Logger.error(e, "Field not found");
	 }
	 }
}
