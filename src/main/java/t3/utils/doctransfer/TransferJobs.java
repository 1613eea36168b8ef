/*
 * Adds four actions to the context menu of a selected collection; each one asks for its files and
 * options in dialogs, then builds a DataTransferTask. run turns any such transfer into a
 * cancellable task of the task list: it gates the transfer, mutes its listener on cancel and opens
 * the gate only after the task has been started. JSON imports go through JsonImportDialog, which
 * calls run once a file has validated; CSV import and spreadsheet export call run directly.
 */
package t3.utils.doctransfer;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bson.Document;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;

import app.utils.docsview.QueryHandle;
import app.utils.docsview.TaskType;
import t3.dataman.gui.MainWindow;
import t3.utils.dataio.task.CancellableTransferListener;
import t3.utils.dataio.task.DataTransferTask;
import t3.utils.dataio.task.PausableTask;
import t3.utils.datasource.CsvSource;
import t3.utils.datasource.MongoSource;
import t3.utils.export.ExportInputs;
import t3.utils.export.FieldNameLabelProvider;
import t3.utils.export.columns.ExportColumn;
import t3.utils.export.formatoptions.CsvOptions;
import t3.utils.export.formatoptions.ExcelOptions;
import t3.utils.export.output.CollectionExporter;
import t3.utils.export.output.ExcelExporter;
import t3.utils.query.model.FindQuery;
import t3.utils.tasks.Task;
import t3.utils.tree.CollectionItem;

/**
 * Starts the transfer jobs of a collection from the navigator's context menu (Copy collection...,
 * Import JSON..., Import CSV..., Export to Excel...); each runs as a task of the task list.
 */
public final class TransferJobs {

    /**
     * Only static members; no instances.
     */
    private TransferJobs() {
    }

    /** Navigator context-menu contributor: the transfer items for a selected collection. */
    public static void contribute(IMenuManager menu, Object selected) {
        // Any selection other than a collection adds no items.
        if (!(selected instanceof CollectionItem)) {
            return;
        }
        CollectionItem item = (CollectionItem) selected;
        Shell shell = MainWindow.getShell();
        menu.add(action("Copy collection...", () -> CopyCollectionDialog.open(shell, item)));
        menu.add(action("Import JSON...", () -> importJson(shell, item)));
        menu.add(action("Import CSV...", () -> importCsv(shell, item)));
        menu.add(action("Export to Excel...", () -> exportExcel(shell, item)));
    }

    /**
     * Wraps a Runnable as a JFace Action, so the menu calls it when the item is chosen.
     */
    private static Action action(String text, Runnable run) {
        return new Action(text) {
            @Override
            public void run() {
                run.run();
            }
        };
    }

    public static void importJson(Shell shell, CollectionItem item) {
        FileDialog dialog = new FileDialog(shell, SWT.OPEN | SWT.MULTI);
        dialog.setFilterExtensions(new String[] {"*.json", "*.*"});
        // open returns null when the user cancels, so nothing is imported.
        if (dialog.open() == null) {
            return;
        }
        List<Path> files = new ArrayList<>();
        for (String name : dialog.getFileNames()) {
            // getFileNames gives bare names, so each one is joined to the directory in
            // getFilterPath to make a full path.
            files.add(Paths.get(dialog.getFilterPath(), name));
        }
        JsonImportDialog.open(shell, item, files);
    }

    /**
     * Asks in order for the file, the delimiter and whether there is a header line; cancelling
     * either of the first two stops. The header question cannot be cancelled, so answering no
     * means the file has no header line.
     */
    static void importCsv(Shell shell, CollectionItem item) {
        FileDialog dialog = new FileDialog(shell, SWT.OPEN);
        dialog.setFilterExtensions(new String[] {"*.csv", "*.*"});
        String file = dialog.open();
        if (file == null) {
            return;
        }
        org.eclipse.jface.dialogs.InputDialog delimiter = new org.eclipse.jface.dialogs.InputDialog(shell, "Import CSV", "Field delimiter:", ",",
                text -> text.length() == 1 || text.equals("\\t") ? null : "One character, or \\t for a tab");
        if (delimiter.open() != org.eclipse.jface.window.Window.OK) {
            return;
        }
        CsvOptions options = new CsvOptions();
        options.setDelimiter(delimiter.getValue().equals("\\t") ? '\t' : delimiter.getValue().charAt(0));
        options.setHeader(MessageDialog.openQuestion(shell, "Import CSV", "Does the first line name the fields?"));
        // An IOException from building the source is shown in a dialog, and no task is started.
        try {
            CsvSource source = new CsvSource(ExportInputs.fromPath(Paths.get(file)), options);
            run("Import " + Paths.get(file).getFileName() + " into " + item.getDatabaseName() + "." + item.getName(), TaskType.IMPORT, OperationType.IMPORT,
                    new DataTransferTask(source, new CollectionExporter(item.getConnection(), item.getDatabaseName(), item.getName(), FieldNameLabelProvider.INSERT)));
        } catch (java.io.IOException e) {
            MessageDialog.openError(shell, "Import CSV", e.getMessage());
        }
    }

