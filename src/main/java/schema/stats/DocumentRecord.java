/*
 * Builds an SWT panel for one collection's schema statistics: a path table from the root to the
 * shown node, a table of that node's children and a read-only report. The PathListModel holds the
 * path and its selection. Clicking a path row sets that selection, and double-clicking a child
 * rebuilds the path down to the child. The model reaches this view through a ViewRefresher and a
 * SelectionForwarder. refresh redraws the path from the model and calls select for the selected
 * step, which fills the children table and the report. Icons converted from JavaFX are kept and
 * freed when the panel is disposed.
 */
package schema.stats;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.PaletteData;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

import app.utils.docsview.IconRegistry;
import stats.histogram.ArrayNode;
import stats.histogram.FieldNameLabelProvider;
import stats.histogram.FieldNode;
import stats.histogram.StatsNode;
import stats.histogram.TypeStats;
import t3.schema.model.AnalysisResult;
import t3.schema.model.types.NumericFieldType;
import t3.stats.histogram.builders.StatsBuilder;
import t3.utils.PluralUtils;
import t3.utils.widgets.tabs.BaseTab;

/**
 * The schema statistics of a collection in the content pane: the path from the root to the shown
 * node (click a step to go back), the node's fields or types (double-click to walk in), and the
 * node's report with its statistics, which Copy report puts on the clipboard.
 */
public class DocumentRecord extends BaseTab implements RefreshableView, SelectionHandler {

	/**
	 * Holds the steps from the root to the shown node and which step is selected; the path table
	 * mirrors its children in the same order.
	 */
	final PathListModel selectionSource = new PathListModel(this);
	private final AnalysisResult analysis;
	final Table path;
	final Table children;
	private final Text report;
	/**
	 * The nodes behind the children table's rows, in row order, so a row index picks its node.
	 */
	private final List<Object> childNodes = new ArrayList<>();
	/**
	 * Every SWT image made by toSwt, kept so that all of them can be disposed with the view.
	 */
	private final List<Image> icons = new ArrayList<>();
	/**
	 * The node now in the children table and the report; select compares against it so that it
	 * does not redraw the same node.
	 */
	private StatsNode shown;
	private String reportText = "";

