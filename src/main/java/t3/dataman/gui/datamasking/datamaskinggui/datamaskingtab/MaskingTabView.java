/*
 * Builds the masking view of one collection and runs its work. The constructor lays out a toolbar,
 * a technique combo and a sash with the field tree above the result view, then starts load. load
 * infers the schema from a sample on a background thread and hands the model to the UI thread. The
 * model's listener wires the new root into the tree controller, fires SWT.Modify and updates the
 * buttons. refresh masks a few documents into a preview, writeTo masks the whole collection into
 * another one as a task, and tree edits go through the CommandHandler.
 */
package t3.dataman.gui.datamasking.datamaskinggui.datamaskingtab;

import java.io.BufferedWriter;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.bson.Document;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.pmw.tinylog.Logger;

import com.mongodb.client.MongoCollection;

import app.utils.docsview.TaskType;
import app.utils.document.Document2;
import t3.dataman.gui.datamasking.datamaskinggui.datamaskingtab.childfield.ChildFieldAction;
import t3.dataman.gui.datamasking.datamaskinggui.datamaskingtab.log.LogExporter;
import t3.utils.ListenerSource;
import t3.utils.SchemaAnalyzer;
import t3.utils.connman.ConnectionInfo;
import t3.utils.conversion.DocumentConverter;
import t3.utils.dataio.task.DataTransferTask;
import t3.utils.doctransfer.OperationType;
import t3.utils.doctransfer.TransferJobs;
import t3.utils.export.FieldNameLabelProvider;
import t3.utils.datasource.MongoSource;
import t3.utils.query.model.FindQuery;
import t3.utils.NamedThread;
import t3.utils.export.output.DocumentBuffer;
import t3.utils.export.output.CollectionExporter;
import t3.utils.swt.SwtUtils;
import t3.utils.tasks.Task;

/**
 * The masking tab's view of one collection: the field tree of its inferred schema with a technique
 * per field and type, the tree's edits, the masked-rows preview of the first documents, the run
 * that writes the masked documents to a target collection, and the session log.
 */
public class MaskingTabView extends Composite implements FieldModelHost, UiRunner, SessionHost, ListenerSource {

    /**
     * Number of documents read to infer the schema.
     */
    static final int SAMPLE_SIZE = 100;
    /**
     * Number of documents masked for the preview.
     */
    static final int PREVIEW_SIZE = 10;

    final ConnectionInfo connection;
    final String database;
    final String collection;
    final MaskableItem model;
    final MaskingSession session = new MaskingSession();
    /**
     * Created in a field initializer, before the constructor body has built any of the buttons it
     * updates.
     */
    final CommandHandler commandHandler = new CommandHandler(this);
    final ChildFieldAction childFieldAction;
    final MaskingTreeComposite treeComposite;
    final Combo techniqueCombo;
    final ResultView resultView;
    private final List<Button> buttons = new ArrayList<>();
    private Button undoButton;
    private Button redoButton;
    private Button removeButton;

