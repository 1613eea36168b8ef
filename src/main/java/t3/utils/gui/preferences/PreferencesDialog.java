/*
 * Builds a preferences window with a searchable category tree on the left and a stacked editor on
 * the right, and applies every settings page when OK is pressed. createDialogArea builds the left
 * pane, then the right pane, then the tree, because the tree and profile item need header and
 * editorContainer from the right pane. Each new search rebuilds matchedItems and matchedPages,
 * which the tree filter can reach through this dialog, then switches the stacked views between the
 * tree, a "Nothing to show" page and a placeholder. Edition changes detach or re-attach tree nodes
 * and run collected refresh actions. On OK, every node is walked breadth-first to validate,
 * prepare, apply and save.
 */
package t3.utils.gui.preferences;

import com.google.common.base.Strings;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Deque;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TrayDialog;
import org.eclipse.jface.layout.TreeColumnLayout;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.jetbrains.annotations.NotNull;
import org.pmw.tinylog.Logger;

import t3.common.license.License;
import t3.dataman.gui.MainWindow;
import t3.dataman.mongodb.app.Studio3TApp;
import t3.history.rules.CaptureRules;
import t3.utils.AccessChecker;
import t3.utils.OsUtils;
import t3.utils.EldeRexFeatures;
import t3.utils.gui.ColorFactory;
import t3.utils.gui.SearchField;
import t3.utils.gui.SearchListener;
import t3.utils.gui.dialogs.ErrorDialog;
import t3.utils.gui.dialogs.notifications.NotificationCenter;
import t3.utils.gui.dialogs.notifications.NotificationLevel;
import t3.utils.gui.dialogs.notifications.UpdateNotification;
import t3.utils.gui.dialogs.preferences.pages.AiHelperSettingsPage;
import t3.utils.gui.dialogs.preferences.pages.AppearanceSettingsPage;
import t3.utils.gui.dialogs.preferences.pages.BehaviorSettingsPage;
import t3.utils.gui.dialogs.preferences.pages.CollectionHistorySettingsPage;
import t3.utils.gui.dialogs.preferences.pages.ProfileSettingsPage;
import t3.utils.gui.license.LicenseManager;
import t3.utils.gui.license.ProfileInfo;
import t3.utils.gui.preferences2.PlainComposite;
import t3.utils.gui.preferences2.PreferenceNode;
import t3.utils.gui.preferences2.PreferenceSearchIndex;
import t3.utils.gui.preferences2.PreferenceTreeFactory;
import t3.utils.gui.preferences2.ProfilePanel;
import t3.utils.gui.preferences2.SettingsCategory;
import t3.utils.gui.theming.ThemeManager;
import t3.utils.gui.theming.Theme;
import t3.utils.preferences.AppPreferences;
import t3.utils.telemetry.UpdateStatistics;
import t3.utils.swt.ControlFactories;
import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.LayoutBuilder;
import t3.utils.swt.UiThread;

/**
 * Preferences dialog: a searchable settings tree on the left and a stacked editor on the right.
 * When EldeRexFeatures.ROBO is enabled, profileItem, themePreview and hintLabel are never
 * created, so every use of them checks that flag first.
 */
public class PreferencesDialog extends TrayDialog implements ConfigurableSection {
    // Auto-expand tree items below 2 levels
    private static final int AUTO_EXPAND_LEVEL = 2;

    /**
     * Section to select once the tree is built. It is ignored when ROBO is enabled, and null
     * leaves the default profile page showing.
     */
    private SettingsCategory initialSection;
    private Composite contentComposite;
    /**
     * Switches the left pane between treePage and noResultsPage; the search listener and the show
     * methods set its top control.
     */
    private StackLayout contentLayout;
    private Composite treePage;
    private Composite noResultsPage;
    /**
     * Not part of the viewer input or treeModel here, so search checks its name and page
     * separately through nameMatches and contentMatches, and resets it separately.
     */
    PreferenceNode profileItem;
    private Label hintLabel;
    private Composite treeContainer;
    TreeViewer treeViewer;
    PreferenceSearchIndex treeModel;
    /**
     * Nodes found by the search index, or all roots when the search is empty. Cleared at the start
     * of every new search.
     */
    Set matchedItems = new HashSet<>();
    Set matchedPages = new HashSet<>();
    private Composite rightPaneContainer;
    /**
     * Shows editorPane in every case except a search where nothing, including the profile,
     * matches; then placeholderPane is shown.
     */
    private StackLayout rightPaneLayout;
    private Composite placeholderPane;
    private Composite editorPane;
    SettingsHeader header;
    Composite editorContainer;
    /**
     * Its top control is the page control of the selected node, or the profile page by default.
     */
    StackLayout editorLayout;
    ProfilePanel themePreview;
    /**
     * Theme colour with an RGB fallback, applied to every left-pane composite so the search bar,
     * tree area and no-results page share one background.
     */
    private final Color alternateBackground = Theme.getColor(
            "alternate-background", new RGB(227, 227, 227));
    /**
     * Holds the detached history node so it can be re-attached when the license becomes non-free.
     * Null until detachItemFor has run.
     */
    private PreferenceNode collectionHistoryItem;
    private PreferenceNode jdbcDriversItem;
    /**
     * License as of the last edition check; onEditionChanged compares its free flag with the
     * current license to detect a change.
     */
    private License edition = AccessChecker.getLicense();
    /**
     * Refresh actions registered by the tree factory through addRefreshListener. They run after
     * each effective edition change, and the list is never cleared.
     */
    private List pendingRefreshActions = new ArrayList<>();
    /**
     * Last text the search listener handled. Setting it to null makes the next search event run
     * even if the text has not changed.
     */
    private String lastSearchText = null;
    private SearchField searchField;

