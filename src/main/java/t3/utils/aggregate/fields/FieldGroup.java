package t3.utils.aggregate.fields;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.utils.document.Document2;
import t3.utils.FieldDescriptor;

/**
 * A group of completions for the fields of a collection: the field paths that its field source
 * samples, grouped by parent path, and the query operators with the kinds of query they serve.
 * Subclasses add fields (pipeline keys) or narrow the entries (one kind of query).
 */
public class FieldGroup {

	/** Operators offered after "$", each with the kinds of query it belongs to. */
	private static final Map<String, Set<String>> OPERATORS = new LinkedHashMap<>();

	static {
		for (String op : new String[] { "$and", "$or", "$nor", "$not", "$eq", "$ne", "$gt", "$gte", "$lt", "$lte", "$in", "$nin",
			"$exists", "$type", "$regex", "$all", "$size", "$expr", "$text", "$where" }) {
			OPERATORS.put(op, Set.of(CompletionKinds.FIND_QUERY_OPERATOR));
		}
		OPERATORS.put("$elemMatch", Set.of(CompletionKinds.FIND_QUERY_OPERATOR, CompletionKinds.PROJECTION_QUERY_OPERATOR));
		OPERATORS.put("$slice", Set.of(CompletionKinds.PROJECTION_QUERY_OPERATOR));
		OPERATORS.put("$meta", Set.of(CompletionKinds.PROJECTION_QUERY_OPERATOR, CompletionKinds.SORT_QUERY_OPERATOR));
	}

	private FieldSource fieldSource;
	private Reference reference;

	public FieldSource getFieldSource() {
		return fieldSource;
	}

	public void setFieldSource(FieldSource fieldSource) {
		this.fieldSource = fieldSource;
	}

	/**
	 * The collection whose fields are offered, e.g. db then orders; a source bound to one
	 * collection needs none.
	 */
	public void setReference(Reference reference) {
		this.reference = reference;
	}

	/**
	 * Adds the sampled fields of the referenced collection, by parent path.
	 */
	protected void addAllFields(Map map, FieldTypeLabelProvider fieldTypeLabelProvider, Reference reference, ScanState scanState) {
		if (fieldSource == null) {
			return;
		}
		Document2 document = fieldSource.getDocumentFields(reference == null ? "" : reference.getQualifiedName());
		if (document != null) {
			for (Map.Entry<String, List> e : ((Map<String, List>) FieldSource.fieldsByParent(document)).entrySet()) {
				List list = (List) map.computeIfAbsent(e.getKey(), k -> new ArrayList());
				for (Object field : e.getValue()) {
					if (!list.contains(field)) {
						list.add(field);
					}
				}
			}
		}
	}

	/**
	 * Adds fields for a request with typed text, ahead of the sampled ones; nothing here.
	 */
	protected void addFilteredFields(Map map, FieldTypeLabelProvider fieldTypeLabelProvider, Reference reference, ScanState scanState) {
	}

	/**
	 * The entries for the text up to subOffset: the fields under the typed parent path ("a.b."
	 * offers the fields of a.b) that start with the rest, and after "$" the operators.
	 */
	public MaskableField getFilteredCompletions(String targetText, int subOffset) {
		String typed = targetText.substring(0, Math.max(0, Math.min(subOffset, targetText.length())));
		int dot = typed.lastIndexOf('.');
		String parent = dot < 0 ? "" : typed.substring(0, dot);
		String prefix = typed.substring(dot + 1).toLowerCase();
		Map fields = new LinkedHashMap();
		addFilteredFields(fields, null, reference, ScanState.Code);
		addAllFields(fields, null, reference, ScanState.Code);
		List<CompletionEntry> entries = new ArrayList<>();
		for (FieldDescriptor field : (List<FieldDescriptor>) fields.getOrDefault(parent, List.of())) {
			if (field.getName().toLowerCase().startsWith(prefix)) {
				String kind = field.getKind() == null ? CompletionKinds.FIELD_KEY : field.getKind();
				entries.add(new CompletionEntry(field.getName(), kind, "", null, field.getName(), 0, 0).withTypes(new HashSet<>(Set.of(kind))));
			}
		}
		if (dot < 0 && prefix.startsWith("$")) {
			OPERATORS.forEach((name, kinds) -> {
				if (name.toLowerCase().startsWith(prefix)) {
					entries.add(new CompletionEntry(name, CompletionKinds.OPERATOR, "", null, name, 0, 0).withTypes(new HashSet<>(kinds)));
				}
			});
		}
		return new MaskableField(entries);
	}
}
