package schema.stats;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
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
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Optional;

import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Shell;

import app.utils.docsview.IconRegistry;
import app.utils.docsview.TaskType;
import t3.dataman.gui.ContentPane;
import t3.schema.analysis.SchemaStatistics;
import t3.utils.connman.ConnectionInfo;
import t3.utils.tasks.TaskManager;
import javafx.scene.image.PixelReader;
import stats.histogram.ArrayNode;
import stats.histogram.FieldNameLabelProvider;
import stats.histogram.FieldNode;
import stats.histogram.StatsNode;
import stats.histogram.TypeStats;
import t3.schema.model.AnalysisResult;
import t3.utils.PluralUtils;
import t3.utils.widgets.tabs.BaseTab;

/**
 * The schema statistics of a collection: the path from the root to the node shown (with each
 * entry's description), the fields or types inside that node (double-click walks into one, Back
 * walks out), and the report of the node with its statistics and histograms, which Copy report
 * puts on the clipboard.
 */
public class DocumentRecord extends BaseTab implements RefreshableView, SelectionHandler {

	final NodeListModel selectionSource;
	private final PathListModel path;
	private final AnalysisResult analysis;
	private final Table pathTable;
	private final Table childTable;
	private final Text reportText;
	private final Map<javafx.scene.image.Image, Image> images = new HashMap<>();
	private final List<StatsNode> children = new ArrayList<>();
	private StatsNode current;