    public MaskingTabView(Composite parent, ConnectionInfo connection, String database, String collection) {
        super(parent, SWT.NONE);
        this.connection = connection;
        this.database = database;
        this.collection = collection;
        this.model = new MaskableItem(collection);
        setLayout(new GridLayout(1, false));

        Composite toolbar = new Composite(this, SWT.NONE);
        toolbar.setLayout(new RowLayout());
        Button toggle = button(toolbar, SWT.CHECK, "Masking on", new ToggleMaskingListener(this));
        // Starts checked to match the model, which begins active.
        toggle.setSelection(true);
        childFieldAction = ChildFieldAction.create(this);
        button(toolbar, SWT.PUSH, "Add child field...", SelectionListener.widgetSelectedAdapter(e -> commandHandler.execute(childFieldAction)));
        undoButton = button(toolbar, SWT.PUSH, "Undo", SelectionListener.widgetSelectedAdapter(e -> commandHandler.undo()));
        redoButton = button(toolbar, SWT.PUSH, "Redo", SelectionListener.widgetSelectedAdapter(e -> commandHandler.redo()));
        removeButton = button(toolbar, SWT.PUSH, "Remove masking", SelectionListener.widgetSelectedAdapter(e -> removeMasking()));
        button(toolbar, SWT.PUSH, "Reset", new ResetListener(this));
        button(toolbar, SWT.PUSH, "Reload", new ReloadListener(this));
        button(toolbar, SWT.PUSH, "Preview", new ParentRefreshListener(this));
        button(toolbar, SWT.PUSH, "Write to collection...", SelectionListener.widgetSelectedAdapter(e -> writeToCollection()));
        button(toolbar, SWT.PUSH, "Export log...", SelectionListener.widgetSelectedAdapter(e -> exportLog()));

        Composite techniqueRow = new Composite(this, SWT.NONE);
        techniqueRow.setLayout(new RowLayout());
        new Label(techniqueRow, SWT.NONE).setText("Technique for the selected fields:");
        techniqueCombo = new Combo(techniqueRow, SWT.DROP_DOWN | SWT.READ_ONLY);
        // Techniques are listed in enum order, so a combo index equals the technique's ordinal,
        // which navigate relies on.
        for (MaskingTechnique technique : MaskingTechnique.values()) {
            techniqueCombo.add(technique.getDescription());
        }
        techniqueCombo.addSelectionListener(new TechniqueComboListener(this));

        SashForm sash = new SashForm(this, SWT.VERTICAL);
        sash.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        treeComposite = new MaskingTreeComposite(sash, this);
        treeComposite.getTreeViewer().getTree().addSelectionListener(new NavigateListener(this));
        resultView = new ResultView(sash);

        // The root's listener is pointed at the tree controller before the tree gets the new root,
        // so edits of the new model reach it; SWT.Modify then tells this view's listeners, such as
        // the tab's table, that the model changed.
        model.setListener(item -> {
            if (item.getAction() != null) {
                item.getAction().fieldNode.setListener(treeComposite.getController());
            }
            treeComposite.setRoot(item.getAction());
            notifyListeners(SWT.Modify, new org.eclipse.swt.widgets.Event());
            updateButtons();
        });
        // load finishes later, so at first the buttons reflect a view without a model.
        updateButtons();
        load();
    }

    private Button button(Composite parent, int style, String text, SelectionListener listener) {
        Button button = new Button(parent, style);
        button.setText(text);
        button.addSelectionListener(listener);
        buttons.add(button);
        return button;
    }

    MongoCollection<Document> mongoCollection(String name) {
        return connection.getDatabase(database).getCollection(name);
    }

    /**
     * Infers the schema from the first documents, then shows the preview.
     */
    void load() {
        resultView.setBusy(true);
        // Fetching and analysis run off the UI thread; only setting the model and starting the
        // preview go back to it.
        inBackground(() -> {
            List<Document2> sample = fetch(SAMPLE_SIZE);
            UndoableAction action = new UndoableAction(SchemaAnalyzer.analyze(collection, sample, true, true, true));
            SwtUtils.runOnUiThread(() -> {
                // The tab may have been closed while loading, so a disposed view is left alone.
                if (!isDisposed()) {
                    model.setFieldSchema(action);
                    refresh();
                }
            });
        }, error -> resultView.setErrorMessage(error.getMessage()));
    }

    List<Document2> fetch(int limit) {
        List<Document2> documents = new ArrayList<>();
        // find() without a filter returns the first documents in the collection's natural order,
        // each converted to a Document2.
        mongoCollection(collection).find().limit(limit).forEach(d -> documents.add(DocumentConverter.fromDocument(d)));
        return documents;
    }

    /**
     * Shows the first documents with the rules applied (as they are while masking is off).
     */
    public void refresh() {
        if (model.getAction() == null) {
            return;
        }
        resultView.setBusy(true);
        DocumentBuffer rows = new DocumentBuffer();
        MaskedRowsCallback callback = new MaskedRowsCallback(this, rows);
        // With masking off, the factory gets no fields, so the preview shows the documents
        // unmasked.
        List<FieldNode> rules = model.isActive() ? model.getAction().getRules() : List.of();
        // A null log makes the factory create a fresh LogPair, so preview runs add nothing to the
        // session's logs.
        DataTransferTask preview = new DataTransferTask(source(PREVIEW_SIZE), MaskingListenerFactory.create(rows, rules, null).configure().build(), callback);
        // The preview runs on its own thread so the UI is not blocked; its rows go to the buffer
        // that the callback was given.
        new NamedThread(preview::run, "Data masking preview").start();
    }

    private MongoSource source(int limit) {
        FindQuery query = FindQuery.forConnection(connection, database, collection);
        // A limit of 0 or less reads the whole collection, as writeTo does with source(0).
        return new MongoSource(connection, limit > 0 ? query.withLimit(limit) : query, true, false);
    }

