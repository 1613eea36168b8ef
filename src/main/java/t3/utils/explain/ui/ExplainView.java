package t3.utils.explain.ui;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import t3.dataman.gui.MainWindow;
import t3.utils.AccessChecker;
import t3.utils.Feature;
import app.utils.docsview.DocumentUpdateController;
import app.utils.docsview.QueryHandle;
import t3.utils.plan.QueryPlan;
import t3.utils.plan.Verbosity;
import t3.utils.gui.dialogs.ErrorDialog;
import t3.utils.gui.preferences.LicenseIcons;
import t3.utils.gui.icons.IconLoader;
import t3.utils.gui.icons.IconName;
import t3.utils.query.model.Namespace;
import t3.utils.query.QuietNamespace;
import t3.utils.telemetry.UpdateStatistics;
import t3.utils.swt.ControlFactories;
import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.LayoutBuilder;
import t3.utils.widgets.MessagingScrolledComposite;
import t3.utils.swt.UiThread;

/**
 * Explain diagram for one tab. Controls are built lazily on the first setDocument or explain call,
 * and the view must sit inside a CTabFolder.
 */
public class ExplainView extends Composite {
    /**
     * black box for computing query "explain" results
     */
    private final DocumentUpdateController explainer;

    /**
     * most recently set plan on this view
     */
    Namespace plan = null;

    /**
     * the currently pending request, if any.
     */
    private QueryHandle pendingRequest = null;

    /**
     * currently set document
     */
    private QueryPlan currentDocument = null;

    /**
     * document viewer control
     */
    private PlanViewer documentView = null;

    /**
     * tool bar for the view
     */
    private ToolBar toolBar;

    /**
     * "full explain" button
     */
    private ToolItem fullExplainItem;

    /**
     * JSON view button
     */
    private ToolItem jsonItem;

    /**
     * composite holding the diagram
     */
    private Composite diagramArea = null;

    /**
     * which multi-tab does this belong to (SQL/Aggregate/Results)
     */
    private TabType tabType;

    /**
     * header column
     */
    private Composite headerComposite;

    /**
     * information icon (i) for query planner messages
     */
    private Label infoIcon;

    /**
     * information text for query planner messages
     */
    private Label infoText;

    /**
     * content composite where the diagram is held
     */
    private Composite contentComposite;

    /**
     * true iff showing query planner notice
     */
    private boolean queryPlannerNotice = false;

    /**
     * @param parent the parent composite
     * @param tabType the kind of tab this view is placed on
     */
    public ExplainView(Composite parent, TabType tabType) {
        super(parent, SWT.NONE);

        // The controller comes from the main window context, so that context must exist before any
        // view is constructed.
        this.explainer = MainWindow.getInstance().getContext().getDocumentUpdateController();

        // Throws IllegalArgumentException when no CTabFolder ancestor exists, so the constructor
        // fails for views placed outside a tab folder.
        registerTabListener();

        this.setupLayout();
        // Neither the listener setup nor setupLayout reads tabType. createHeader reads it later,
        // when refreshLayout runs.
        this.tabType = tabType;
    }
    
    /**
     * create the controls if they don't exist yet
     */
    final void refreshLayout() {
        // headerComposite marks whether the controls exist. If it is null or disposed, every
        // control is rebuilt.
        if (UiThread.isDisposed(this.headerComposite)) {
            // Redraw stays off while controls are added, and the finally block turns it back on
            // even if creation throws.
            this.setRedraw(false);
            try {
                this.createHeader();
                // Creation order is the grid order: header on top, content in the middle, diagram
                // area at the bottom.
                this.createContentArea();
                this.createDiagramArea();
                // The diagram area starts hidden. resetActions shows it when a run starts, and
                // updateActions hides it when the run finishes.
                this.hideDiagram();
                this.layout();
            } finally {
                this.setRedraw(true);
            }            
        }
    }
    
