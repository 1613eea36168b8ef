/*
 * Adds no fields of its own, so buildRecord returns MaskingReport's plain copy of the folder
 * record.
 */
package t3.utils.query.dialog.edit;

import org.eclipse.swt.widgets.Composite;

import t3.dataman.gui.folder.FolderRecord;

/**
 * The content part for a FolderRecord: its name, location and target are all it edits here.
 */
class FolderEditorPart extends MaskingReport {

	FolderEditorPart(Composite container, FolderRecord record) {
		super(container, record);
	}
}