    /**
     * Package-visible; the static open method is the public way in.
     */
    PreferencesDialog(Shell shell, SettingsCategory initialSection) {
        super(shell);
        this.initialSection = initialSection;
    }

    /**
     * Opens the dialog at the given section; null opens it at the profile page.
     */
    public static void open(Shell shell, SettingsCategory initialSection) {
        new PreferencesDialog(shell, initialSection).open();
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite container = (Composite) super.createDialogArea(parent);

        // Three columns: left pane, vertical separator and right pane. The separator added later
        // with Point(3, 1) spans all three below them.
        GridLayout layout = LayoutBuilder.create()
                .numColumns(3)
                .equalWidth(false)
                .spacing(0, 0)
                .margins(0, 0)
                .build();
        container.setLayout(layout);
        container.setLayoutData(GridDataBuilder.create()
                .grab(true, true)
                .align(SWT.FILL, SWT.FILL)
                .build());

        // The order matters. createTreePane uses treeContainer from the left pane and header and
        // editorContainer from the right pane, so it must run after both.
        createLeftPane(container);
        UiThread.createVerticalSeparator(container);

        createRightPane(container);
        UiThread.createSpanningSeparator(container, new Point(3, 1));
        createTreePane();
        // Runs after configureShell has sized the shell, so the shell bounds used for centring
        // already hold the initial size.
        centerOnMainShell();
        return container;
    }

    private void createLeftPane(Composite parent) {
        Composite leftPane = new Composite(parent, SWT.NONE);
        leftPane.setLayout(LayoutBuilder.create()
                .spacing(0, 0)
                .margins(0, 0)
                .build());
        // Fixed width hint of 238 with no horizontal grab, so extra dialog width goes to the right
        // pane.
        leftPane.setLayoutData(GridDataBuilder.create()
                .grab(false, true)
                .align(SWT.FILL, SWT.FILL)
                .hint(238, -1)
                .build());

        Composite searchBar = new PlainComposite(leftPane, SWT.NONE);
        searchBar.setLayout(LayoutBuilder.create()
                .spacing(0, 0)
                .margins(15, 15)
                .build());
        searchBar.setLayoutData(GridDataBuilder.create()
                .grab(true, false)
                .align(SWT.FILL, SWT.FILL)
                .build());
        searchBar.setBackground(alternateBackground);

        createSearchBar(searchBar);

        contentComposite = new Composite(leftPane, SWT.NONE);
        contentLayout = new StackLayout();
        contentComposite.setLayout(contentLayout);
        contentComposite.setLayoutData(GridDataBuilder.create()
                .align(SWT.FILL, SWT.FILL).grab(true, true)
                .build());

        treePage = new PlainComposite(contentComposite, SWT.NONE);
        treePage.setLayout(LayoutBuilder.create()
                .spacing(0, 15)
                .build());
        treePage.setLayoutData(GridDataBuilder.create()
                .grab(true, true)
                .align(SWT.FILL, SWT.FILL)
                .build());
        treePage.setBackground(alternateBackground);

        // Must run before treeContainer is created, so the profile panel and separator come above
        // the tree in treePage's single-column layout.
        initTreePageContent();

        treeContainer = new PlainComposite(treePage, SWT.NONE);
        treeContainer.setLayout(LayoutBuilder.create()
                .margins(15, 0)
                .build());
        treeContainer.setLayoutData(GridDataBuilder.create()
                .grab(true, true)
                .align(SWT.FILL, SWT.FILL)
                .build());
        treeContainer.setBackground(alternateBackground);

        // The large second margin pushes the "Nothing to show" label well below the top of the
        // pane.
        noResultsPage = new PlainComposite(contentComposite, SWT.NONE);
        noResultsPage.setLayout(LayoutBuilder.create()
                .margins(15, 200)
                .build());
        noResultsPage.setLayoutData(GridDataBuilder.create()
                .grab(true, true)
                .align(SWT.FILL, SWT.FILL)
                .build());
        noResultsPage.setBackground(alternateBackground);

        Label noResultsLabel = new Label(noResultsPage, SWT.NONE);
        noResultsLabel.setText("Nothing to show");
        noResultsLabel.setLayoutData(GridDataBuilder.create()
                .align(SWT.CENTER, SWT.BEGINNING)
                .grab(true, true)
                .build());
        noResultsLabel.setBackground(alternateBackground);

        // The tree page is shown first; search handling later swaps in noResultsPage.
        contentLayout.topControl = treePage;
        leftPane.layout();
    }

