/*
 * Assembles a report of key, value and tooltip rows about nodes of a statistics tree, and leaves
 * how each row is shown to subclasses through addRow. The public describe methods each return
 * this, so calls can be chained on one builder, and rows appear in call order. describeRoot,
 * describeFieldType and describeArrayElements write identity and count rows first. Each then adds
 * probability breakdown rows through addProbabilities and hands off to describeElements, which
 * adds array size rows and registers a ReportListener on the type node. describeRoot makes that
 * hand-off only when the field has exactly one type, and describeNumeric adds value range rows.
 */
package schema.stats;

import java.util.ArrayList;

import t3.schema.analysis.ProbabilityHelper;
import t3.schema.model.AnalysisResult;
import stats.histogram.ArrayNode;
import stats.histogram.FieldNode;
import stats.histogram.TypeStats;
import stats.histogram.StatsNode;
import stats.histogram.FieldNameLabelProvider;
import t3.schema.model.types.NumericFieldType;
import t3.utils.PluralUtils;
import t3.utils.gui.chart.data.ProbabilityEntry;

public abstract class ReportBuilder {
	/**
	 * The templates use %1s and %2s, which are plain %s conversions with a minimum width of one
	 * and not positional indexes, so arguments are consumed in order.
	 */
	private static String valueIsDesc = "This represents the instances where \"%1s\" is %2s.";
	private static String arrayElementSummaryDesc = "This is a summary of all elements of type %1s found in array \"%2s\" across all documents.";
	private static String collectionDocCountDesc = "The total number of documents in this collection.";
	private static String viewDocCountDesc = "The total number of documents in this view.";
	private static String collectionMatchedDesc = "The number of matching documents analyzed in this collection.";
	private static String viewMatchedDesc = "The number of matching documents analyzed in this view.";
	private static String fieldNameDesc = "The name of the field.";
	private static String fieldPathDesc = "The complete path name of the field.";
	private static String occurrencesDesc = "The total number of times the %s \"%s\" was found across all documents.";
	private static String fieldTypeOccurrencesDesc = "The total number of times the %s \"%s\" was found to have field type %s across all documents.";
	private static String elementTypeOccurrencesDesc = "The total number of elements of \"%1s\" that were found with type %2s across all documents.";
	private static String globalProbabilityDesc = "The global (path) probability of this field.";
	private static String globalTypeProbabilityDesc = "The global (path) probability of this field type.";
	private static String globalElementTypeProbabilityDesc = "The global (path) probability of this array element type.";
	private static String documentProbabilityDesc = "This represents the probability that a document contains this field \"%1s\".";
	/**
	 * Templates with three %s slots take the parent path twice, once at the start and once in the
	 * closing note.
	 */
	private static String subDocumentProbabilityDesc = "This represents the probability with which the sub-document \"%s\" contains a field \"%s\".\n\nNote: This is subtly different from the Member-of-Parent Probability, which considers the member probability across all found instances (i.e. not just Object instances) of the parent field \"%s\".";
	private static String objectElementProbabilityDesc = "This represents the probability with which an Object element of \"%s\" contains a field \"%s\".\n\nNote: This is subtly different from the Member-of-Element Probability, which considers the member probability across all found elements (i.e. not just Object elements) of the array \"%s\".";
	private static String arrayProbabilityDesc = "This represents the probability with which the array \"%s\" contains an element \"%s\".\n\nNote: This is subtly different from the Element-of-Parent probability, which considers the member probability across all found instances (i.e. not just Array instances) of the parent field \"%s\".";
	private static String parentProbabilityDesc = "This represents the probability that the parent field \"%s\" contains a field \"%s\".\n\nNote: This is subtly different from the In-Subdocument Probability, which only considers the member probability across Object instances of the parent field \"%s\".";
	private static String objectElementMemberDesc = "This represents the probability that an element of \"%s\" contains a field \"%s\".\n\nNote: This is subtly different from the In-Object-Element Probability, which only considers the element probability across Object elements of the array \"%s\".";
	private static String arrayElementOfParentDesc = "This represents the probability that the parent field \"%s\" contains an element \"%s\".\n\nNote: This is subtly different from the In-Array Probability, which only considers the member probability across Array instances of the parent field \"%s\".";
	private static String fieldTypesDesc = "The different field types the %s \"%s\" was found to have across documents.";
	private static String fieldTypeLabel = "Field type :";
	private static String arrayElementTypeLabel = "Array element type :";
	private static String typeProbabilityDesc = "The probability with which the field \"%s\" was found to have type %s, across all documents.";
	private static String elementTypeProbabilityDesc = "The probability with which an element of array \"%1s\" is found to be of type %2s.";
	private static String averageElementsDesc = "The average number of elements contained in Array %s of \"%s\".";
	private static String totalElementsDesc = "The total number of elements found across all Array %s of \"%s\".";
	private static String elementTypesDesc = "The various element types found across all Array %s of \"%s\".";
	private static String containingDocsDesc = "The number of documents that contain \"%s\".";
	private static String containingDocsTypeDesc = "The number of documents that contain \"%s\" with type %s.";
	private static String containingElementDocsDesc = "The number of documents that contain elements of \"%s\" with type %s.";
	private static String minValueDesc = "The minimum value found in all %s instances of this field.";
	private static String maxValueDesc = "The maximum value found in all %s instances of this field.";
	private static String averageValueDesc = "The average value found in all %s instances of this field.";
	private static String zeroCountDesc = "The number of times %s instances of this field were 0 across all documents.";
	private static String emptyStringDesc = "The number of String instances of this field that are empty.";
	static String whitespaceStringDesc = "The number of String instances of this field that contain only white-space.";
	static String boolTrueDesc = "The number of Bool instances of this field that are true.";
	static String boolFalseDesc = "The number of Bool instances of this field that are false.";
	public static final String latestDateDesc = "The latest date value stored.";
	public static final String earliestDateDesc = "The earliest date value stored.";