	public DocumentRecord(Composite parent, AnalysisResult analysis) {
		super(parent, SWT.NONE);
		this.analysis = analysis;
		setLayout(new GridLayout(2, false));
		new Label(this, SWT.NONE).setText("Path");
		new Label(this, SWT.NONE).setText("Fields and types (double-click to open)");
		path = new Table(this, SWT.BORDER | SWT.SINGLE | SWT.FULL_SELECTION);
		path.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false));
		children = new Table(this, SWT.BORDER | SWT.SINGLE | SWT.FULL_SELECTION);
		// With two grid columns the tables share the top row; the next lines give both the same
		// 160-pixel height and the path table a 260-pixel width.
		children.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		((GridData) path.getLayoutData()).heightHint = ((GridData) children.getLayoutData()).heightHint = 160;
		((GridData) path.getLayoutData()).widthHint = 260;
		report = new Text(this, SWT.BORDER | SWT.MULTI | SWT.READ_ONLY | SWT.WRAP | SWT.V_SCROLL);
		report.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
		Button copy = new Button(this, SWT.PUSH);
		copy.setText("Copy report");
		copy.addListener(SWT.Selection, event -> copyReport());

		// This works because refresh adds path rows in the same order as the model's children, so
		// the row index is also the child index.
		path.addListener(SWT.Selection, event -> selectionSource.setSelection((SchemaNode) selectionSource.getChildren().get(path.getSelectionIndex())));
		// DefaultSelection fires on double-click or Enter; the index is -1 when no row is
		// selected, and that case is skipped.
		children.addListener(SWT.DefaultSelection, event -> {
			int index = children.getSelectionIndex();
			if (index >= 0) {
				// The row index matches childNodes because select adds the table rows in the same
				// loop order as the list.
				selectionSource.rebuild((StatsNode) childNodes.get(index));
			}
		});
		selectionSource.addListener(new ViewRefresher(this));
		selectionSource.addListener(new SelectionForwarder(this, this));
		// SWT images hold system resources until they are disposed, so the icon images are freed
		// with the view.
		addDisposeListener(event -> icons.forEach(Image::dispose));
		// Runs last, once the tables, listeners and dispose hook exist, and starts the view at the
		// analysis root.
		selectionSource.rebuild(analysis.getRoot());
	}

	@Override
	public String getTitle() {
		return "Schema statistics: " + analysis.getDataSource();
	}

	/** Shows names as they are, with line breaks and tabs written out. */
	public static String display(String name) {
		// For example, a name that holds a tab shows a backslash and t instead of white space.
		return name.replace("\n", "\\n").replace("\t", "\\t");
	}

	/** The report of the shown node, as Copy report copies it. */
	public String getReportText() {
		return reportText;
	}

	@Override
	public void refresh() {
		path.removeAll();
		for (Object entry : selectionSource.getChildren()) {
			SchemaNode node = (SchemaNode) entry;
			TableItem item = new TableItem(path, SWT.NONE);
			item.setText((String) node.getName().orElse(node.getUserData().toString()));
			node.getIcon().ifPresent(icon -> item.setImage(toSwt((javafx.scene.image.Image) icon)));
			// This is an identity comparison: only the exact selected node object is highlighted
			// and passed to select.
			if (selectionSource.getSelection().orElse(null) == node) {
				path.setSelection(item);
				select((StatsNode) node.getUserData());
			}
		}
	}

	@Override
	public void select(StatsNode node) {
		if (node == shown) {
			return;
		}
		shown = node;
		childNodes.clear();
		children.removeAll();
		TextReport text = new TextReport(this);
		if (node instanceof FieldNode) {
			FieldNode field = (FieldNode) node;
			text.describeRoot(field, analysis);
			Collection types = field.getChildren();
			// For the root field with an object type, the sub-document's fields are listed
			// directly, which skips the one-type level; otherwise the field's types are listed.
			childNodes.addAll(field.isRoot() && field.getObjectChild() != null ? field.getObjectChild().getFields() : types);
		} else {
			TypeStats type = (TypeStats) node;
			FieldNode owner = type.getOwnerField();
			// A summary field stands for all elements of an array, so its type is described
			// against the array field that holds it.
			if (owner.isSummary()) {
				text.describeArrayElements(type, owner.getParentField());
			} else {
				text.describeFieldType(type, owner);
			}
			if (type instanceof NumericFieldType) {
				text.describeNumeric(type, (NumericFieldType) type);
			}
			type.streamStats().forEach(builder -> {
				List<String> lines = ((StatsBuilder) builder).describe();
				// Builders with nothing to say add no heading; the others add their title row and
				// then one row per line.
				if (!lines.isEmpty()) {
					text.addRow(((StatsBuilder) builder).getTitle(), "", null);
					lines.forEach(line -> text.addRow(null, line, null));
				}
			});
			if (type instanceof FieldNameLabelProvider) {
				childNodes.addAll(((FieldNameLabelProvider) type).getFields());
			} else if (type instanceof ArrayNode) {
				childNodes.add(((ArrayNode) type).getSummary());
				childNodes.addAll(((ArrayNode) type).getElements());
			}
		}
		for (Object child : childNodes) {
			TableItem item = new TableItem(children, SWT.NONE);
			if (child instanceof TypeStats) {
				TypeStats type = (TypeStats) child;
				item.setText(type.getTypeName() + "  " + PluralUtils.format(type.getTypeProbability()));
				IconRegistry.instance().lookup(type.getImageKey()).ifPresent(icon -> item.setImage(toSwt(icon)));
			} else {
				FieldNode field = (FieldNode) child;
				item.setText(display(field.getName()) + "  " + PluralUtils.format(field.getGlobalProbability()));
			}
		}
		reportText = text.output.toString();
		report.setText(reportText);
	}

	private void copyReport() {
		Clipboard clipboard = new Clipboard(getDisplay());
		clipboard.setContents(new Object[] {reportText}, new Transfer[] {TextTransfer.getInstance()});
		clipboard.dispose();
	}

	/** The JavaFX image drawn into an SWT image of this view (disposed with it). */
	private Image toSwt(javafx.scene.image.Image icon) {
		int width = (int) icon.getWidth();
		int height = (int) icon.getHeight();
		// A 24-bit direct palette with red, green and blue masks in the high, middle and low bytes
		// matches the RGB part of an ARGB pixel.
		ImageData data = new ImageData(width, height, 24, new PaletteData(0xFF0000, 0xFF00, 0xFF));
		for (int x = 0; x < width; x++) {
			for (int y = 0; y < height; y++) {
				// For 0x80FF0000, the low 24 bits give red 0xFF0000 and the unsigned shift gives
				// alpha 0x80, that is 128 of 255.
				int argb = icon.getPixelReader().getArgb(x, y);
				data.setPixel(x, y, argb & 0xFFFFFF);
				data.setAlpha(x, y, argb >>> 24);
			}
		}
		Image image = new Image(getDisplay(), data);
		icons.add(image);
		return image;
	}

}
