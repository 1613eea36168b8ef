/*
 * Runs the merge query on a background thread and shows up to five resulting documents as JSON
 * text. The page first shows a scanning label in a stack layout. runPreview builds a MergeRunner
 * from the shared WizardState, reads the cursor off the UI thread, then puts the editor on top and
 * refreshes the wizard buttons on the UI thread. Because that last step uses widgets made in
 * createPageContent, the content must exist before a result arrives. Completion depends only on a
 * preview having been produced, and cancelling the wizard raises a flag the reading loop checks
 * before each document.
 */
package t3.dataman.gui.reschema.merge;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import t3.dataman.gui.reschema.DocumentFilter;
import t3.dataman.gui.reschema.MergeRunner;
import t3.utils.NamedThread;
import t3.utils.connman.ConnectionInfo;
import app.utils.document.Document2;
import t3.utils.editor.SourceLanguage;
import t3.utils.text.editor.SourceEditor;
import t3.utils.dataio.IdFormatter;
import t3.utils.datasource.DocumentCursor;
import t3.utils.gui.icons.IconLoader;
import t3.utils.gui.icons.IconName;
import t3.utils.gui.wizard.BasePage;
import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.LayoutBuilder;
import t3.utils.swt.UiThread;

public class MergePreviewPage extends BasePage
{
    private WizardState state;

    private Composite   previewHost;
    private SourceEditor  previewText;
    /**
     * Set by the worker after it has read its documents; this class does not clear it again.
     */
    private boolean     previewReady = false;

    /**
     * Raised by performCancel and read by the worker, which lowers it again when it stops early.
     */
    private boolean cancelRequested = false;
    /**
     * Switches previewHost between the scanning label and the editor through topControl.
     */
    private StackLayout previewLayout;

    protected MergePreviewPage(WizardState state)
    {
        super("previewPage");
        setTitle("Merge preview");
        setDescription("Preview of the merged documents");
        this.state = state;
    }

    @Override
    protected void createPageContent(Composite parent)
    {
        getShell().setLayout(LayoutBuilder.create().margins(0, 0).build());
        parent.setLayout(LayoutBuilder.create().margins(0, 0).build());
        setHeader(parent, getTitle(), getDescription());

        previewHost = new Composite(parent, SWT.NONE);
        previewLayout = new StackLayout();
        previewHost.setLayout(previewLayout);
        previewHost.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.FILL).grab(true, true).build());

        Composite scanningLabel = new Composite(previewHost, SWT.NONE);
        scanningLabel.setLayout(LayoutBuilder.create().columns(1).padding(0,0,0,0).margins(0,0).build());
        scanningLabel.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.FILL).build());

        Label lab = new Label(scanningLabel, SWT.NONE);
        lab.setImage(IconLoader.load(IconName.Info));
        lab.setLayoutData(GridDataBuilder.create().align(SWT.CENTER, SWT.BOTTOM).grab(true, true).build());

        lab = new Label(scanningLabel, SWT.NONE);
        lab.setText("Scanning documents, please wait.");
        lab.setLayoutData(GridDataBuilder.create().align(SWT.CENTER, SWT.TOP).grab(true, true).build());

        // The JSON editor shares previewHost with the scanning label, and previewLayout decides
        // which of the two is visible.
        previewText = new SourceEditor(previewHost, SWT.NONE, SourceLanguage.JAVA_JSON, 1025);
        previewText.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.FILL).grab(true, true).build());
        previewText.setLayout(LayoutBuilder.create().margins(10, 0).build());
        previewText.getTextWidget().setLayoutData(GridDataBuilder.fill().grab(true, true).build());

        // The scanning label shows until a preview arrives. layout must run for a change of
        // topControl to appear.
        previewLayout.topControl = scanningLabel;
        previewHost.layout();
    }

    /**
     * Run the preview calculation.
     */
    public void runPreview()
    {
        ConnectionInfo con = state.getSourceConnection();
        MergeRunner adder;
        // When the current source selection is itself a MergeRunner, a runner is rebuilt from its
        // map form and given the current lookup stage. Otherwise a new runner is built from the
        // connection's database name, the source database and collection, and the lookup stage.
        if (state.getSourceSelection() instanceof MergeRunner) {
            adder = (MergeRunner)MergeRunner.fromMap(state.getSourceSelection().toMap());
            adder.setLookup(state.getLookupStage().toDocument());
        } else {
            adder = new MergeRunner(con.getDatabaseName(), state.getSourceDatabaseName(), state.getSourceCollectionName(), state.getLookupStage().toDocument());
        }
        // Lowered before starting, so a cancel left over from an earlier run does not stop this
        // one at once.
        cancelRequested = false;
        // Filter and limit are read on the calling thread before the worker starts, so option
        // edits made afterwards do not affect this run.
        DocumentFilter filter = state.getOptions().getFilter();
        int limit = state.getOptions().getLimit();

        Runnable runnable = () -> {
            DocumentCursor cursor = adder.query(con, filter, limit).openCursor();
            final List<String> previewArray = new ArrayList<>();
            // Reading stops at five documents or when the cursor runs out. An empty result still
            // marks the preview ready, with empty text.
            while (cursor.hasNext() && previewArray.size() < 5) {
                // A cancel returns without setting previewReady or touching the UI, so the page
                // stays incomplete.
                if (cancelRequested) {
                    cancelRequested = false;
                    return;
                }
                Document2 doc = cursor.next();
                IdFormatter formatter = new IdFormatter();
                String previewEntry = formatter.getConverter().convert(doc).text;
                previewArray.add(previewEntry);
            }
            previewReady = true;
            // SWT widgets may only be touched on the UI thread, so the result is handed over with
            // runLater.
            UiThread.runLater(()->{
                // The wizard may have closed while the query ran, and a disposed host leaves
                // nothing to update.
                if (UiThread.isDisposed(previewHost)) {
                    return;
                }
                // Entries are joined with a comma and a line break. For example, documents A and B
                // give A, a comma, a line break, then B.
                previewText.setText(String.join(",\n", previewArray));
                previewLayout.topControl = previewText;
                previewHost.layout();
                // updateButtons makes the container call isPageComplete again, which now returns
                // true.
                getWizard().getContainer().updateButtons();
            });
        };
        // The named thread keeps cursor work off the UI thread.
        new NamedThread(runnable, "ReschemaTab::mergePreview").start();
    }

    @Override
    public boolean isPageComplete()
    {
        // Completion ignores the base page's own check and whether this page is current.
        return previewReady;
    }

    @Override
    public boolean performCancel()
    {
        // The flag is raised before delegating, so a running preview stops at its next document.
        cancelRequested = true;
        return super.performCancel();
    }
}