    /**
     * @return the parent container of this tab, if any
     */
    public CTabFolder getTabFolder() {
        // Walks every ancestor, not just the direct parent, and returns null when no tab folder is
        // found.
        for(Control ctrl = this.getParent(); ctrl != null; ctrl = ctrl.getParent()) {
            if (ctrl instanceof CTabFolder) {
                return (CTabFolder)ctrl; 
            }
        }
        return null;
    }
    
    /**
     * @return if this tab is selected
     */
    private boolean isTabSelected() {
        // True only when this view is itself the selected item's control, not a nested child of
        // it.
        return this.getTabFolder().getSelection().getControl() == this;
    }
    
    /**
     * Register a listener that shows the "query planner" message
     * after a plan has been set.
     */    
    private void registerTabListener() {
        // where are we?
        CTabFolder folder = this.getTabFolder();
        if (folder == null) {
            throw new IllegalArgumentException("this widget is supposed to be placed on a tab");
        }
        
        // add a listener
        TabSelectionListener tabListener = new TabSelectionListener(this);
        folder.addSelectionListener(tabListener);
        
        // and remove later - no leak
        this.addDisposeListener(event -> folder.removeSelectionListener(tabListener));
    }

    /**
     * set up global layout
     */
    private void setupLayout() {
        this.setLayoutData(
            GridDataBuilder.builder()
                .align(GridData.FILL, GridData.FILL)
                .span(1, 1)
                .grab(true, true)
                .build());

        this.setLayout(
            LayoutBuilder.builder()
                .build());
    }

    /**
     * show the diagram area and disable all buttons
     */
    private void resetActions() {
        // Runs at the start of every explain, so both buttons stay disabled until a result
        // arrives.
        this.showDiagram();
        // The query profiler's header has no tool bar.
        if (this.toolBar != null) {
            this.fullExplainItem.setEnabled(false);
            this.jsonItem.setEnabled(false);
        }
    }

    /**
     * @param document the document to use for the plan
     */
    public void setDocument(QueryPlan document) {
        // check feature access
        if (!AccessChecker.checkAccess(getShell(), Feature.VISUAL_EXPLAIN)) {
            return;
        }
        
        // create the controls if needed
        this.refreshLayout();

        // apply!
        this.applyDocument(document);
    }

    /**
     * update enablement of the tool bar buttons
     * @param document the new document 
     */
    private void updateActions(QueryPlan document) {
        // Hides the area that was shown while the request ran.
        this.hideDiagram();
        // A failed or cancelled run keeps the buttons enabled if a previous document is still
        // displayed.
        boolean enabled = document != null || this.currentDocument != null;
        if (this.toolBar != null) {
            this.fullExplainItem.setEnabled(enabled);
            this.jsonItem.setEnabled(enabled);
        }
    }

    /**
     * show the query planner notice in a suitable manner.
     * if a tab is currently selected, immediately, otherwise
     * delayed until the tab is selected for the first time
     */
    public void showPlannerNotice() {
        // Profiler tabs never show the notice.
        if (this.tabType == TabType.QUERY_PROFILER) {
            return;
        }
        
        // QuietNamespace plans suppress the notice. Otherwise the flag stays set until the dialog
        // has been shown.
        this.queryPlannerNotice = !(this.plan instanceof QuietNamespace);
        this.showPlannerNoticeIfNeeded();
    }
    
    /**
     * notify the user if applicable
     */
    final void showPlannerNoticeIfNeeded() {
        // If the tab is not selected, the flag stays set so a later call can still show the
        // dialog.
        if (this.queryPlannerNotice && this.isTabSelected()) {
            // if we're displayed
            this.getDisplay().syncExec(this::showPlannerDialog);
        }    
        
        // otherwise we're woken on tab selection
    }

    /**
     * display a modal dialog to warn the user about the
     * planner results being shown, not the full explain
     */
    private void showPlannerDialog() {
        ErrorDialog.openMessage(
            this.getShell(),
            "Explain query", 
            "The explain diagram is currently in \"query planner\" mode, without runtime statistics.\n\n"
            + "To run the full explanation of the query, click the light bulb icon in the toolbar "
            + "of the \"Explain\" tab.",
            MessageDialog.INFORMATION,
            "explain_run_full",
            new String[] {IDialogConstants.OK_LABEL},
            0,
            -1);
        // Cleared after the dialog closes, so the notice appears once per planner result.
        this.queryPlannerNotice = false;
    }

