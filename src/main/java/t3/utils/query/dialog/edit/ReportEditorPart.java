/*
 * Adds no fields of its own, so buildRecord returns MaskingReport's plain copy of the report
 * record.
 */
package t3.utils.query.dialog.edit;

import org.eclipse.swt.widgets.Composite;

import t3.dataman.gui.report.ReportRecord;

/**
 * The content part for a ReportRecord: its name, location and target are all it edits here.
 */
class ReportEditorPart extends MaskingReport {

	ReportEditorPart(Composite container, ReportRecord record) {
		super(container, record);
	}
}
