/*
 * Drives the Compare with action: a target picker dialog, settings loaded from a JSON store keyed
 * by source and target, the settings dialog fed a sample source document, then a task from the
 * main window's task manager that runs the comparison and reports back. The store file maps
 * "source -> target" keys to settings maps; load and save read the whole file, and save writes the
 * whole file. Failures to read or write the store are logged and never stop the comparison.
 */
package app.compare;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import org.bson.Document;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

import app.compare.result.pair.DocumentDifference;
import app.ui.settings.SettingsDialog;
import app.utils.document.Document2;
import t3.dataman.gui.ConnectionTreeViewer;
import t3.dataman.gui.MainWindow;
import t3.utils.AppPaths;
import t3.utils.connman.ConnectionInfo;
import t3.utils.conversion.DocumentConverter;
import t3.utils.tree.CollectionItem;

/**
 * "Compare with..." on a collection: pick the target collection, edit the settings (those of the
 * last comparison of the same pair come back), run the comparison and show its summary.
 */
public final class CompareCollections {

	static final String STORE = "comparisons.json";
	/**
	 * describe lists the paths of at most this many differing documents.
	 */
	private static final int SHOWN_DIFFERENCES = 20;

	private CompareCollections() {
	}

	public static void start(Shell shell, CollectionItem source) {
		TargetDialog picker = new TargetDialog(shell, source.getConnection());
		if (picker.open() != Window.OK) {
			return;
		}
		CollectionItem target = picker.target;
		ComparisonConfig config = load(source, target);
		// The first document the server returns, or null for an empty collection; it only feeds
		// the field-name choices of the settings dialog.
		Document sample = collection(source).find().first();
		Document2 sampleTree = sample == null ? null : DocumentConverter.fromDocument(sample);
		if (new SettingsDialog(shell, config, sampleTree).open() != Window.OK) {
			return;
		}
		// Saved before the run, so the settings survive even when the run fails or is cancelled.
		save(config);
		CollectionComparison comparison = new CollectionComparison(config, source.getConnection(), target.getConnection());
		// Cancelling the task calls cancel, which stops the run at its next check; the partial
		// summary is still reported.
		MainWindow.getInstance().getTaskManager().newTask()
			.title("Compare " + config.getSourceConfig() + " with " + config.getTargetConfig())
			.onCancel(comparison::cancel)
			.start(task -> {
				ComparisonSummary summary = comparison.run(task::reportProgress);
				task.reportMessage(summary.getMatchedCount() + " equal, " + summary.getDifferentCount() + " different, "
					+ summary.getMissingCount() + " only in source, " + summary.getTargetOnlyCount() + " only in target");
				// The dialog must open on the display's thread, and the window may have been
				// closed by the time the run ends.
				shell.getDisplay().asyncExec(() -> {
					if (!shell.isDisposed()) {
						MessageDialog.openInformation(shell, "Comparison", describe(summary));
					}
				});
			});
	}

	private static com.mongodb.client.MongoCollection<Document> collection(CollectionItem item) {
		return item.getConnection().getDatabase(item.getDatabaseName()).getCollection(item.getName());
	}

	private static CollectionConfig side(CollectionItem item) {
		return new CollectionConfig(item.getConnection().getId(), item.getDatabaseName(), item.getName());
	}

	private static String key(CollectionConfig c) {
		// Example: id u, database shop and collection orders give u/shop/orders; load and save
		// join two such keys with " -> ".
		return c.getConnectionId() + "/" + c.getDatabase() + "/" + c.getCollection();
	}

	private static Document readStore() throws IOException {
		Path path = AppPaths.resolve(STORE);
		// A missing file reads as an empty store; a malformed one makes Document.parse throw.
		return Files.exists(path) ? Document.parse(Files.readString(path, StandardCharsets.UTF_8)) : new Document();
	}