    private void createDiagramArea() {
        UiThread.prepare(this);

        // create diagram area
        this.diagramArea = new MessagingScrolledComposite(this, SWT.NONE, true, false, this::cancelPending);
        this.diagramArea.setLayoutData(
            GridDataBuilder.builder()
                .span(1, 1)
                .align(GridData.FILL, SWT.BOTTOM)
                .build());
    }

    private void showDiagram() {
        this.diagramArea.setVisible(true);
    }

    private void hideDiagram() {
        this.diagramArea.setVisible(false);
    }

    private void createHeader() {
        // main header
        this.headerComposite = new Composite(this, SWT.NONE);
        this.headerComposite.setLayoutData(
            GridDataBuilder.builder()
                .align(GridData.FILL, SWT.CENTER)
                .grab(true, false)
                .build());
        this.headerComposite.addPaintListener(
            event -> UiThread.drawBorder(event.gc, this.headerComposite, false, true, false, false));

        // content depends on tab
        if (this.tabType == TabType.QUERY_PROFILER) {
            this.headerComposite.setLayout(
                LayoutBuilder.builder()
                    .numColumns(2).spacing(5, -1)
                    .margins(5, 5, 5, 6)
                    .build());
            this.headerComposite.setBackground(LicenseIcons.INFO.getBackgroundColor());
            
            // add (i) icon
            this.infoIcon = new Label(this.headerComposite, SWT.NONE);
            this.infoIcon.setImage(IconLoader.getImage(IconName.Info));
            this.infoIcon.setBackground(LicenseIcons.INFO.getBackgroundColor());
            
            // add text
            this.infoText = new Label(this.headerComposite, SWT.NONE);
            this.infoText.setText("");
            this.infoText.setBackground(LicenseIcons.INFO.getBackgroundColor());
        } else {
            this.headerComposite.setLayout(LayoutBuilder.builder()
                .margins(5, 5, 5, 6)
                .build());
                    
            // tool bar
            this.toolBar = (ToolBar) ControlFactories.TOOL_BAR.create(this.headerComposite);
            this.toolBar.setLayoutData(
                GridDataBuilder.builder()
                    .align(GridData.FILL, SWT.CENTER)
                    .grab(true, false)
                    .build());
            
            // full explain button
            this.fullExplainItem = new ToolItem(this.toolBar, SWT.PUSH);
            this.fullExplainItem.setImage(IconLoader.getImage(IconName.ExplainFull));
            // Both buttons start disabled because no document exists yet.
            this.fullExplainItem.setEnabled(false);
            this.fullExplainItem.setText("Run full explain");
            this.fullExplainItem.setToolTipText("Run full explain");
            this.fullExplainItem.addSelectionListener(new VerbositySelectionListener(this));
    
            // JSON view button
            this.jsonItem = new ToolItem(this.toolBar, SWT.PUSH);
            this.jsonItem.setImage(IconLoader.getImage(IconName.DocumentView));
            this.jsonItem.setText("View JSON");
            this.jsonItem.setToolTipText("View original JSON document");
            this.jsonItem.setEnabled(false);
            this.jsonItem.addSelectionListener(new JsonViewListener(this));
        }
    }

    private void createContentArea() {
        // contents display
        this.contentComposite = new Composite(this, SWT.NONE);
        this.contentComposite.setLayoutData(
            GridDataBuilder.builder()
                .align(GridData.FILL, GridData.FILL)
                .span(1, 1)
                .grab(true, true)
                .build());
        this.contentComposite.setLayout(
            LayoutBuilder.builder()
                .build());
        this.documentView = new PlanViewer(this.contentComposite);
    }


