/*
 * Recursively folds the children of one composite field into another, adding copies of the fields
 * that into lacks; the shown code only reads from and never changes it.
 */
package t3.utils.merge;

import app.utils.document.CompositeField;
import app.utils.document.DocumentNode;

/**
 * Unites the shapes of sampled documents: every field of one document that the other lacks is
 * copied in, and fields that both hold as objects or arrays are united level by level. Values of
 * fields that both hold are kept from the first.
 */
public final class DocumentMerger {

	private DocumentMerger() {
	}

	/**
	 * @param loadingStatus whether the documents come from a sample being loaded; the shape is
	 *                      united the same either way
	 */
	public static void merge(CompositeField into, CompositeField from, boolean loadingStatus) {
		for (DocumentNode child : from.getChildren()) {
			// A name repeated in from meets the copy added for its first occurrence and is merged
			// into that copy.
			DocumentNode existing = into.getChild(child.getName());
			if (existing == null) {
				into.add(child.shallowCopy());
			} else if (existing instanceof CompositeField && child instanceof CompositeField && existing.getClass() == child.getClass()) {
				merge((CompositeField) existing, (CompositeField) child, loadingStatus);
			}
		}
	}
}
