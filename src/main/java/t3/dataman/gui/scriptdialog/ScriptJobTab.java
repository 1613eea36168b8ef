/*
 * Edits a ScriptJob: the constructor loads it from the data folder, lists its units in a table and
 * shows the selected unit's script in a SourceEditor below it. Selecting a row calls showScript,
 * which makes that unit current, and edits in the editor are written straight back into the
 * current unit, so Save only has to serialise the job held in memory. Add, Remove and an export
 * change the units and then call refresh, which rebuilds the rows and reselects a unit.
 */
package t3.dataman.gui.scriptdialog;

import com.thoughtworks.xstream.XStream;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CellLabelProvider;
import org.eclipse.jface.viewers.ColumnViewerToolTipSupport;
import org.eclipse.jface.viewers.DelegatingStyledCellLabelProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.pmw.tinylog.Logger;

import t3.dataman.gui.scriptdialog.labels.UnitIndexLabelProvider;
import t3.dataman.gui.scriptdialog.labels.UnitStyledLabelProvider;
import t3.dataman.gui.scriptdialog.labels.UnitTextLabelProvider;
import t3.dataman.gui.scriptmodel.ScriptJob;
import t3.dataman.gui.scriptmodel.ScriptTarget;
import t3.dataman.gui.scriptmodel.ScriptUnit;
import t3.dataman.gui.scriptmodel.ScriptUnitItem;
import t3.utils.AppPaths;
import t3.utils.XStreamFactory;
import t3.utils.export.ExportContainer;
import t3.utils.export.source.ExportSource;
import t3.utils.aggregate.fields.CompletionAssist;
import t3.utils.connman.ConnectionManager;
import t3.utils.text.editor.SourceEditor;
import t3.utils.widgets.tabs.BaseTab;

/**
 * The script job (Tools > Script job): its units with their source and target, the selected unit's script
 * in an editor, and Add, Remove, Export and Save. The job is kept in the data folder (scriptJob.xml).
 */
public class ScriptJobTab extends BaseTab {
    /**
     * Resolved against AppPaths both when the tab loads the job and when Save writes it, so both
     * use the same file.
     */
    static final String FILE_NAME = "scriptJob.xml";

    private final ScriptJob job;
    private final TableViewer units;
    private final SourceEditor editor;
    /**
     * The unit whose script the editor shows; it is null when no row is selected, and the editor
     * is then read-only.
     */
    private ScriptUnit current;

    public ScriptJobTab(Composite parent) {
        super(parent, SWT.NONE);
        job = load(AppPaths.resolve(FILE_NAME));
        setLayout(new GridLayout(1, false));
        SashForm sash = new SashForm(this, SWT.VERTICAL);
        sash.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

        // SINGLE selection, so the selection listener only has to read the first element.
        units = new TableViewer(sash, SWT.BORDER | SWT.SINGLE | SWT.FULL_SELECTION);
        units.getTable().setHeaderVisible(true);
        units.setContentProvider(ArrayContentProvider.getInstance());
        addColumn("#", 40, new UnitIndexLabelProvider());
        addColumn("Source", 260, new DelegatingStyledCellLabelProvider(new UnitStyledLabelProvider()));
        addColumn("Target", 360, new UnitTextLabelProvider());
        ColumnViewerToolTipSupport.enableFor(units);
        // Every selection change goes through showScript, including the ones that refresh causes;
        // an empty selection gives null and clears the editor.
        units.addSelectionChangedListener(event -> {
            ScriptUnitItem item = (ScriptUnitItem) event.getStructuredSelection().getFirstElement();
            showScript(item == null ? null : item.getUnit());
        });

        editor = new SourceEditor(sash, SWT.BORDER);
        editor.getDocument().addDocumentListener(new org.eclipse.jface.text.IDocumentListener() {
            @Override
            public void documentAboutToBeChanged(org.eclipse.jface.text.DocumentEvent event) {
            }

            @Override
            public void documentChanged(org.eclipse.jface.text.DocumentEvent event) {
                // Only a current unit receives the text; showScript clears current while it loads
                // text, so loading a script does not count as an edit.
                if (current != null) {
                    current.setScript(editor.getText());
                }
            }
        });
        // Read-only until a unit is selected.
        editor.setEditable(false);
        // Completion looks up the connection by the current unit's connection id and uses its
        // source's level-1 name. The first supplier gives null when no unit is current or there is
        // no ConnectionManager, and the second gives null when no unit is current or the unit has
        // no source.
        CompletionAssist.installShell(editor.getTextWidget(), () -> current == null || ConnectionManager.getInstance() == null ? null
                : ConnectionManager.getInstance().find(current.getConnectionId(), false), () -> current == null || !current.hasSource() ? null : current.getSource().getLevel1Name());
        // The table gets one third of the height and the editor two thirds.
        sash.setWeights(1, 2);

        Composite buttons = new Composite(this, SWT.NONE);
        buttons.setLayout(new GridLayout(4, true));
        button(buttons, "&Add...", this::addUnit);
        button(buttons, "&Remove", this::removeUnit);
        button(buttons, "E&xport...", this::exportUnit);
        button(buttons, "&Save", this::save);

        // Units read from the file need the same export listener that addUnit attaches to new
        // ones.
        for (ScriptUnit unit : (List<ScriptUnit>) job.getUnits()) {
            listen(unit);
        }
        // Starts with no selection, which leaves the editor empty and read-only.
        refresh(null);
    }

