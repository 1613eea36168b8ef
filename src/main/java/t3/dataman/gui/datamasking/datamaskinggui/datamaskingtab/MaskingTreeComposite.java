package t3.dataman.gui.datamasking.datamaskinggui.datamaskingtab;

import java.util.List;
import java.util.function.BiFunction;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.eclipse.jface.layout.TreeColumnLayout;
import org.eclipse.jface.viewers.ColumnViewerToolTipSupport;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.ITreeSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Tree;

import t3.utils.ListenerSource;
import app.utils.docsview.FieldTypeImages;
import app.utils.document.FieldType;
import t3.utils.swt.ControlFactories;
import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.LayoutBuilder;
import t3.utils.swt.SwtUtils;

/**
 * This class creates a composite in which fields are displayed in a tree viewer.
 * The composite is used to display fields in the Data Masking tab.
 */
public class MaskingTreeComposite extends Composite {

    /**
     * Control the controller is attached to
     */
    private final Control target;

    /**
     * Tree viewer
     */
    private TreeViewer treeViewer;

    /**
     * MaskingController object
     */
    MaskingController controller;

    private static final int DEFAULT_WIDTH = 50;

    /**
     * Display.getCurrent() is null off the UI thread, so this composite must be constructed on the
     * UI thread. System colors belong to the display and are not disposed here.
     */
    private final Color maskedColor = Display.getCurrent().getSystemColor(SWT.COLOR_DARK_GRAY);

    /**
     * Returns the masked color for read-only fields, otherwise the current color.
     */
    final BiFunction colorFilter = (BiFunction<Object, Color, Color>) (element, currentFg) -> {

        if(element instanceof FieldNode) {

            final FieldNode f = (FieldNode) element;

            // Groups and single fields check different read-only flags. canPerform and isRemovable
            // apply the same split, so change all three together.
            if(f.isGroup()) {

                if(f.getPolicy().isGroupReadOnly()) {
                    return maskedColor;
                }
            } else {
                if(f.getPolicy().isReadOnly()) {
                    return maskedColor;
                }
            }
        }
        // Elements that are not read-only keep the color they already had.
        return currentFg;
    };

    /**
     * Constructor for the MaskingTreeComposite class
     * Creates a tree composite in the masking tab.
     *
     * @param parent  the parent form
     * @param control the control the controller is attached to
     */
    public MaskingTreeComposite(final Composite parent, Control control) {
        super(parent, SWT.NONE);
        this.target = control;
        initialize();
    }

    /**
     * Completes the setup of the object.
     */
    private void initialize() {
        setLayout(LayoutBuilder.create().build());
        setLayoutData(GridDataBuilder.create().grab(true, true).align(SWT.FILL, SWT.TOP).build());

        controller = new MaskingController(this);
        // The target is cast to ListenerSource, so a control that does not implement it fails here
        // with a ClassCastException.
        controller.attach((ListenerSource) target);

        // This pairs with the attach above, so the target stops notifying the controller once this
        // composite is disposed.
        addDisposeListener(e -> controller.detach((ListenerSource) target));

        final TreeColumnLayout treeLayout = new TreeColumnLayout();
        final Composite tComposite = new Composite(this, SWT.NONE);
        tComposite.setLayoutData(GridDataBuilder.fill().grab(true, true).build());
        tComposite.setLayout(treeLayout);

        Tree tree = (Tree) ControlFactories.TREE.create(tComposite);

        treeViewer = new TreeViewer(tree);
        // With hash lookup, items are found by element, so tree elements need consistent equals
        // and hashCode.
        treeViewer.setUseHashlookup(true);

        // New input shows the root and its direct children expanded.
        treeViewer.setAutoExpandLevel(2);

        treeViewer.getControl().addListener(SWT.MeasureItem, event -> { });

        // Suppress the focus state when items are erased
        treeViewer.getTree().addListener(SWT.EraseItem, event -> event.detail &= ~SWT.FOCUSED);

        TreeViewerColumn column = new TreeViewerColumn(treeViewer, SWT.NONE);
        treeLayout.setColumnData(column.getColumn(), new ColumnWeightData(2));
        column.getColumn().setText("Fields");
        column.setLabelProvider(SwtUtils.toCellLabelProvider(new FieldNameLabelProvider(this)));

        column = new TreeViewerColumn(treeViewer, SWT.NONE);
        treeLayout.setColumnData(column.getColumn(), new ColumnWeightData(1));
        column.getColumn().setText("Field Types");
        column.setLabelProvider(SwtUtils.toCellLabelProvider(new FieldTypeLabelProvider(this)));

        column = new TreeViewerColumn(treeViewer, SWT.NONE);
        treeLayout.setColumnData(column.getColumn(), new ColumnWeightData(2));
        column.getColumn().setText("Data Masking Techniques");
        // Tooltip support is enabled on the viewer so that column label providers can supply
        // tooltips.
        ColumnViewerToolTipSupport.enableFor(column.getViewer());
        column.setLabelProvider(SwtUtils.toCellLabelProvider(new MaskingTechniqueLabelProvider(this)));

        treeViewer.setContentProvider(new FieldTreeContentProvider());

        treeViewer.getTree().setHeaderVisible(true);

        // Building the tree is not a user edit, so the controller starts out unmodified.
        controller.setModified(false);

        // This goes through the override below, which needs treeViewer, so it must stay after the
        // viewer is created.
        addKeyListener(new FieldKeyListener(this));

    }