	/**
	 * For the document root, only the analyzed-match count and the total document count are shown.
	 * Any other field gets its path, counts, global probability and two ratios whose wording
	 * depends on where the field sits.
	 */
	public ReportBuilder describeRoot(FieldNode root, AnalysisResult analysis) {
		if (root.isRoot()) {
			// Whether the data source is a view picks the wording of both total rows.
			addRow("Number of Matching Documents Analyzed", String.valueOf(root.getOccurrences()), 
					analysis.getDataSource().isView() ? viewMatchedDesc : collectionMatchedDesc);
			addRow("Total Number of Documents in "+(analysis.getDataSource().isView() ? "View" : "Collection"),
					analysis.getDocumentCount() < 0 ? "unknown" : String.valueOf(analysis.getDocumentCount()), 
					analysis.getDataSource().isView() ? viewDocCountDesc : collectionDocCountDesc);
		}
		else {
			// The display form of the path serves both as a row value and inside the descriptions
			// below.
			var pathName = DocumentRecord.display(root.getPath());
			addRow("Path Name", pathName, fieldPathDesc);
			// Array elements are called "element" in the occurrence text and other fields "field".
			var label = root.isArrayElement() ? "element" : "field";
			addRow("Total Occurrences", String.valueOf(root.getOccurrences()), String.format(occurrencesDesc, label, pathName));
			addRow("Total Containing Documents", String.valueOf(root.getContainingDocuments()), String.format(containingDocsDesc, pathName));
			addRow("Global Probability", formatPercent(root.getGlobalProbability()), globalProbabilityDesc);
			var parent = root.getParentField();
			// A missing or root parent means a top-level field, which gets the single In-Document
			// row instead of the paired rows.
			if (parent != null && !parent.isRoot()) {
				// In each of the three branches, getParentRatio feeds the In-… row and
				// getAncestorRatio feeds the Member-of or Element-of row; only the labels and
				// templates differ.
				if (parent.isSummary()) {
					var parentName = DocumentRecord.display(parent.getPath());
					addRow("In-Object-Element Probability", formatPercent(root.getParentRatio()), 
							String.format(objectElementProbabilityDesc, parentName, DocumentRecord.display(root.getName()), parentName));
					addRow("Member-of-Element Probability", formatPercent(root.getAncestorRatio()), 
							String.format(objectElementMemberDesc, parentName, DocumentRecord.display(root.getName()), parentName));
				}
				else if (root.isArrayElement()) {
					var parentName = DocumentRecord.display(parent.getPath());
					addRow("In-Array Probability", formatPercent(root.getParentRatio()), 
							String.format(arrayProbabilityDesc, parentName, DocumentRecord.display(root.getRawName()), parentName));
					addRow("Element-of-Parent Probability", formatPercent(root.getAncestorRatio()), 
							String.format(arrayElementOfParentDesc, parentName, DocumentRecord.display(root.getRawName()), parentName));
				}
				else {
					var parentName = parent.getPath();
					addRow("In-Subdocument Probability", formatPercent(root.getParentRatio()), 
							String.format(subDocumentProbabilityDesc, parentName, DocumentRecord.display(root.getName()), parentName));
					addRow("Member-of-Parent Probability", formatPercent(root.getAncestorRatio()), 
							String.format(parentProbabilityDesc, parentName, DocumentRecord.display(root.getName()), parentName));
				}
			}
			else {
				addRow("In-Document Probability", formatPercent(root.getParentRatio()), 
						String.format(documentProbabilityDesc, DocumentRecord.display(root.getName())));
			}
		}
		// Runs for both the root and the non-root cases, after the identity rows.
		addProbabilities(root);

		// With exactly one child type, that type's element details are appended inline. The cast
		// assumes the children of a FieldNode are TypeStats instances.
		if (root.getChildren().size() == 1) {
			describeElements((TypeStats)root.getChildren().stream().findFirst().get(), DocumentRecord.display(root.getPath()));
		}
		return this;
	}