    @Override
    public String getTitle() {
        return "Script job";
    }

    private void addColumn(String title, int width, CellLabelProvider labels) {
        TableViewerColumn column = new TableViewerColumn(units, SWT.NONE);
        column.getColumn().setText(title);
        column.getColumn().setWidth(width);
        column.setLabelProvider(labels);
    }

    private static void button(Composite parent, String text, Runnable action) {
        Button button = new Button(parent, SWT.PUSH);
        button.setText(text);
        button.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        button.addListener(SWT.Selection, event -> action.run());
    }

    /**
     * The job saved in the file, or a new one when there is none or it cannot be read. A target folder that
     * no longer exists is marked invalid.
     */
    static ScriptJob load(Path file) {
        // A missing file is not an error; it goes straight to a new job.
        if (Files.exists(file)) {
            try (InputStream in = Files.newInputStream(file)) {
                // The file holds the map that save writes from job.toMap(), and the job is rebuilt
                // from that map.
                ScriptJob job = new ScriptJob((Map) XStreamFactory.createXStream().fromXML(in));
                for (ScriptUnit unit : (List<ScriptUnit>) job.getUnits()) {
                    ScriptTarget target = unit.getTarget();
                    // The target's text is taken as a folder path; when the folder is gone, the
                    // text is kept in invalidPath so it can still be shown.
                    if (!Files.isDirectory(Path.of(target.describe()))) {
                        target.setPathValid(false);
                        target.setInvalidPath(target.describe());
                    }
                }
                return job;
            } catch (IOException | RuntimeException e) {
                Logger.error(e, "The script job could not be read from {}", file);
            }
        }
        // A new job gets a fresh random UUID.
        return new ScriptJob(UUID.randomUUID());
    }

    static void save(ScriptJob job, Path file) throws IOException {
        XStream xstream = XStreamFactory.createXStream();
        // Creates the data folder on the first save; newOutputStream then replaces the file's
        // whole content.
        Files.createDirectories(file.getParent());
        try (OutputStream out = Files.newOutputStream(file)) {
            xstream.toXML(job.toMap(), out);
        }
    }

    /** Asks for a connection or database and adds a unit for it, with an empty script. */
    public void addUnit() {
        // If a unit is selected, the dialog starts at that unit's source.
        ScriptSourceDialog dialog = new ScriptSourceDialog(getShell(), current == null ? null : current.getSource());
        // Cancel, or OK without a selection, adds nothing.
        if (dialog.open() != Window.OK || dialog.getSelectedItem() == null) {
            return;
        }
        ScriptUnit unit = newUnit(dialog.getSelectedItem());
        job.getUnits().add(unit);
        listen(unit);
        // Selecting the new unit makes it current and editable.
        refresh(unit);
    }

