/*
 * Edits a FieldRule's match type through a read-only combo of two choices, mapping between the
 * rule's MatchType and the combo's index.
 */
package app.ui.settings;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ComboBoxCellEditor;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;

import app.compare.FieldRule;
import app.compare.MatchType;

public class ModeEditingSupport extends EditingSupport {
	
	private final TableViewer viewer;
	/**
	 * Order matters: index 0 is ABSOLUTE_PATH and index 1 is ANY_OCCURRENCE, and getValue and
	 * setValue both rely on it.
	 */
	private static final String[] MATCH_OPTIONS = new String[] { MatchType.ABSOLUTE_PATH.toString(), MatchType.ANY_OCCURRENCE.toString() };
	
	public ModeEditingSupport(TableViewer viewer) {
		
		super(viewer);
		this.viewer = viewer;
	}
	
	@Override
	protected CellEditor getCellEditor(Object element) {
		return new ComboBoxCellEditor(viewer.getTable(), MATCH_OPTIONS, SWT.DROP_DOWN | SWT.READ_ONLY);
	}

	@Override
	protected boolean canEdit(Object element) {
		return true;
	}

	@Override
	protected Object getValue(Object element) {
		
		if (!(element instanceof FieldRule)) {
			return 0;
		}
		
		MatchType matchType = ((FieldRule)element).matchType;
		if (matchType == MatchType.ABSOLUTE_PATH) {
			return 0;
		} else if (matchType == MatchType.ANY_OCCURRENCE) {
			return 1;
		}
		
		// A null or unknown match type, like a non-FieldRule element, starts the combo on index 0.
		return 0;
	}

	@Override
	protected void setValue(Object object, Object value) {
		
		if (!(object instanceof FieldRule)) {
			return;
		}
		Integer index = (Integer) value;
		
		FieldRule rule = ((FieldRule) object);
		// The index is turned back into its option string and parsed, so index 1 sets
		// ANY_OCCURRENCE.
		rule.matchType = MatchType.fromString(MATCH_OPTIONS[index]);
		viewer.update(object, null);
	}			

}
