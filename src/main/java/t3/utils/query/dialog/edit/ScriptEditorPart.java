/*
 * Adds no fields of its own, so buildRecord returns MaskingReport's plain copy of the script
 * record.
 */
package t3.utils.query.dialog.edit;

import org.eclipse.swt.widgets.Composite;

import t3.utils.script.ScriptRecord;

/**
 * The content part for a ScriptRecord: its name, location and target are all it edits here.
 */
class ScriptEditorPart extends MaskingReport {

	ScriptEditorPart(Composite container, ScriptRecord record) {
		super(container, record);
	}
}
