/*
 * Builds one import entry per chosen file, each aimed at first at the selected collection, and
 * shows the entries both in a table and as a database and collection tree. Renaming a tree node
 * writes the new name back into every matching entry, then rebuilds the tree and refreshes the
 * table. On OK each entry gets a transfer, either a plain one or one that masks through rules
 * cached per file in maskingRules, and the transfer waits behind a validation task that starts it
 * only after the whole file parsed. The masking rules are sampled once per file when Data masking
 * is checked, and the same map is read again on OK.
 */
package t3.utils.doctransfer;

import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolItem;

import app.utils.docsview.QueryHandle;
import app.utils.docsview.TaskType;
import app.utils.document.Document2;
import t3.dataman.gui.MainWindow;
import t3.dataman.gui.datamasking.datamaskinggui.datamaskingtab.MaskingDialog;
import t3.dataman.gui.datamasking.datamaskinggui.datamaskingtab.UndoableAction;
import t3.utils.SchemaAnalyzer;
import t3.utils.connman.provider.ConnectionProvider;
import t3.utils.dataio.task.DataTransferTask;
import t3.utils.datasource.DocumentCursor;
import t3.utils.datasource.JsonExportSource;
import t3.utils.export.ExportInputs;
import t3.utils.export.ExportOptions;
import t3.utils.export.f.CollectionEntry;
import t3.utils.export.f.DatabaseNode;
import t3.utils.export.f.ImportNode;
import t3.utils.export.f.ImportTreePanel;
import t3.utils.export.f.JSONImportTableEntry;
import t3.utils.export.f.JSONImportTablePanel;
import t3.utils.json.JsonParseException;
import t3.utils.tasks.Task;
import t3.utils.tree.CollectionItem;

/**
 * Import JSON: the chosen files with their targets (table, and the same targets as a tree whose
 * names can be changed in place); Validate JSON counts each file's documents, Data masking
 * (Ultimate) imports through the masking rules of the files' fields.
 */
class JsonImportDialog extends Dialog {

    /**
     * Its connection serves every import, and its database and collection names are the starting
     * target of every entry.
     */
    private final CollectionItem target;
    private final List<JSONImportTableEntry> entries = new ArrayList<>();
    private JSONImportTablePanel table;
    private ImportTreePanel tree;
    private ToolItem masking;
    /**
     * Keyed by file path and filled on the first check of Data masking. Later checks find the
     * entry and reuse it, so rules already chosen are kept. A file whose sampling failed has no
     * key here, so okPressed passes null rules for it.
     */
    private final Map<Path, UndoableAction> maskingRules = new HashMap<>();

    private JsonImportDialog(Shell shell, CollectionItem target, List<Path> files) {
        super(shell);
        this.target = target;
        // Every file starts aimed at the selected collection; choosing the same path twice gives
        // two entries.
        files.forEach(file -> entries.add(new JSONImportTableEntry(file, target.getDatabaseName(), target.getName())));
    }

    static void open(Shell shell, CollectionItem target, List<Path> files) {
        new JsonImportDialog(shell, target, files).open();
    }

    @Override
    protected void configureShell(Shell shell) {
        super.configureShell(shell);
        shell.setText("Import JSON into " + target.getConnection().getName());
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite area = (Composite) super.createDialogArea(parent);
        // showTargets is handed over as the panel's callback, the same rebuild the tree runs after
        // a rename.
        table = new JSONImportTablePanel(area, entries, this::showTargets);
        table.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        // A null follow-up means this button only reports counts or parse errors and never starts
        // an import.
        table.addItem("Validate JSON", SWT.PUSH, () -> entries.forEach(entry -> validate(entry.getPath(), null)));
        // The check state is read again in okPressed to choose between the masked and the plain
        // transfer.
        masking = table.addUltimateItem("Data masking", SWT.CHECK, this::chooseMasking);
        tree = new ImportTreePanel(area);
        tree.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        tree.addNodeChangeListener(this::rename);
        // The first build of the tree, from the entries as they stand when the dialog opens.
        showTargets();
        return area;
    }

    /**
     * Groups the entries by database name in a LinkedHashMap, so databases keep the order of their
     * first entry. For example a.json to db1.x, b.json to db2.y and c.json to db1.z give the nodes
     * db1 and db2, with x and z under db1. The CollectionEntry is not kept in a variable; it is
     * given its DatabaseNode, and only the database nodes go to the tree.
     */
    private void showTargets() {
        Map<String, DatabaseNode> databases = new LinkedHashMap<>();
        for (JSONImportTableEntry entry : entries) {
            DatabaseNode database = databases.computeIfAbsent(entry.getDatabaseName(), name -> new DatabaseNode(name, target.getConnection()));
            new CollectionEntry(entry.getCollectionName(), database, entry.getPath(), target.getConnection(), true);
        }
        tree.setNodes(new ArrayList<>(databases.values()));
    }

    private void rename(ImportNode node) {
        for (JSONImportTableEntry entry : entries) {
            // A database node is matched by its original name, so every entry of that database
            // moves to the new name together.
            if (node instanceof DatabaseNode && entry.getDatabaseName().equals(node.getOriginalName())) {
                entry.setDatabaseName(node.getName());
            } else if (node instanceof CollectionEntry && entry.getPath().equals(node.getPath())) {
                entry.setCollectionName(node.getName());
            }
        }
        showTargets();
        table.refresh();
    }