    private void initTreePageContent() {
        // In ROBO mode themePreview and hintLabel stay null.
        if (!EldeRexFeatures.ROBO.isEnabled()) {
            createThemePreview(treePage);
            hintLabel = UiThread.createSeparator(treePage);
        }
    }

    private void createSearchBar(Composite parent) {
        // Wraps the search field in a plain composite for background coloring
        Composite searchWrapper = new PlainComposite(parent, SWT.NONE);
        searchWrapper.setLayout(LayoutBuilder.create().build());
        searchWrapper.setLayoutData(GridDataBuilder.create()
                .align(SWT.FILL, SWT.CENTER).grab(true, false)
                .build());
        searchWrapper.setBackground(alternateBackground);

        searchField = new SearchField(
                searchWrapper, "Search", SWT.SEARCH | SWT.ICON_SEARCH | SWT.BORDER);
        searchField.setLayoutData(GridDataBuilder.create()
                .grab(true, false)
                .align(SWT.FILL, SWT.CENTER)
                .build());
        searchField.setBackground(alternateBackground);

        // Runs on each search event. It clears the match sets, then either restores the full tree
        // or filters it, and always refreshes the viewer so the filter sees the new sets.
        searchField.addSearchListener((SearchListener) () -> {
            String searchText = searchField.getSearchText().get();

            // A repeated event with the same text is ignored, so the tree is not collapsed or
            // re-filtered for nothing.
            if (lastSearchText != null && lastSearchText.equals(searchText)) {
                return;
            }

            lastSearchText = searchText;

            matchedItems.clear();
            matchedPages.clear();

            // Text shorter than three characters counts as empty. For example, "ab" restores the
            // full tree, while "abc" runs applyFilter.
            boolean isSearchEmpty =
                    Strings.isNullOrEmpty(searchText)
                            || searchText.length() < 3;
            if (isSearchEmpty) {
                // Clearing exclude puts treeContainer back into the layout after showNoResults may
                // have excluded it.
                treeContainer.setVisible(true);
                ((GridData) treeContainer.getLayoutData()).exclude = false;

                setThemePreviewVisible(true);
                setHintLabelVisible(true);
                treePage.layout();

                resetProfileFilter();
                resetFilterState();

                // Re-seeding with the roots lets the filter show every top-level node again.
                matchedItems.addAll(treeModel.getRoots());

                contentLayout.topControl = treePage;
                contentComposite.layout();

                rightPaneLayout.topControl = editorPane;
                rightPaneContainer.layout();

                treeViewer.collapseAll();
            } else {
                applyFilter(searchText);
            }
            // Needed in both branches, because the filter result depends on the sets changed
            // above.
            treeViewer.refresh();
        });
    }

    /**
     * Checks the profile name and profile page separately from the index and page searches. Only
     * the index and page results decide between filtered results and the no-results view.
     */
    private void applyFilter(String searchText) {
        boolean profileMatches = nameMatches(searchText);
        boolean settingsMatches = contentMatches(searchText);
        matchedItems.addAll(treeModel.search(searchText));
        collectMatchingPages(searchText);

        if (matchedItems.isEmpty() && matchedPages.isEmpty()) {
            showNoResults(profileMatches, settingsMatches);
        } else {
            showFilteredResults(profileMatches, settingsMatches);
        }
    }

    private void showFilteredResults(
            boolean profileMatches, boolean settingsMatches) {

        // The profile panel and hint stay visible only when the profile itself matches the text.
        if (!profileMatches && !settingsMatches) {
            setThemePreviewVisible(false);
            setHintLabelVisible(false);
        }

        treeContainer.setVisible(true);
        ((GridData) treeContainer.getLayoutData()).exclude = false;

        contentLayout.topControl = treePage;
        contentComposite.layout();

        rightPaneLayout.topControl = editorPane;
        rightPaneContainer.layout();

        treePage.layout();

        // Auto-expand covers items revealed later, and expandAll opens the current tree so matches
        // deep in nested nodes are visible.
        treeViewer.setAutoExpandLevel(AUTO_EXPAND_LEVEL);
        treeViewer.expandAll();
    }

