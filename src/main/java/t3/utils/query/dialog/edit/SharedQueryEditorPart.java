/*
 * Adds a label and a text box for each find-query part, filled from the saved record. On
 * buildRecord it writes them into a copy of the record, after checking that filter, projection and
 * sort parse.
 */
package t3.utils.query.dialog.edit;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

import t3.dataman.gui.resources.QueryRecord;
import t3.dataman.gui.shared.query.SharedQueryRecord;
import t3.utils.query.model.FindQuery;
import t3.utils.swt.GridDataBuilder;

/**
 * The content part for a saved find query: its filter, projection, sort, skip and limit.
 */
class SharedQueryEditorPart extends MaskingReport {

	private final Text filter;
	private final Text projection;
	private final Text sort;
	private final Text skip;
	private final Text limit;

	SharedQueryEditorPart(Composite container, SharedQueryRecord record) {
		super(container, record);
		// The fields are created in this order, which sets their order in the container.
		filter = field("Filter", record.getFilter());
		projection = field("Projection", record.getProjection());
		sort = field("Sort", record.getSort());
		skip = field("Skip", record.getSkip());
		limit = field("Limit", record.getLimit());
	}

	private Text field(String label, String value) {
		new Label(container, SWT.NONE).setText(label);
		Text text = new Text(container, SWT.BORDER);
		text.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.CENTER).grab(true, false).build());
		// A missing part shows as an empty box.
		text.setText(value == null ? "" : value);
		return text;
	}

	/** The query parts must read as a query, else the dialog shows the parse error. */
	@Override
	QueryRecord buildRecord() throws Exception {
		SharedQueryRecord r = (SharedQueryRecord) super.buildRecord();
		// This FindQuery has no connection and only placeholder names; it is used here just to
		// parse the texts and is not run.
		FindQuery check = FindQuery.forConnection(null, "db", "collection");
		check.findExtendedJson(filter.getText(), projection.getText(), true);
		// A blank sort is allowed and skipped; skip and limit are stored as typed, without a check
		// here.
		if (!sort.getText().isBlank()) {
			check.sortJson(sort.getText());
		}
		// Reached only when parsing threw nothing, so a bad part leaves the copy unwritten.
		r.setQuery(filter.getText(), projection.getText(), sort.getText(), skip.getText(), limit.getText());
		return r;
	}
}