	/**
	 * The settings saved for this pair, or the defaults: match on _id, all fields.
	 */
	static ComparisonConfig load(CollectionItem source, CollectionItem target) {
		CollectionConfig src = side(source);
		CollectionConfig tgt = side(target);
		try {
			// A value under the key that is not a map is passed over, and the defaults are used.
			Object saved = readStore().get(key(src) + " -> " + key(tgt));
			if (saved instanceof Map) {
				return ComparisonConfig.fromStrictMap((Map) saved);
			}
		} catch (IOException | RuntimeException e) {
			Logger.warn(e, "Cannot read the saved comparison settings");
		}
		return new ComparisonConfig(src, tgt, true, null, FieldMode.ALL_FIELDS, null, null, ComparisonConfig.DEFAULT_BATCH_SIZE, false, false, ComparisonConfig.DEFAULT_FLOAT_TOLERANCE, true);
	}

	static void save(ComparisonConfig config) {
		try {
			// Read-modify-write: the settings of other pairs are kept and the entry for this pair
			// is replaced. If the store cannot be read, nothing is written.
			Document store = readStore();
			store.put(key(config.getSourceConfig()) + " -> " + key(config.getTargetConfig()), new Document(config.toMap()));
			// The data directory may not exist yet at the first save.
			Files.createDirectories(AppPaths.getDataDir());
			Files.writeString(AppPaths.resolve(STORE), store.toJson(), StandardCharsets.UTF_8);
		} catch (IOException | RuntimeException e) {
			Logger.warn(e, "Cannot save the comparison settings");
		}
	}

	static String describe(ComparisonSummary summary) {
		ComparisonConfig config = summary.getConfig();
		StringBuilder sb = new StringBuilder();
		sb.append(config.getSourceConfig()).append(" \u2192 ").append(config.getTargetConfig())
			.append(summary.isComplete() ? "" : " (not complete)").append('\n')
			.append("Matched on: ").append(config.describeMatchFields()).append('\n')
			.append("Compared: ").append(config.describeComparisonFields()).append("\n\n")
			.append("Equal: ").append(summary.getMatchedCount()).append('\n')
			.append("Different: ").append(summary.getDifferentCount()).append('\n')
			.append("Only in source: ").append(summary.getMissingCount()).append('\n')
			.append("Only in target: ").append(summary.getTargetOnlyCount()).append('\n')
			.append("Errors: ").append(summary.getErrors().size()).append('\n');
		int shown = 0;
		for (Object result : summary.getResults()) {
			// Post-increment: with 25 results the first 20 are listed, then the 21st sees shown
			// equal to 20, adds the ellipsis and stops.
			if (shown++ == SHOWN_DIFFERENCES) {
				sb.append("\n...");
				break;
			}
			DocumentDifference d = (DocumentDifference) result;
			sb.append('\n').append(d.getIdValue()).append(": ").append(String.join(", ", d.getPaths()));
		}
		// Errors are all listed, with no limit.
		for (Object error : summary.getErrors()) {
			sb.append("\n").append(error);
		}
		return sb.toString();
	}

	/**
	 * The target collection, picked in the connection tree.
	 */
	private static class TargetDialog extends Dialog {
		private final ConnectionInfo start;
		/**
		 * Set by the tree's selection callback; start reads it after OK.
		 */
		private CollectionItem target;

		TargetDialog(Shell parent, ConnectionInfo start) {
			super(parent);
			this.start = start;
		}

		@Override
		protected void configureShell(Shell shell) {
			super.configureShell(shell);
			shell.setText("Compare with: pick the target collection");
		}

		@Override
		protected Control createDialogArea(Composite parent) {
			Composite area = (Composite) super.createDialogArea(parent);
			ConnectionTreeViewer tree = new ConnectionTreeViewer(area, false, 2, selection -> {
				target = selection.getFirstElement() instanceof CollectionItem ? (CollectionItem) selection.getFirstElement() : null;
				// The callback can fire before the button bar exists, while the OK button is still
				// null.
				if (getButton(IDialogConstants.OK_ID) != null) {
					getButton(IDialogConstants.OK_ID).setEnabled(target != null);
				}
			}, start);
			((GridData) tree.getControl().getLayoutData()).heightHint = 300;
			((GridData) tree.getControl().getLayoutData()).widthHint = 320;
			tree.initialize();
			return area;
		}

		@Override
		protected void createButtonsForButtonBar(Composite parent) {
			super.createButtonsForButtonBar(parent);
			// OK starts disabled until a collection is selected, since the callback enables it
			// only when the selection changes.
			getButton(IDialogConstants.OK_ID).setEnabled(false);
		}
	}
}