    private void showNoResults(
            boolean profileMatches, boolean settingsMatches) {

        // If only the profile matches, the tree page stays with just the profile panel (the tree
        // is hidden and excluded). Otherwise the left pane shows "Nothing to show" and the right
        // pane shows the placeholder.
        if (profileMatches || settingsMatches) {
            setThemePreviewVisible(true);
            setHintLabelVisible(false);

            treeContainer.setVisible(false);
            ((GridData) treeContainer.getLayoutData()).exclude = true;
            treePage.layout();

            contentLayout.topControl = treePage;
            contentComposite.layout();

            rightPaneLayout.topControl = editorPane;
            rightPaneContainer.layout();
        } else {
            contentLayout.topControl = noResultsPage;
            contentComposite.layout();

            rightPaneLayout.topControl = placeholderPane;
            rightPaneContainer.layout();
        }
    }

    /**
     * The flag is checked first, so profileItem, which is null in ROBO mode, is never
     * dereferenced.
     */
    private boolean contentMatches(String searchText) {
        return !EldeRexFeatures.ROBO.isEnabled()
                && profileItem.getPage().matches(searchText);
    }

    /**
     * Case-insensitive substring test; for example "prof" matches a name such as "Profile".
     */
    private boolean nameMatches(String searchText) {
        boolean profileMatches = false;
        if (!EldeRexFeatures.ROBO.isEnabled()) {
            profileMatches = profileItem.getName()
                    .toLowerCase()
                    .contains(searchText.toLowerCase());
        }
        return profileMatches;
    }

    /**
     * Root pages are tested here, and their descendants by collectMatchingChildren. Every matching
     * page is added to matchedPages.
     */
    private void collectMatchingPages(String searchText) {
        for (PreferenceNode node : treeModel.getRoots()) {
            PreferencePage page = node.getPage();

            if (page.matches(searchText)) {
                matchedPages.add(page);
            }
            collectMatchingChildren(searchText, node);
        }
    }

    private void collectMatchingChildren(
            String searchText,
            PreferenceNode node) {

        // FIFO queue (pop takes from the head, addAll appends), so descendants are visited
        // breadth-first at any depth.
        Deque queue = new ArrayDeque<>(node.getChildren());
        while (!queue.isEmpty()) {
            PreferenceNode current = (PreferenceNode) queue.pop();
            PreferencePage page = current.getPage();

            // The returned control is not used; the page is asked for its control before matches
            // runs, in the same way attachItem does before adding a node.
            page.getControl();
            if (page.matches(searchText)) {
                matchedPages.add(page);
            }
            queue.addAll(current.getChildren());
        }
    }

    /**
     * Clears search state on every root and all of its descendants, walked breadth-first, so no
     * page keeps results from the previous search.
     */
    private void resetFilterState() {
        for (PreferenceNode node : treeModel.getRoots()) {
            node.getPage().resetSearch();
            Deque queue = new ArrayDeque<>(node.getChildren());
            while (!queue.isEmpty()) {
                PreferenceNode child = (PreferenceNode) queue.pop();
                child.getPage().resetSearch();
                queue.addAll(child.getChildren());
            }
        }
    }

    /**
     * The profile page is outside treeModel, so resetFilterState does not reach it and it is reset
     * here.
     */
    private void resetProfileFilter() {
        if (!EldeRexFeatures.ROBO.isEnabled()) {
            profileItem.getPage().resetSearch();
        }
    }

    private void setThemePreviewVisible(boolean visible) {
        if (EldeRexFeatures.ROBO.isEnabled()) return;
        themePreview.setVisible(visible);
    }

    /**
     * exclude follows visibility, so a hidden hint label leaves no empty row in treePage's layout.
     */
    private void setHintLabelVisible(boolean visible) {
        if (EldeRexFeatures.ROBO.isEnabled()) return;
        hintLabel.setVisible(visible);
        ((GridData) hintLabel.getLayoutData()).exclude = !visible;
    }

    /**
     * The panel starts with LicenseManager's summary; the ProfileSettingsPage callback updates it
     * later with new profile info.
     */
    private void createThemePreview(Composite parent) {
        ThemePreviewController controller = new ThemePreviewController(this);
        this.themePreview = new ProfilePanel(parent, controller);
        themePreview.updateProfile(LicenseManager.buildSummary());
    }