    /**
     * Retrieves a reference to the TreeViewer object in the composite.
     *
     * @return tree viewer
     */
    public TreeViewer getTreeViewer() {
        return treeViewer;
    }

    protected Image getFieldImage(FieldType type) {
        return FieldTypeImages.getImage(type);
    }

    /**
     * Retrieves the selected FieldNode objects in the composite.
     *
     * @return list of selected FieldNode objects
     */
    @SuppressWarnings("unchecked")
    public List getSelectedFields() {

        // Elements that are not FieldNode, such as the root action, are dropped, so the list can
        // be shorter than the selection.
        return (List) treeViewer.getStructuredSelection().toList()
                .stream().filter( x -> x instanceof FieldNode).map( x -> (FieldNode) x).collect(Collectors.toList());
    }

    /**
     * Retrieves the field of the single root item selected in the composite.
     *
     * @return the field node of the root item if only one item is selected and it is a root item. null otherwise.
     */
    public FieldNode getSingleSelectedField() {
        final ITreeSelection selection = treeViewer.getStructuredSelection();
        // Only a selection of exactly one element counts, and it must be an UndoableAction. Any
        // other selection yields null.
        if (selection.toList().size() == 1) {
            final Object object = selection.getFirstElement();
            if (object instanceof UndoableAction) {
                return (((UndoableAction) object).fieldNode);
            }
        }
        return null;
    }

    /**
     * The field of the tree's root row, or null when the tree has no input.
     */
    public FieldNode getRootField() {
        final Object input = treeViewer.getInput();
        return input instanceof UndoableAction[] && ((UndoableAction[]) input).length > 0
                ? ((UndoableAction[]) input)[0].fieldNode : null;
    }

    /**
     * Retrieves single FieldNode object selected in the composite.
     *
     * @return FieldNode object if only one is selected, null otherwise
     */
    public FieldNode getSingleSelection() {
        final List list = getSelectedFields();
        // Returns null for zero selected fields and for several.
        return list.size() != 1 ? null : (FieldNode) list.get(0);
    }

    /**
     * Selects the specified field in the Tree Composite and makes it visible.
     *
     * @param field node referencing the field.
     */
    public void select(FieldNode field) {
        selectAndReveal(field, true);
    }

    /**
     * Selects the specified field in the Tree Composite.
     *
     * @param field         node referencing the field
     * @param scrollToPanel if true, expands the ancestors of the field first
     */
    public void selectAndReveal(FieldNode field, boolean scrollToPanel) {

        // The refresh runs first so the field has a tree item before it is expanded and selected.
        // Redraw is suspended to avoid flicker and is restored in finally even if selection
        // throws.
        treeViewer.refresh();
        treeViewer.getTree().setRedraw(false);

        try {

            if (scrollToPanel) {
                // Expansion starts at the parent, so the field itself stays collapsed.
                expandAncestors(field.getParent());
            }
            treeViewer.setSelection(new StructuredSelection(field), true);

        } finally {

            treeViewer.getTree().setRedraw(true);

        }
    }