	/**
	 * Describes one element type of the array field binary, naming the array by its path in the
	 * descriptions. It then continues into describeElements, as the other describe methods do.
	 */
	public ReportBuilder describeArrayElements(TypeStats elementTypes, FieldNode binary) {
		var parentPath = DocumentRecord.display(binary.getPath());
		var parentName = DocumentRecord.display(binary.getName());
		addRow("Type", "Summary of array elements", String.format(arrayElementSummaryDesc, elementTypes.getTypeName(), parentPath));
		addRow("Name", parentName, fieldNameDesc);
		addRow("Path Name", parentPath, fieldPathDesc);
		// The tooltip is the label text joined directly to the type name, e.g. "Array element type
		// :String".
		addRow("Array Element Type", elementTypes.getTypeName(), arrayElementTypeLabel+elementTypes.getTypeName());
		addRow("Total Occurrences", String.valueOf(elementTypes.getOccurrences()),
				String.format(elementTypeOccurrencesDesc, parentPath, elementTypes.getTypeName()));
		addRow("Total Containing Documents", String.valueOf(elementTypes.getContainingDocuments()), 
				String.format(containingElementDocsDesc, parentPath, elementTypes.getTypeName()));
		addRow("Global Probability", formatPercent(elementTypes.getGlobalProbability()), globalElementTypeProbabilityDesc);
		addRow("Element Type Probability", formatPercent(elementTypes.getTypeProbability()), 
				String.format(elementTypeProbabilityDesc, parentPath, elementTypes.getTypeName()));
		addProbabilities(elementTypes);
		// The array path becomes the name used in the element-count descriptions.
		describeElements(elementTypes, parentPath);
		return this;
	}

	/**
	 * Collects probability entries for the node through ProbabilityHelper; with no entries nothing
	 * is written, not even the title. The title, when present, is a row with an empty value and no
	 * tip. One keyless row follows per entry, and TextReport renders these as indented bullets.
	 */
	private void addProbabilities(StatsNode binary) {
		var list = new ArrayList<ProbabilityEntry>();
		var title = ProbabilityHelper.titleFor(binary);
		ProbabilityHelper.collectEntries(binary, list);
		if (list.isEmpty()) {
			return;
		}
		if (title.isPresent()) {
			addRow((String) title.get(), "", null);
		}
		for (var e : list) {
			// The "Not set" entry is worded as the field being absent; every other key is worded
			// as a type name.
			if (e.getKey() == "Not set") {
				addRow(null, 
						"This field does not occur with " +PluralUtils.format(e.getProbability().doubleValue())+" probability.", 
						null);
			}
			else {
			addRow(null,
					  "The type '"+e.getKey()+"' occurs"
					  + " with " +PluralUtils.format(e.getProbability().doubleValue())+" probability.",
					  null);
			}
		}
	}