    /**
     * Creates the viewer inside treeContainer. The single column with weight 100 under
     * TreeColumnLayout takes the full width.
     */
    private void createTreePane() {
        Composite treeComposite = new PlainComposite(treeContainer, SWT.NONE);
        treeComposite.setLayoutData(GridDataBuilder.create()
                .align(SWT.FILL, SWT.FILL).grab(true, true)
                .build());

        TreeColumnLayout treeColumnLayout = new TreeColumnLayout();
        treeComposite.setLayout(treeColumnLayout);

        Tree tree = (Tree) ControlFactories
                .UI_CONTROL_FACTORY
                .create(treeComposite);
        tree.setLayoutData(GridDataBuilder.create()
                .align(SWT.FILL, SWT.FILL).grab(true, true)
                .build());
        tree.setBackground(treeContainer.getBackground());

        treeViewer = new TreeViewer(tree);
        // JFace hash lookup maps elements to tree items through equals and hashCode, so
        // PreferenceNode must keep these stable while it is in the tree.
        treeViewer.setUseHashlookup(true);

        treeViewer.getTree().addListener(
                SWT.EraseItem,
                event -> {
                    // Removing the FOCUSED bit before items are drawn stops the focus indicator
                    // from being painted.
                    event.detail &= ~SWT.FOCUSED;
                });
        treeViewer.getTree().setToolTipText("");

        treeViewer.setContentProvider(createContentProvider());

        TreeColumn treeColumn = new TreeColumn(tree, SWT.NONE);
        treeColumnLayout.setColumnData(treeColumn, new ColumnWeightData(100));

        TreeViewerColumn viewerColumn = new TreeViewerColumn(treeViewer, treeColumn);
        viewerColumn.setLabelProvider(createLabelProvider());

        // Empty selections are ignored, so the editor keeps the last page. The header always
        // follows the selected node.
        treeViewer.addSelectionChangedListener(event -> {
            IStructuredSelection selection = event.getStructuredSelection();
            if (selection == null || selection.isEmpty()) {
                return;
            }

            if (!EldeRexFeatures.ROBO.isEnabled()) {
                // Re-applies the current tree-area colours to the profile panel on every
                // selection.
                themePreview.applyColors(
                        treeContainer.getBackground(),
                        treeContainer.getForeground());
            }

            PreferenceNode selectedItem = (PreferenceNode) selection.getFirstElement();
            header.showNode(selectedItem);

            // A node without a page updates the header but leaves the previous editor control on
            // top.
            if (selectedItem.getPage() != null) {
                editorLayout.topControl = selectedItem.getPage().getControl();
            }
            editorContainer.layout();
        });

        // The profile page is shown first; selectInitialSection may then replace it with another
        // node's page.
        if (!EldeRexFeatures.ROBO.isEnabled()) {
            createProfileItem();
        }
        createSettingsModel();
        selectInitialSection();
    }

    @NotNull
    private static ColumnLabelProvider createLabelProvider() {
        return new SettingsLabelProvider();
    }

    @NotNull
    private static ITreeContentProvider createContentProvider() {
        return new SettingsContentProvider();
    }

    private void createSettingsModel() {
        // The factory places pages in editorContainer, gets a callback that selects a node in the
        // viewer, and registers refresh actions through addRefreshListener.
        treeModel = PreferenceTreeFactory.buildTree(
                editorContainer,
                (Consumer<PreferenceNode>) item ->
                        treeViewer.setSelection(new StructuredSelection(item)),
                (Consumer<Runnable>) this::addRefreshListener
        );
        // Seeds the match set with the roots so the filter shows the whole top level before any
        // search.
        matchedItems.addAll(treeModel.getRoots());

        treeViewer.addFilter(new SettingsTreeFilter(this));
        treeViewer.setInput(treeModel.getRoots().toArray(new PreferenceNode[0]));

        // A free license removes the history and JDBC driver nodes. ROBO mode removes those and
        // also the team sharing and AI helper nodes.
        if (AccessChecker.getLicense().isFree()) {
            updateHistoryAndToolItems();
        }
        if (EldeRexFeatures.ROBO.isEnabled()) {
            updateTeamAndAiItems();
        }
        treeViewer.refresh();
        applyThemeColors();
    }

    private void applyThemeColors() {
        if (!EldeRexFeatures.ROBO.isEnabled()) {
            // A native theme on Windows uses the system list-selection colours; every other case
            // uses ColorFactory's selection colours.
            if (OsUtils.isWindows()
                    && ThemeManager.INSTANCE.isNativeTheme()) {
                themePreview.applyColors(
                        Display.getCurrent().getSystemColor(SWT.COLOR_LIST_SELECTION),
                        Display.getCurrent().getSystemColor(SWT.COLOR_LIST_SELECTION_TEXT));
            } else {
                themePreview.applyColors(
                        ColorFactory.selectionBackground(),
                        ColorFactory.selectionForeground());
            }
        }
    }

    private void selectInitialSection() {
        // ROBO mode always targets APPEARANCE_AND_BEHAVIOR. A null or unfound category leaves the
        // viewer without a selection.
        SettingsCategory targetCategory = this.initialSection;
        if (EldeRexFeatures.ROBO.isEnabled()) {
            targetCategory = SettingsCategory.APPEARANCE_AND_BEHAVIOR;
        }
        if (targetCategory != null) {
            PreferenceNode targetNode = treeModel.findNode(targetCategory);
            if (targetNode != null) {
                treeViewer.setSelection(new StructuredSelection(targetNode));
            }
        }
    }