    @Override
    protected void okPressed() {
        // Starts one validation and import per entry before the dialog closes; the tasks go on
        // after it is gone.
        for (JSONImportTableEntry entry : entries) {
            String title = "Import " + entry.getPath().getFileName() + " into " + entry.getDatabaseName() + "." + entry.getCollectionName();
            ExportOptions options = new ExportOptions();
            // With masking the file is read through ExportInputs and the target through a
            // ConnectionProvider, and the entry's cached rules are added.
            DataTransferTask transfer = masking.getSelection()
                    ? TransferFactory.create(ExportInputs.fromPath(entry.getPath()), new ConnectionProvider(target.getConnection().getTarget()),
                            entry.getDatabaseName(), entry.getCollectionName(), options, maskingRules.get(entry.getPath()))
                    : TransferFactory.create(entry.getPath(), target.getConnection(), entry.getDatabaseName(), entry.getCollectionName(), options);
            // the text is checked first: the import starts once the whole file validated
            validate(entry.getPath(), () -> TransferJobs.run(title, TaskType.IMPORT, OperationType.IMPORT, transfer));
        }
        // Closes the dialog; the tasks queued above keep running in the task list.
        super.okPressed();
    }

    /**
     * Checked, Data masking opens the field tree of each file's sampled schema; the import masks by the rules chosen there.
     * A file that does not parse gets no rules: its error is shown, and the import's validation reports it.
     */
    private void chooseMasking() {
        // Unchecking does nothing: the cached rules stay in the map, and okPressed simply ignores
        // them while the box is unchecked.
        if (masking.getSelection()) {
            entries.forEach(entry -> {
                String title = "Data masking - " + entry.getPath().getFileName();
                try {
                    // If sampling or analysis throws, computeIfAbsent records no mapping, so
                    // checking the box again tries the file again.
                    MaskingDialog.open(getShell(), title, maskingRules.computeIfAbsent(entry.getPath(),
                            file -> new UndoableAction(SchemaAnalyzer.analyze(entry.getCollectionName(), sample(file), true, true, true))));
                } catch (ExportException e) {
                    MessageDialog.openError(getShell(), title, e.getMessage());
                }
            });
        }
    }

    /** the file's first hundred documents, whose fields the masking rules are chosen on */
    private static List<Document2> sample(Path file) {
        // The source is drained to its end below and closed once the loop is done, before the list
        // is returned.
        JsonExportSource source = new JsonExportSource(ExportInputs.fromPath(file), 100);
        List<Document2> documents = new ArrayList<>();
        DocumentCursor cursor = source.createCursor();
        while (cursor.hasNext()) {
            documents.add(cursor.next());
        }
        source.close();
        return documents;
    }

    /** Validates one file as a task: its document count, or the parse error with its place; then, when valid, runs the next job. */
    static Task validate(Path file, Runnable then) {
        // Shared by the task's cancel callback and the validator, and atomic so the set value is
        // seen by the validator wherever it runs.
        AtomicBoolean cancelled = new AtomicBoolean();
        Task task = MainWindow.getInstance().getTaskManager().newTask().title("Validate " + file.getFileName()).type(TaskType.IMPORT)
                .cancellable(true).onCancel(() -> cancelled.set(true)).onFinish(then).create();
        // Reports go through a TaskNotifier to this task; LicenseCard formats the document count.
        ValidationListener listener = new ValidationListener(new LicenseCard(), new TaskNotifier(task), new QueryHandle(null));
        task.run(t -> {
            // A one-element holder, because the catch below lies outside the try block that
            // declares the validator but still needs its error.
            JsonValidator[] running = new JsonValidator[1];
            try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
                // One 65536-character buffer, reused by every read.
                char[] chunk = new char[65536];
                JsonValidator validator = running[0] = new JsonValidator() {
                    private boolean more = true;

                    @Override
                    protected String readNextChunk() {
                        try {
                            int read = reader.read(chunk);
                            // Reader.read returns -1 at end of input, which sets more to false and
                            // hands the validator an empty chunk. An empty file reaches that point
                            // on its first read.
                            more = read > 0;
                            return more ? new String(chunk, 0, read) : "";
                        } catch (IOException e) {
                            // readNextChunk declares no checked exception. The IOException catch
                            // below covers opening and closing the reader, and a read error leaves
                            // as this unchecked exception.
                            throw new UncheckedIOException(e);
                        }
                    }

                    @Override
                    public boolean hasMore() {
                        return more;
                    }
                };
                // Set before validate so that a cancel made while validate is running is seen.
                validator.setCancelFlag(cancelled);
                validator.validate();
                // A cancelled run reports onCancel and no count.
                if (validator.isCancelled()) {
                    listener.onCancel();
                } else {
                    listener.onFinish(new DocumentTreeController(validator.getDocumentCount()));
                }
            } catch (JsonParseException e) {
                // The error the validator holds is reported in place of the thrown exception.
                listener.onError(running[0].getError());
            } catch (IOException e) {
                listener.onError(e);
            }
        });
        return task;
    }

    @Override
    protected boolean isResizable() {
        return true;
    }
}