    /**
     * The file extension chooses the format after lowercasing: "data.XLS" gives XLS, while
     * "data.xlsx" or any other name gives XLSX.
     */
    static void exportExcel(Shell shell, CollectionItem item) {
        FileDialog dialog = new FileDialog(shell, SWT.SAVE);
        dialog.setFilterExtensions(new String[] {"*.xlsx", "*.xls"});
        dialog.setFileName(item.getName() + ".xlsx");
        // The save dialog asks before it replaces an existing file.
        dialog.setOverwrite(true);
        String file = dialog.open();
        if (file == null) {
            return;
        }
        ExcelOptions options = new ExcelOptions();
        options.setFormat(file.toLowerCase().endsWith(".xls") ? ExcelOptions.ExcelFormat.XLS : ExcelOptions.ExcelFormat.XLSX);
        // The columns are sampled from the collection while the menu action runs, before the task
        // starts.
        options.setColumns(fieldPaths(item));
        FindQuery query = FindQuery.forConnection(item.getConnection(), item.getDatabaseName(), item.getName());
        run("Export " + item.getDatabaseName() + "." + item.getName() + " to " + Paths.get(file).getFileName(), TaskType.EXPORT, OperationType.EXPORT,
                new DataTransferTask(new MongoSource(item.getConnection(), query, true, false), new ExcelExporter(Paths.get(file), options)));
    }

    /** one column per field path of the collection's first thousand documents, in the order first seen */
    static List<ExportColumn> fieldPaths(CollectionItem item) {
        Set<String> paths = new LinkedHashSet<>();
        for (Document document : item.getConnection().getDatabase(item.getDatabaseName()).getCollection(item.getName()).find().limit(1000)) {
            collectPaths("", document, paths);
        }
        List<ExportColumn> columns = new ArrayList<>();
        paths.forEach(path -> columns.add(new ExportColumn(path)));
        return columns;
    }

    /**
     * Nested documents are flattened into dotted paths; arrays and all other values count as
     * leaves. An empty nested document adds no path at all.
     */
    private static void collectPaths(String prefix, Document document, Set<String> paths) {
        for (Map.Entry<String, Object> entry : document.entrySet()) {
            if (entry.getValue() instanceof Document) {
                collectPaths(prefix + entry.getKey() + ".", (Document) entry.getValue(), paths);
            } else {
                paths.add(prefix + entry.getKey());
            }
        }
    }

    /**
     * Runs the transfer as a task: the task shows its messages and progress, its cancel cancels the
     * transfer and mutes its listener, and the transfer waits at its gate until the task is listed.
     */
    public static Task run(String title, TaskType type, OperationType operation, DataTransferTask transfer) {
        // The gate wraps the transfer; the task runs the gate and not the transfer itself.
        PausableTask gate = new PausableTask(transfer, new QueryHandle(null));
        // A holder, because the cancel callback is written before the listener exists; it is
        // filled below, before the task runs.
        CancellableTransferListener[] muted = new CancellableTransferListener[1];
        Task task = MainWindow.getInstance().getTaskManager().newTask().title(title).type(type).cancellable(true)
                .onCancel(() -> {
                    // Muting comes first, so the listener stops reporting before the gate cancels
                    // the transfer.
                    muted[0].cancel();
                    gate.cancel();
                }).create();
        muted[0] = new CancellableTransferListener(new DelegatingListener(
                new ProgressNotifier(new LicenseCard(), new TaskNotifier(task), gate.getTracker(), operation, true, "")) {
            @Override
            public void onProgress(long processed, long total) {
                // The transfer's counts become the task's own progress.
                task.reportProgress(processed, total);
            }
        });
        // Set before the task runs, so the first event of the transfer reaches the listener.
        transfer.setListener(muted[0]);
        task.run(t -> gate.run());
        // The gate opens only here, after task.run has been called, so the transfer cannot start
        // before that call.
        gate.openGate();
        return task;
    }
}