    /**
     * Creates the profile item and shows its page.
     */
    private void createProfileItem() {
        // The first callback pushes new profile info into the panel, and the second reports
        // edition changes to onEditionChanged.
        ProfileSettingsPage page = new ProfileSettingsPage(
                editorContainer,
                (Consumer<ProfileInfo>) info -> {
                    themePreview.updateProfile(info);
                },
                this::onEditionChanged);

        profileItem = new PreferenceNode(
                SettingsCategory.PROFILE_AND_LICENSE,
                page);

        // Select the profile item by default
        header.showNode(profileItem);
        // The profile node is not in the viewer input, so it is shown directly instead of through
        // a tree selection.
        editorLayout.topControl = profileItem.getPage().getControl();
        editorContainer.layout();
    }

    private void onEditionChanged() {
        // On Windows the profile page is rebuilt, and the search is run again: lastSearchText is
        // cleared and the field text is set back to its current value, or to empty if it has none.
        if (OsUtils.isWindows()) {
            rebuildProfileItem();
            lastSearchText = null;
            searchField.setText(searchField.getSearchText().isPresent() ? searchField.getSearchText().get() : "");
        }
        // Returns when the free flag has not changed. For example, free to free returns here,
        // while free to paid goes on and refreshes the pages.
        if (edition.isFree() && AccessChecker.getLicense().isFree() || !edition.isFree() && !AccessChecker.getLicense().isFree()) {
            return;
        }
        edition = AccessChecker.getLicense();

        // Refresh pages that depend on edition state
        AppearanceSettingsPage appearance = (AppearanceSettingsPage) treeModel
                .findNode(SettingsCategory.APPEARANCE).getPage();
        appearance.refreshEdition();
        BehaviorSettingsPage behavior = (BehaviorSettingsPage) treeModel
                .findNode(SettingsCategory.BEHAVIOR).getPage();
        behavior.refreshEdition();
        AiHelperSettingsPage aiHelper = (AiHelperSettingsPage) treeModel
                .findNode(SettingsCategory.AIHELPER).getPage();
        aiHelper.refreshEdition();

        // Becoming free detaches the history and JDBC nodes and stores them; becoming paid
        // re-attaches the stored nodes (a null node is skipped).
        if (AccessChecker.getLicense().isFree()) {
            updateHistoryAndToolItems();
        } else {
            attachItem(treeModel.getRoots(), collectionHistoryItem);
            attachItem(
                    treeModel.findNode(SettingsCategory.EXTERNAL_TOOLS).getChildren(),
                    jdbcDriversItem);
        }

        // Lets factory-built pages react to the new edition before the viewer is refreshed.
        for (Runnable action : (List<Runnable>) pendingRefreshActions) {
            action.run();
        }
        treeViewer.refresh();
    }

    // Disposes the profile page and creates it again
    private void rebuildProfileItem() {
        // Disposes the old page control, then builds a new page and node. profileItem is replaced,
        // and its page is shown again.
        if (!EldeRexFeatures.ROBO.isEnabled()) {
            profileItem.getPage().getControl().dispose();
            createProfileItem();
        }
    }

    private void updateHistoryAndToolItems() {
        // Saves the detached nodes so onEditionChanged can attach them again when the license
        // becomes paid.
        collectionHistoryItem = detachItemFor(
                treeModel.getRoots(),
                SettingsCategory.COLLECTION_HISTORY);
        jdbcDriversItem = detachItemFor(
                treeModel.findNode(SettingsCategory.EXTERNAL_TOOLS).getChildren(),
                SettingsCategory.JDBC_DRIVERS);
    }

    private void updateTeamAndAiItems() {
        // Team sharing and AI helper nodes are not stored, so attachItem never restores them.
        updateHistoryAndToolItems();
        detachItemFor(treeModel.getRoots(), SettingsCategory.TEAM_SHARING);
        detachItemFor(treeModel.findNode(SettingsCategory.EXTERNAL_TOOLS).getChildren(),
                SettingsCategory.AIHELPER);
    }

    /**
     * Removes the category's node from the given list, from the search keywords and from both
     * match sets. It returns the node, or null when findNode finds none. Removing it from the list
     * affects the tree only if that list is the one treeModel holds.
     */
    private PreferenceNode detachItemFor(
            Collection collection,
            SettingsCategory category) {

        PreferenceNode node = treeModel.findNode(category);
        if (node != null) {
            collection.remove(node);

            treeModel.removeKeywords(node, node.getName().toLowerCase());
            matchedItems.remove(node);
            matchedPages.remove(node.getPage());
        }
        return node;
    }

