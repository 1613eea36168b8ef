/*
 * Produces the cell text for one profiler column from a row document. A non-document row or a
 * missing field gives an empty string. Double values are rounded to whole numbers, Integer values
 * are printed as they are, and any other value goes through the view's value formatter. Duration
 * columns get an " ms" suffix in each of the three cases.
 */
package t3.dataman.gui.profiler;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.viewers.ColumnLabelProvider;

import t3.dataman.gui.profiler.model.ProfilerColumn;
import t3.utils.PluralUtils;
import app.utils.document.Document2;
import app.utils.document.DocumentNode;

class ColumnTextProvider extends ColumnLabelProvider {

	private final ProfilerColumn column;
	private final QueryProfilerView view;

	ColumnTextProvider(QueryProfilerView view, ProfilerColumn column) {
		this.view = view;
		this.column = column;
	}

	@Override
	public String getText(Object element) {
		if (!(element instanceof Document2)) {
			return StringUtils.EMPTY;
		}

		if (null == ((Document2) element).getChild(column.getFieldName())) {
			return StringUtils.EMPTY;
		}

		DocumentNode node = ((Document2) element).getChild(column.getFieldName());
		Object val = node.getValue();
		if (val instanceof Double) {
			Double v = (Double) val;
			if (ProfilerColumn.durationColumns().contains(column)) {
				// Math.round returns a long, so 12.6 in a duration column becomes "13 ms" and 12.4
				// becomes "12 ms".
				return Math.round(v.doubleValue()) + " ms";
			} else {
				return String.valueOf(Math.round(v.doubleValue()));
			}
		} else if (val instanceof Integer) {
			Integer i = (Integer) val;
			if (ProfilerColumn.durationColumns().contains(column)) {
				return i + " ms";
			} else {
				return String.valueOf(i);
			}
		} else {
			// Formatted text is cut down to at most 256 characters before any suffix is added, so
			// a duration cell can reach 259 characters.
			StringBuilder sb = new StringBuilder(PluralUtils.truncate(view.valueFormatter.format(node), 256));
			if (ProfilerColumn.durationColumns().contains(column)) {
				sb.append(" ms");
			}
			return sb.toString();
		}
	}
}
