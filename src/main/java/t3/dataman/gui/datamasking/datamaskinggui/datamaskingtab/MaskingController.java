/*
 * Ends the chain of field listeners for a masking tree. Any field change marks the model modified
 * and is announced as SWT.Modify on the attached source, whose listener, added in attach,
 * refreshes the composite. Without a source the composite is refreshed directly, so the tree is
 * redrawn either way.
 */
package t3.dataman.gui.datamasking.datamaskinggui.datamaskingtab;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

import t3.utils.ListenerSource;

/**
 * Keeps the masking tree in step with its model: it hears the field changes of the root, tells the
 * source control (SWT.Modify) and redraws the tree when the source says the model changed.
 */
public class MaskingController implements FieldListener {

    private final MaskingTreeComposite composite;
    private final Listener modifyListener;
    private ListenerSource source;
    private boolean modified;

    public MaskingController(MaskingTreeComposite composite) {
        this.composite = composite;
        // Built once, so detach can remove the same instance that attach added.
        this.modifyListener = event -> composite.refresh();
    }

    public void attach(ListenerSource source) {
        this.source = source;
        source.addListener(SWT.Modify, modifyListener);
    }

    public void detach(ListenerSource source) {
        source.removeListener(SWT.Modify, modifyListener);
        // The listener is removed from the given source either way, but the source is only
        // forgotten when it is the current one.
        if (this.source == source) {
            this.source = null;
        }
    }

    public void setModified(boolean modified) {
        this.modified = modified;
    }

    public boolean isModified() {
        return modified;
    }

    /**
     * Builds the tree's items again from the model, expanded as for a new input.
     */
    public void refresh() {
        Object input = composite.getTreeViewer().getInput();
        // Setting the same input again makes the viewer rebuild all of its items.
        composite.getTreeViewer().setInput(input);
    }

    /**
     * The model was edited: marks it modified and tells the source, whose listeners redraw.
     */
    public void update() {
        setModified(true);
        if (source != null) {
            source.notifyListeners(SWT.Modify, new Event());
        } else {
            composite.refresh();
        }
    }

    @Override
    public FieldListener getParent() {
        return null;
    }

    @Override
    public boolean isRoot() {
        return true;
    }

    @Override
    public void fieldChanged(FieldNode field) {
        // Which field changed is ignored; every change is handled the same way.
        update();
    }
}