    /**
     * A null node is ignored. The page control is created first when needsControl asks for it. The
     * node is also added to both match sets so it shows during an active search.
     */
    private void attachItem(Collection collection, PreferenceNode node) {
        if (node != null) {
            if (node.getPage().needsControl()) {
                node.getPage().getControl();
            }
            collection.add(node);

            treeModel.addKeywords(node, node.getName().toLowerCase());
            matchedItems.add(node);
            matchedPages.add(node.getPage());
        }
    }

    private void createRightPane(Composite parent) {
        // Stacks placeholderPane and editorPane. The search code switches between them, and the
        // editor pane is shown by default.
        rightPaneContainer = new Composite(parent, SWT.NONE);
        rightPaneLayout = new StackLayout();
        rightPaneContainer.setLayout(rightPaneLayout);
        rightPaneContainer.setLayoutData(GridDataBuilder.create()
                .grab(true, true)
                .align(SWT.FILL, SWT.FILL)
                .build());

        placeholderPane = new Composite(rightPaneContainer, SWT.NONE);
        placeholderPane.setLayout(LayoutBuilder.create()
                .spacing(20, 20)
                .margins(0, 15)
                .build());
        placeholderPane.setLayoutData(GridDataBuilder.create()
                .grab(true, true)
                .align(SWT.FILL, SWT.FILL)
                .build());
        Label placeholderLabel = new Label(placeholderPane, SWT.NONE);
        placeholderLabel.setText(
                "Select configuration element in the tree to edit its settings");
        placeholderLabel.setLayoutData(GridDataBuilder.create()
                .align(SWT.CENTER, SWT.CENTER)
                .grab(true, true)
                .build());

        editorPane = new Composite(rightPaneContainer, SWT.NONE);
        editorPane.setLayout(LayoutBuilder.create()
                .spacing(20, 10)
                .margins(0, 15)
                .build());
        editorPane.setLayoutData(GridDataBuilder.create()
                .grab(true, true)
                .align(SWT.FILL, SWT.FILL)
                .build());

        Composite headerContainer = new Composite(editorPane, SWT.NONE);
        headerContainer.setLayout(LayoutBuilder.create()
                .margins(30, 0)
                .extendedMargins(0, 0, 0, 5)
                .build());
        headerContainer.setLayoutData(GridDataBuilder.create()
                .grab(true, false)
                .align(SWT.FILL, SWT.FILL)
                .build());

        // The header gets the dialog and its own container; tree selection and createProfileItem
        // update it through showNode.
        header = new SettingsHeader(this, headerContainer);
        UiThread.createSeparator(editorPane);

        editorContainer = new Composite(editorPane, SWT.NONE);
        editorLayout = new StackLayout();
        editorContainer.setLayout(editorLayout);
        editorContainer.setLayoutData(GridDataBuilder.create()
                .grab(true, true)
                .align(SWT.FILL, SWT.FILL)
                .build());

        rightPaneLayout.topControl = editorPane;
        rightPaneContainer.layout();
    }

    /**
     * Called by pages built in PreferenceTreeFactory. Entries are only ever added, and
     * onEditionChanged runs them all.
     */
    private void addRefreshListener(Runnable listener) {
        this.pendingRefreshActions.add(listener);
    }

    protected boolean isResizable() {
        return true;
    }

    @Override
    protected Point getInitialSize() {
        // Linux gets 970 instead of 900 units of width before UiThread scaling. For example, the
        // base size elsewhere is 900 by 700.
        return new Point(
                UiThread.scaleWidth(OsUtils.isLinux() ? 970 : 900),
                UiThread.scaleHeight(700));
    }

    @Override
    protected void configureShell(Shell shell) {
        super.configureShell(shell);
        shell.setText("Preferences");
        shell.setSize(getInitialSize());
        // The minimum size equals the initial size, so the user can enlarge the dialog but not
        // shrink it below its starting size.
        shell.setMinimumSize(getInitialSize());
    }

    protected void createButtonsForButtonBar(Composite parent) {
        ((GridLayout) parent.getLayout()).makeColumnsEqualWidth = false;

        parent.setLayoutData(GridDataBuilder.create()
                .align(SWT.FILL, SWT.CENTER)
                .build());
        ((GridLayout) parent.getLayout()).numColumns = 2;

        Composite leftPart = new Composite(parent, SWT.NONE);
        leftPart.setLayout(LayoutBuilder.create()
                .numColumns(0)
                .spacing(5, 0)
                .build());
        leftPart.setLayoutData(GridDataBuilder.create()
                .align(SWT.FILL, SWT.CENTER).grab(true, false)
                .build());

        Button resetButton = createButton(leftPart, 2, "Reset all to default", false);
        resetButton.setText("Reset all to default");
        resetButton.addSelectionListener(new ResetAllListener(this));
        resetButton.setVisible(false);

        Composite rightPart = new Composite(parent, SWT.NONE);
        rightPart.setLayout(LayoutBuilder.create()
                .numColumns(0)
                .spacing(5, 0)
                .build());
        rightPart.setLayoutData(GridDataBuilder.create().build());

        createButton(rightPart, IDialogConstants.OK_ID, "OK", true);
        createButton(rightPart, IDialogConstants.CANCEL_ID, "Cancel", false);
    }