    /**
     * hide this view's content
     */
    public void hideContent() {
        // Does nothing if the controls were never created or are disposed.
        if (!UiThread.isDisposed(this.contentComposite)) {
            this.contentComposite.setVisible(false);
            this.contentComposite.getParent().layout(true, true);
        }
    }

    /**
     * show information or warning in the highlighted information columns
     * @param text the text to show
     * @param color the background color
     */
    public void showInfo(String text, Color color) {
        // Needs the query profiler header. Other tab types create no infoText or infoIcon.
        this.contentComposite.setVisible(true);
        this.contentComposite.getParent().layout(true, true);
        this.headerComposite.setBackground(color);
        this.infoText.setBackground(color);
        this.infoIcon.setBackground(color);
        // Only the warning background selects the warning icon; any other color uses the info
        // icon.
        if (LicenseIcons.WARNING.getBackgroundColor().equals(color)) {
            this.infoIcon.setImage(IconLoader.getImage(IconName.WarningYellowBackground));            
        } else {
            this.infoIcon.setImage(IconLoader.getImage(IconName.InfoBlueBackground));
        }
        // Text is black whatever the background.
        this.infoText.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_BLACK));
        this.infoText.setText(text);
        this.headerComposite.layout(true, true);
    }

    /**
     * view the JSON document of the current plan
     */
    protected void onViewJson() {
        // check feature access
        if (!AccessChecker.checkAccess(getShell(), Feature.VISUAL_EXPLAIN)) {
            return;
        }
        
        // only if a document is set
        if (this.currentDocument != null) {
            UiThread.showDocument(getShell(), this.currentDocument.getDocument());
        }
    }

    /**
     * explain the given plan
     * @param plan the plan to explain
     * @param verbosity the explain verbosity
     */
    public void explain(Namespace plan, Verbosity verbosity) {
        // check feature access
        if (!AccessChecker.checkAccess(getShell(), Feature.VISUAL_EXPLAIN)) {
            return;
        }
        
        // create the controls if needed
        this.refreshLayout();
        
        // cancel if applicable
        this.cancelPending();

        // store as current plan
        this.plan = plan;
        
        // run the explain with the given verbosity
        this.runExplain(verbosity);
    }

    /**
     * run the explanation
     *
     * @param verbosity explain verbosity
     */
    private void runExplain(Verbosity verbosity) {
        // reset
        this.resetActions();
        
        // capture
        final Namespace plan = this.plan;

        // run the query
        this.pendingRequest = this.explainer.explain(
            plan, 
            verbosity, 
            this.getShell().getDisplay()::asyncExec,
            (QueryPlan document, Throwable e) -> {                
                // collect statistics
                if (e == null) {
                    // Statistics are logged even for disposed views and stale results.
                    UpdateStatistics.INSTANCE.logExplainExecuted(verbosity);
                } else {
                    UpdateStatistics.INSTANCE.logExplainFailed(verbosity);
                }
                
                // don't display if disposed
                if (this.isDisposed()) return;
                
                // don't process old events
                if (plan != this.plan) return; 
        
                this.updateActions(document);
                if (e != null) {                    
                    // report
                    if (!(e.getCause() instanceof InterruptedException)) {
                        // not for interrupted requests
                        ErrorDialog.openError(getShell(), "Explain failed", "Failed to determine query execution plan", e);
                    }
                } else {
                    // show the plan, and in planner mode the planner notice
                    this.applyDocument(document);
                    if (verbosity == Verbosity.QUERY_PLANNER) {
                        this.showPlannerNotice();
                    }
                }
            });        
    }

    /**
     * cancel pending plan request
     */
    private void cancelPending() {
        // No-op when nothing is pending.
        if (this.pendingRequest == null) return;
        
        // stop!
        this.explainer.cancel(this.pendingRequest);
            
        // reset state
        this.updateActions((QueryPlan)null);
        this.pendingRequest = null;
    }

    private void applyDocument(QueryPlan document) {
        // currentDocument is what onViewJson displays.
        this.currentDocument = document;
        this.documentView.setPlan(document);
    }
}