	public DocumentRecord(Composite parent, AnalysisResult analysis) {
		super(parent, SWT.NONE);
		this.analysis = analysis;
		setLayout(new GridLayout(3, false));
		Label info = new Label(this, SWT.NONE);
		info.setText(analysis.getRoot().getOccurrences() + " documents sampled of " + analysis.getDocumentCount() + " in "
				+ analysis.getDataSource().getDatabase() + "." + analysis.getDataSource().getCollection());
		info.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		Button back = new Button(this, SWT.PUSH);
		back.setText("Back");
		back.addListener(SWT.Selection, event -> {
			if (current != null && current.getParent() != null) {
				walkInto(current.getParent());
			}
		});
		Button copy = new Button(this, SWT.PUSH);
		copy.setText("Copy report");
		copy.addListener(SWT.Selection, event -> copyReport());

		SashForm sash = new SashForm(this, SWT.HORIZONTAL);
		sash.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 3, 1));
		Composite lists = new Composite(sash, SWT.NONE);
		lists.setLayout(new GridLayout(1, false));
		new Label(lists, SWT.NONE).setText("Path:");
		pathTable = table(lists, "Node", "Description");
		new Label(lists, SWT.NONE).setText("Inside (double-click to walk in):");
		childTable = table(lists, "Field or type", "Probability");
		reportText = new Text(sash, SWT.MULTI | SWT.READ_ONLY | SWT.V_SCROLL | SWT.H_SCROLL | SWT.BORDER);
		reportText.setFont(org.eclipse.jface.resource.JFaceResources.getTextFont());
		sash.setWeights(2, 3);

		path = new PathListModel(this);
		selectionSource = path;
		path.addListener(new ViewRefresher(this));
		path.addListener(new SelectionForwarder(this, this));
		pathTable.addListener(SWT.Selection, event -> path.setSelection((SchemaNode) event.item.getData()));
		childTable.addListener(SWT.DefaultSelection, event -> walkInto((StatsNode) event.item.getData()));
		addDisposeListener(event -> images.values().forEach(Image::dispose));
		walkInto(analysis.getRoot());
	}

	private static Table table(Composite parent, String first, String second) {
		Table table = new Table(parent, SWT.BORDER | SWT.SINGLE | SWT.FULL_SELECTION);
		table.setHeaderVisible(true);
		table.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		new TableColumn(table, SWT.NONE).setText(first);
		new TableColumn(table, SWT.NONE).setText(second);
		table.getColumn(0).setWidth(170);
		table.getColumn(1).setWidth(260);
		return table;
	}

	/** A field name or path as shown: control characters written out, an empty name as "<empty>". */
	static String display(String name) {
		if (name == null || name.isEmpty()) {
			return "<empty>";
		}
		return name.replace("\n", "\\n").replace("\r", "\\r").replace("\t", "\\t");
	}

	/** Makes the node the end of the path and shows it. */
	void walkInto(StatsNode node) {
		path.rebuild(node);
		select(node);
	}

	@Override
	public void refresh() {
		pathTable.removeAll();
		for (Object child : path.getChildren()) {
			SchemaNode entry = (SchemaNode) child;
			TableItem item = new TableItem(pathTable, SWT.NONE);
			item.setData(entry);
			item.setText(0, (String) entry.getName().orElse(entry.getUserData().toString()));
			item.setText(1, ((String) entry.getDescription().orElse("")).strip().replace("\n", "; "));
			entry.getIcon().ifPresent(icon -> item.setImage(toSwt((javafx.scene.image.Image) icon)));
			if (path.getSelection().orElse(null) == entry) {
				pathTable.setSelection(item);
			}
		}
	}

	/** Shows the node's report and what is inside it. */
	@Override
	public void select(StatsNode node) {
		current = node;
		children.clear();
		if (node instanceof FieldNode) {
			((FieldNode) node).getChildren().forEach(child -> children.add((StatsNode) child));
		} else if (node instanceof FieldNameLabelProvider) {
			children.addAll(((FieldNameLabelProvider) node).getFields());
		} else if (node instanceof ArrayNode) {
			children.add(((ArrayNode) node).getSummary());
			((ArrayNode) node).getElements().forEach(child -> children.add((StatsNode) child));
		}
		childTable.removeAll();
		for (StatsNode child : children) {
			TableItem item = new TableItem(childTable, SWT.NONE);
			item.setData(child);
			if (child instanceof TypeStats) {
				TypeStats type = (TypeStats) child;
				item.setText(0, type.getTypeName());
				item.setText(1, PluralUtils.format(type.getTypeProbability()) + " of the field");
				IconRegistry.instance().lookup(type.getImageKey()).ifPresent(icon -> item.setImage(toSwt(icon)));
			} else {
				item.setText(0, display(((FieldNode) child).getName()));
				item.setText(1, PluralUtils.format(child.getGlobalProbability()) + " of the documents");
			}
		}
		reportText.setText(report(node));
	}

	/** The text report of the node. */
	String report(StatsNode node) {
		TextReport report = new TextReport(this);
		if (node instanceof FieldNode) {
			report.describeRoot((FieldNode) node, analysis);
		} else if (node instanceof TypeStats) {
			TypeStats type = (TypeStats) node;
			if (type.getOwnerField().isSummary()) {
				report.describeArrayElements(type, type.getOwnerField().getParentField());
			} else {
				report.describeFieldType(type, type.getOwnerField());
			}
		}
		return report.output.toString();
	}

	private void copyReport() {
		Clipboard clipboard = new Clipboard(getDisplay());
		try {
			clipboard.setContents(new Object[] { reportText.getText() }, new Transfer[] { TextTransfer.getInstance() });
		} finally {
			clipboard.dispose();
		}
	}

	/** The icon as an SWT image, with its transparency; made once per icon. */
	private Image toSwt(javafx.scene.image.Image icon) {
		return images.computeIfAbsent(icon, fx -> {
			int width = (int) fx.getWidth();
			int height = (int) fx.getHeight();
			PixelReader reader = fx.getPixelReader();
			ImageData data = new ImageData(width, height, 24, new PaletteData(0xFF0000, 0xFF00, 0xFF));
			for (int y = 0; y < height; y++) {
				for (int x = 0; x < width; x++) {
					int argb = reader.getArgb(x, y);
					data.setPixel(x, y, argb & 0xFFFFFF);
					data.setAlpha(x, y, argb >>> 24);
				}
			}
			return new Image(getDisplay(), data);
		});
	}

	@Override
	public String getTitle() {
		return "Schema: " + analysis.getDataSource().getCollection();
	}

	/**
	 * Schema statistics of a collection, from the navigator: opens the kept analysis, or samples
	 * the collection in a task of the task list and opens the result.
	 */
	public static void open(Shell shell, ContentPane pane, TaskManager tasks, ConnectionInfo connection, String database, String collection) {
		String name = database + "." + collection;
		try {
			Optional<AnalysisResult> kept = SchemaStatistics.load(database, collection);
			if (kept.isPresent()) {
				int choice = new MessageDialog(shell, "Schema statistics", null, "An analysis of " + name + " is kept. Open it, or sample the collection again?",
						MessageDialog.QUESTION, 0, "Open kept", "Sample again", "Cancel").open();
				if (choice == 0) {
					pane.addTab(new DocumentRecord(pane.getFolder(), kept.get()));
				}
				if (choice != 1) {
					return;
				}
			}
		} catch (IOException | RuntimeException e) {
			MessageDialog.openError(shell, "Schema statistics", "The kept analysis of " + name + " cannot be read: " + e.getMessage());
		}
		InputDialog size = new InputDialog(shell, "Schema statistics", "Documents to sample from " + name + ":", "1000",
				text -> text.matches("[1-9][0-9]{0,8}") ? null : "A number from 1");
		if (size.open() != Window.OK) {
			return;
		}
		int sampleSize = Integer.parseInt(size.getValue());
		tasks.newTask().title("Schema statistics of " + name).type(TaskType.QUERY).start(task -> {
			AnalysisResult result = SchemaStatistics.analyze(connection, database, collection, sampleSize);
			try {
				SchemaStatistics.save(result);
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
			shell.getDisplay().asyncExec(() -> {
				if (!pane.getFolder().isDisposed()) {
					pane.addTab(new DocumentRecord(pane.getFolder(), result));
				}
			});
		});
	}
}