    void navigate() {
        UndoableAction action = model.getAction();
        if (action == null) {
            return;
        }
        List<FieldNode> selected = treeComposite.getSelectedFields();
        action.setCurrentFields(selected);
        FieldNode single = treeComposite.getSingleSelection();
        // With exactly one field selected, the combo shows the technique of its first rule in
        // FieldType order; otherwise it is cleared.
        if (single != null && !single.getRules().isEmpty()) {
            techniqueCombo.select(single.getRules().get(0).getTechnique().ordinal());
        } else {
            techniqueCombo.deselectAll();
        }
    }

    void updateButtons() {
        // Returns early while the buttons are not yet built or are already disposed.
        if (undoButton == null || undoButton.isDisposed()) {
            return;
        }
        undoButton.setEnabled(commandHandler.canUndo());
        redoButton.setEnabled(commandHandler.canRedo());
        // The null check covers calls made before treeComposite is assigned.
        removeButton.setEnabled(treeComposite != null && treeComposite.canPerform(PreconditionType.REMOVE_MASKING));
        techniqueCombo.setEnabled(treeComposite != null && treeComposite.canPerform(PreconditionType.EDIT_MASKING));
    }

    private void removeMasking() {
        List<FieldNode> selected = treeComposite.getSelectedFields();
        // Each field notifies its listener; this path bypasses the CommandHandler, so the removal
        // cannot be undone.
        selected.forEach(FieldNode::clearRules);
        session.getLogPair().getSecondaryLog().logPlain("Removed masking of " + selected.size() + " field(s)");
    }

    /**
     * Asks for the target collection, then masks every document of the collection into it.
     */
    private void writeToCollection() {
        if (model.getAction() == null) {
            return;
        }
        InputDialog dialog = new InputDialog(getShell(), "Write masked documents", "Target collection in database '" + database + "':",
                collection + "_masked", name -> name.isBlank() || name.trim().equals(collection) ? "Enter another collection's name" : null);
        if (dialog.open() != Window.OK) {
            return;
        }
        // Trimmed again because the validator only checks the trimmed value and does not change
        // the input.
        writeTo(dialog.getValue().trim());
    }

    /**
     * Masks every document of the collection into the target collection, as a task of the task list.
     */
    Task writeTo(String target) {
        // Expects a model, which writeToCollection checks first; rules are read at call time, and
        // with masking off the documents are copied unmasked.
        List<FieldNode> rules = model.isActive() ? model.getAction().getRules() : List.of();
        MaskingListener listener = MaskingListenerFactory.create(new CollectionExporter(connection, database, target, FieldNameLabelProvider.INSERT),
                rules, session.getLogPair()).configure().build();
        return TransferJobs.run("Data masking " + database + "." + collection + " to " + target, TaskType.EXPORT, OperationType.EXPORT,
                new DataTransferTask(source(0), listener));
    }

    /**
     * Writes the session's logs (masking runs, then edits) to a file and clears them.
     */
    private void exportLog() {
        FileDialog dialog = new FileDialog(getShell(), SWT.SAVE);
        dialog.setFileName(collection + "-masking.log");
        String path = dialog.open();
        // A null path means the dialog was cancelled.
        if (path == null) {
            return;
        }
        // try-with-resources closes the file even when writing fails, and any exception is shown
        // in an error dialog.
        try (BufferedWriter writer = Files.newBufferedWriter(Paths.get(path))) {
            LogExporter.export(session.getLogPair().getPrimaryLog(), writer, false);
            LogExporter.export(session.getLogPair().getSecondaryLog(), writer, true);
        } catch (Exception e) {
            MessageDialog.openError(getShell(), "Export log", e.getMessage());
        }
    }

    private void inBackground(Runnable work, Consumer<Exception> onError) {
        Thread thread = new Thread(() -> {
            try {
                work.run();
            } catch (Exception e) {
                Logger.warn(e, "Data masking of " + database + "." + collection);
                // The error handler runs on the UI thread, and only while the view still exists.
                SwtUtils.runOnUiThread(() -> {
                    if (!isDisposed()) {
                        onError.accept(e);
                    }
                });
            }
        }, "Data masking");
        // As a daemon thread it does not keep the application running on exit.
        thread.setDaemon(true);
        thread.start();
    }

    @Override
    public MaskingTreeComposite getMaskingComposite() {
        return treeComposite;
    }

    @Override
    public MaskingSession getMaskingSession() {
        return session;
    }

    /**
     * Runs on the UI thread and returns when done.
     */
    @Override
    public void run(Runnable runnable) {
        // On the UI thread the work runs at once; from any other thread, syncExec blocks the
        // caller until the UI thread has run it.
        if (Display.getCurrent() != null) {
            runnable.run();
        } else {
            getDisplay().syncExec(runnable);
        }
    }
}
