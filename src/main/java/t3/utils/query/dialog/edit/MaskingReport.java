/*
 * Holds the container and the record being edited; subclasses add their widgets to the container
 * and extend buildRecord to write them into the copy.
 */
package t3.utils.query.dialog.edit;

import org.eclipse.swt.widgets.Composite;

import t3.dataman.gui.resources.QueryRecord;
import t3.utils.gui.ValidatedTextField;

/**
 * The content part of EditQueryDialog: it builds the edited record from the dialog's fields.
 */
class MaskingReport {

	protected final Composite container;
	protected final QueryRecord record;

	MaskingReport(Composite container, QueryRecord record) {
		this.container = container;
		this.record = record;
	}

	String readText(ValidatedTextField field) {
		// A field with no value reads as an empty string.
		return field.getValue().orElse("");
	}

	/** A copy of the record (same id), to which the dialog writes its fields. */
	QueryRecord buildRecord() throws Exception {
		// The cast requires copy to return a QueryRecord.
		return (QueryRecord) record.copy();
	}
}