    private void expandAncestors(FieldListener field) {
        // Recursion stops at the top of the tree or at a node the viewer cannot expand.
        if (field == null || !treeViewer.isExpandable(field)) {
            return;
        }
        // Ancestors are handled first, so expansion runs top-down and each parent item exists
        // before its child is expanded.
        expandAncestors(field.getParent());
        if (field.isRoot()) {
            // The root expands the whole tree to two levels, matching the auto-expand level.
            treeViewer.expandToLevel(2);
        } else {
            treeViewer.expandToLevel(field, 1);
        }
    }

    /**
     * Refreshes the tree viewer on the UI thread.
     */
    public void refresh() {
        // Callers may be on any thread; the refresh itself always runs on the UI thread.
        SwtUtils.runOnUiThread(treeViewer::refresh);
    }

    /**
     * Sets the root of the tree in the view.
     *
     * @param root top level node of the tree
     */
    public void setRoot(UndoableAction root) {

        SwtUtils.runOnUiThread(() -> {
            // The single root is wrapped in a one-element array, so the content provider must
            // accept arrays as input.
            treeViewer.setInput(new UndoableAction[] {root});

        });
    }

    /**
     * Retrieves the controller object in the composite.
     *
     * @return reference to the MaskingController object
     */
    public MaskingController getController() {
        return controller;
    }

    /**
     * Delegates the refresh to the controller.
     */
    public void reload() {
        // Does nothing once the composite is disposed.
        if (SwtUtils.isDisposed(this)) return;
        controller.refresh();
    }

    /**
     * Adds a listener for key events on the tree.
     */
    @Override
    public void addKeyListener(KeyListener listener) {
        // Key listeners are attached to the tree, which takes keyboard focus, not to this
        // composite.
        treeViewer.getTree().addKeyListener(listener);
    }

    /**
     * When a single root action is selected, only ADD_CHILD is allowed. Otherwise editability
     * comes from the first selected field alone. An unknown type throws IllegalStateException.
     */
    public boolean canPerform(PreconditionType type) {
        List list = getSelectedFields();
        final boolean noSelection = list.isEmpty();

        final FieldNode singleField = getSingleSelectedField();
        final boolean rootNodeSelected = singleField != null;

        if(noSelection && !rootNodeSelected) {
            return false;
        }

        // When the root is selected, field stays null and is never dereferenced, because enabled
        // is false.
        final FieldNode field = rootNodeSelected ? null : (FieldNode) list.get(0);
        final boolean singleSelection = list.size() == 1;

        // Example: two editable fields selected gives enabled true but singleEditable false, so
        // EDIT_MASKING and REMOVE_MASKING are allowed while ADD_SIBLING and the moves are not.
        boolean enabled = !rootNodeSelected;
        if(enabled) {
            if(field.isGroup()) {
                enabled = !field.getPolicy().isGroupReadOnly();
            } else {
                enabled = !field.getPolicy().isReadOnly();
            }

        }

        final boolean singleEditable = enabled && singleSelection;

        switch (type) {
            case ADD_CHILD:
                return singleEditable || rootNodeSelected;
            case ADD_SIBLING:
            case MOVE_UP:
            case MOVE_DOWN:
                return singleEditable;
            case EDIT_MASKING:
                return enabled;
            case REMOVE_MASKING:
                return !rootNodeSelected && list.stream().anyMatch(isRemovable());
            default:
                throw new IllegalStateException("Invalid Precondition Type");
        }

    }

    /**
     * A field is removable when it is not read-only for its kind, using the same rule as
     * colorFilter.
     */
    private Predicate isRemovable() {
        return field -> {
            if (((FieldNode) field).isGroup()) {
                return !((FieldNode) field).getPolicy().isGroupReadOnly();
            } else {
                return !((FieldNode) field).getPolicy().isReadOnly();
            }
        };
    }

}