    /**
     * Selects the failing node so its page is showing when the error dialog appears. The optional
     * action runs after ErrorDialog.show returns.
     */
    private void focusAndReport(PreferenceNode page, ValidationError error) {
        treeViewer.setSelection(new StructuredSelection(page));
        ErrorDialog.show(getShell(), error.title, error.description);

        if (error.action != null) {
            error.action.run();
        }
    }

    @Override
    protected void okPressed() {
        try {
            // The first page that fails validation stops the whole process. Nothing is applied,
            // and the dialog stays open.
            if (validateAll() != null) {
                return;
            }
            // Every page gets beforeApply before any page is applied, and preferences are saved
            // only after all pages have applied.
            prepareApply();
            applyAll();
            AppPreferences.getInstance().save();

            PreferenceNode historyNode = treeModel.findNode(
                    SettingsCategory.COLLECTION_HISTORY
            );
            if (historyNode != null) {
                CollectionHistorySettingsPage historyPage =
                        (CollectionHistorySettingsPage) historyNode.getPage();

                // The history setting is acted on only when it changed: a switch to false disables
                // capture rules, and a switch to true logs the event and enables them.
                if (historyPage.isSwitchedTo(false)) {
                    CaptureRules.disable();
                } else if (historyPage.isSwitchedTo(true)) {
                    UpdateStatistics.INSTANCE.logCollectionHistoryEnabledViaPrefTabGlobally();
                    CaptureRules.enable();
                }
            }
            // Shows one restart notification if any page reports requiresRestart; its button calls
            // Studio3TApp.restart.
            if (hasRestartRequiredChanges()) {
                NotificationCenter.INSTANCE.show(
                        new UpdateNotification(
                                NotificationLevel.INFO,
                                "Restart required",
                                "One or more preferences that require an application restart have been changed.",
                                "Restart now",
                                Studio3TApp::restart));
            }
            // The dialog closes only after every step above succeeded.
            super.okPressed();
        } catch (Exception e) {
            Logger.error(e);
            ErrorDialog.show(getShell(), "Error", e);
        }
    }

    private boolean hasRestartRequiredChanges() {
        // Breadth-first over all nodes; it stops at the first page that requires a restart.
        Deque queue = new ArrayDeque<>(treeModel.getRoots());
        while (!queue.isEmpty()) {
            PreferenceNode current = (PreferenceNode) queue.pop();
            if (current.getPage().requiresRestart()) {
                return true;
            }
            queue.addAll(current.getChildren());
        }
        return false;
    }

    private void applyAll() {
        // Applies every page breadth-first, so parents are applied before their children.
        Deque queue = new ArrayDeque<>(treeModel.getRoots());
        while (!queue.isEmpty()) {
            PreferenceNode current = (PreferenceNode) queue.pop();
            current.getPage().apply();
            queue.addAll(current.getChildren());
        }
    }

    private ValidationError validateAll() {
        // Validates breadth-first and returns the first error, after focusing its node; it returns
        // null when every page passes.
        Deque queue = new ArrayDeque<>(treeModel.getRoots());
        while (!queue.isEmpty()) {
            PreferenceNode current = (PreferenceNode) queue.pop();
            ValidationError error = current.getPage().validate();
            if (error != null) {
                focusAndReport(current, error);
                return error;
            }
            queue.addAll(current.getChildren());
        }
        return null;
    }

    private void prepareApply() {
        // Calls beforeApply on every page breadth-first, in the same order applyAll uses
        // afterwards.
        Deque queue = new ArrayDeque<>(treeModel.getRoots());
        while (!queue.isEmpty()) {
            PreferenceNode current = (PreferenceNode) queue.pop();
            current.getPage().beforeApply();
            queue.addAll(current.getChildren());
        }
    }

    /**
     * Centres the dialog over the main window. For example, a main shell at x=100 with width 1200
     * and a dialog 900 wide gives x=100+(1200-900)/2=250. A dialog larger than the main window
     * ends up starting left of or above it.
     */
    private void centerOnMainShell() {
        Rectangle bounds = MainWindow.getShell().getBounds();
        Rectangle size = getShell().getBounds();

        int x = (bounds.width - size.width) / 2 + bounds.x;
        int y = (bounds.height - size.height) / 2 + bounds.y;
        getShell().setLocation(new Point(x, y));
    }
}