	/**
	 * Describes one type that the field binary was seen with. The Type row's label comes from the
	 * node class, checked in order: FieldNameLabelProvider first, then ArrayNode, otherwise the
	 * type name.
	 */
	public ReportBuilder describeFieldType(TypeStats fieldType, FieldNode binary) {
		var pathName = DocumentRecord.display(binary.getPath());
		var fieldName = DocumentRecord.display(binary.getName());
		String type; 
		String typeDesc;
		if (fieldType instanceof FieldNameLabelProvider) {
			typeDesc = String.format(valueIsDesc, pathName, "a sub-document");
			type = "Sub-document instance";
		}
		else if (fieldType instanceof ArrayNode) {
			typeDesc = String.format(valueIsDesc, pathName, "an array");
			type = "Array instance";
		}
		else {
			// E.g. type name String yields "String instance" and a tip ending "is of type String."
			typeDesc = String.format(valueIsDesc, pathName, "of type "+fieldType.getTypeName());
			type = fieldType.getTypeName()+" instance";
		}
		addRow("Type", type, typeDesc);
		addRow("Name", fieldName, fieldNameDesc);
		addRow("Path Name", pathName, fieldPathDesc);
		addRow("Field Type", fieldType.getTypeName(), fieldTypeLabel+fieldType.getTypeName());
		addRow("Total Occurrences", String.valueOf(fieldType.getOccurrences()), 
				String.format(fieldTypeOccurrencesDesc, binary.isArrayElement() ? "element" : "field", pathName, fieldType.getTypeName()));
		addRow("Total Containing Documents", String.valueOf(fieldType.getContainingDocuments()), 
				String.format(containingDocsTypeDesc, pathName, fieldType.getTypeName()));
		addRow("Global Probability", formatPercent(fieldType.getGlobalProbability()), globalTypeProbabilityDesc);
		addRow("Type Probability", formatPercent(fieldType.getTypeProbability()), 
				String.format(typeProbabilityDesc, pathName, fieldType.getTypeName()));
		addProbabilities(fieldType);
		describeElements(fieldType, pathName);
		return this;
	}

	/**
	 * Only ArrayNode types get size rows. Every call, array or not, ends by attaching a new
	 * ReportListener that ties this builder to the node.
	 */
	public ReportBuilder describeElements(TypeStats binary, String parentName) {
		if (binary instanceof ArrayNode) {
			var array = (ArrayNode)binary;
			// isElementCollection picks the noun used in both size descriptions.
			var label = array.isElementCollection() ? "elements" : "instances"; 
			// Two decimals, so an average of 2.5 shows as 2.50, with the decimal mark set by the
			// default locale.
			addRow("Average Number of Elements", String.format("%1.2f", array.getAverageElementCount()), 
					String.format(averageElementsDesc, label, parentName));
			addRow("Total Elements", String.valueOf(array.getTotalCount()), String.format(totalElementsDesc, label, parentName));
		}
		binary.addListener(new ReportListener(this, binary));
		return this;
	}

	/**
	 * Converts a fraction to a one-decimal percentage: 0.4567 becomes 45.7% and 1.0 becomes
	 * 100.0%, with the decimal mark set by the default locale.
	 */
	private static String formatPercent(double d) {
		return String.format("%1.1f%%", d*100);
	}

	/**
	 * Adds minimum, maximum, average and zero-count rows; each key carries the numeric label and
	 * each tip names the type.
	 */
	public ReportBuilder describeNumeric(TypeStats fieldType, NumericFieldType num) {
		addRow("Minimum "+num.getLabel(), String.valueOf(num.getMinimum()), String.format(minValueDesc, fieldType.getTypeName()));
		addRow("Maximum "+num.getLabel(), String.valueOf(num.getMaximum()), String.format(maxValueDesc, fieldType.getTypeName()));
		addRow("Average "+num.getLabel(), String.valueOf(num.getAverage()), String.format(averageValueDesc, fieldType.getTypeName()));
		addRow(num.getLabel()+" is 0", String.valueOf(num.getZeroCount()), String.format(zeroCountDesc, fieldType.getTypeName()));
		return this;
	}

	/**
	 * Called once per row, in report order. The key is null for breakdown lines under a title, the
	 * value is empty on title rows, and the tip may be null.
	 */
	protected abstract void addRow(String key, String value, String tip);

}