    ScriptUnit newUnit(ExportSource source) {
        ScriptUnit unit = ScriptUnit.create(null, source);
        unit.setScript("");
        // Numbered before it is added: with two units, the new one gets 3, which matches its row
        // after the add.
        unit.setUnitNumber(job.getUnits().size() + 1);
        // New units write into the scripts folder under the data folder until an export changes
        // their target.
        unit.setTarget(new ScriptTarget(ExportContainer.folder(AppPaths.resolve("scripts").toString())));
        return unit;
    }

    /** After an export the unit's target is the folder it went to. */
    private void listen(ScriptUnit unit) {
        unit.addListener((Consumer<String>) path -> {
            // The listener receives the path of the written file, and its parent becomes the
            // target; for example, a script exported to /x/out/a.js gives the folder /x/out.
            // refresh(unit) keeps that unit selected.
            unit.setTarget(new ScriptTarget(ExportContainer.folder(Path.of(path).getParent().toString())));
            refresh(unit);
        });
    }

    public void removeUnit() {
        if (current != null) {
            job.getUnits().remove(current);
            // Renumbers the units 1..n in list order; for example, removing the second of three
            // units turns the third into 2.
            int number = 1;
            for (ScriptUnit unit : (List<ScriptUnit>) job.getUnits()) {
                unit.setUnitNumber(number++);
            }
            // Nothing is selected afterwards, so the editor is emptied.
            refresh(null);
        }
    }

    /** Writes the selected unit's script into a folder that the user picks. */
    public void exportUnit() {
        if (current == null) {
            return;
        }
        DirectoryDialog dialog = new DirectoryDialog(getShell(), SWT.SAVE);
        dialog.setText("Export script");
        // The dialog opens at the unit's current target folder.
        dialog.setFilterPath(current.getTarget().describe());
        String folder = dialog.open();
        if (folder != null) {
            exportTo(Path.of(folder));
        }
    }

    /**
     * Writes the current unit's script into folder and returns what current.export returns. A
     * runtime failure is shown in an error dialog and gives null. A unit must be current when this
     * is called.
     */
    public Path exportTo(Path folder) {
        try {
            return current.export(folder);
        } catch (RuntimeException e) {
            MessageDialog.openError(getShell(), "Export script", "The script could not be written: " + e.getMessage());
            return null;
        }
    }

    /**
     * Writes the whole job, with every unit's script as it stands in memory; a failure is reported
     * in a dialog and leaves the file as it was.
     */
    public void save() {
        try {
            save(job, AppPaths.resolve(FILE_NAME));
        } catch (IOException e) {
            MessageDialog.openError(getShell(), "Save script job", "The job could not be saved: " + e.getMessage());
        }
    }

    /**
     * Rebuilds the table rows from the job's units and selects the row of select, compared by
     * identity; null, or a unit not in the job, leaves nothing selected.
     */
    private void refresh(ScriptUnit select) {
        List<ScriptUnitItem> items = new ArrayList<>();
        ScriptUnitItem selected = null;
        for (ScriptUnit unit : (List<ScriptUnit>) job.getUnits()) {
            // Row numbers are 1-based positions in the list.
            ScriptUnitItem item = new ScriptUnitItem(items.size() + 1, unit);
            items.add(item);
            if (unit == select) {
                selected = item;
            }
        }
        units.setInput(items);
        // The true argument scrolls the selected row into view; the new selection reaches the
        // listener, which calls showScript.
        units.setSelection(selected == null ? StructuredSelection.EMPTY : new StructuredSelection(selected), true);
        // With no row selected, the editor is cleared here directly.
        if (selected == null) {
            showScript(null);
        }
    }

    private void showScript(ScriptUnit unit) {
        // current is cleared first so the document listener ignores the setText below and does not
        // copy the new text into the unit shown before.
        current = null;
        editor.setText(unit == null ? "" : unit.getScript());
        // Editable only while a unit is shown.
        editor.setEditable(unit != null);
        current = unit;
    }

    public ScriptJob getJob() {
        return job;
    }

    public TableViewer getUnitsViewer() {
        return units;
    }

    public org.eclipse.swt.widgets.Table getUnitsTable() {
        return units.getTable();
    }

    public SourceEditor getEditor() {
        return editor;
    }
}
