/*
 * Adds a child field under the selected field, or under the root when nothing is selected, through
 * a dialog, and lets that addition be undone and redone. Each public entry point first checks
 * data-masking access on the parent's shell. It then runs its private worker through the parent
 * cast to UiRunner. Added nodes go into a per-instance ActionHistory, and each add, undo or redo
 * that acts on a node writes a plain entry to the session's secondary log.
 */
package t3.dataman.gui.datamasking.datamaskinggui.datamaskingtab.childfield;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Composite;

import t3.dataman.gui.datamasking.datamaskinggui.dialog.FieldDialog;
import t3.dataman.gui.datamasking.datamaskinggui.dialog.FieldDialogBuilder;
import t3.dataman.gui.datamasking.datamaskinggui.dialog.FieldDialogMode;
import t3.dataman.gui.datamasking.datamaskinggui.datamaskingtab.ActionHistory;
import t3.dataman.gui.datamasking.datamaskinggui.datamaskingtab.FieldListener;
import t3.dataman.gui.datamasking.datamaskinggui.datamaskingtab.FieldModelHost;
import t3.dataman.gui.datamasking.datamaskinggui.datamaskingtab.FieldNode;
import t3.dataman.gui.datamasking.datamaskinggui.datamaskingtab.LogMessage;
import t3.dataman.gui.datamasking.datamaskinggui.datamaskingtab.SessionHost;
import t3.dataman.gui.datamasking.datamaskinggui.datamaskingtab.UiRunner;
import t3.utils.AccessChecker;
import t3.utils.Feature;
import t3.utils.sqlexport.schema.SchemaField;
import t3.utils.sqlexport.model.SchemaFieldType;

public class ChildFieldAction implements UndoableAction {
    /**
     * Generated once when the class loads, so it is shared by all instances and differs from run
     * to run.
     */
    public static final UUID uuid = UUID.randomUUID();
    /**
     * Must also implement UiRunner, FieldModelHost and SessionHost; otherwise the casts in this
     * class throw ClassCastException.
     */
    private final Composite parent;
    /**
     * Holds the nodes this instance added; undo and redo draw on it through popUndo and popRedo.
     */
    private final ActionHistory history;
    
    public static ChildFieldAction create(Composite parent) {
        return new ChildFieldAction(parent);
    }
    
    private ChildFieldAction(Composite parent) {
        this.history = new ActionHistory();
        this.parent = parent;
    }
    
    @Override
    public boolean execute() {
        // Without access nothing runs and the history is left untouched.
        if (!AccessChecker.hasAccess(parent.getShell(), Feature.DATA_MASKING))
            return false;
        
        // A lambda cannot assign a local variable, so this holder carries the result of
        // addChildField back out of the runnable.
        AtomicBoolean result = new AtomicBoolean(false);
        ((UiRunner) parent).run(() -> {
            result.set(addChildField());
        });
        
        return result.get();
    }
    
    private boolean addChildField() {
        // For example, with nothing selected and a root present, the new child goes under the
        // root; with no root either, the method returns false and no dialog opens.
        FieldNode parentField = ((FieldModelHost) parent).getMaskingComposite().getSingleSelection();
        if (parentField == null) {
            // Nothing selected: fall back to the root field
            parentField = ((FieldModelHost) parent).getMaskingComposite().getRootField();
            if (parentField == null)
                return false;
        }
        // An empty result means the dialog was cancelled, so nothing is recorded or logged.
        Optional<FieldNode> dialogResult = promptAndAddChild(parentField);
        
        if (dialogResult.isPresent()) {
            FieldNode action = dialogResult.get();
            
            // Recording the added node is what lets undoAddChild later find and detach it.
            history.record(action);
            ((SessionHost) parent).getMaskingSession().getLogPair().getSecondaryLog().logPlain(LogMessage.forField(
                    "Add child field '" + action.getSchemaField().getName() + "'",
                    action.getParent().getSchemaField().getName()
            ));
            return true;
        }
        return false;
    }
    
    @Override
    public void undo() {
        if (!AccessChecker.hasAccess(parent.getShell(), Feature.DATA_MASKING))
            return;
        
        ((UiRunner) parent).run(this::undoAddChild);
    }
    
    private void undoAddChild() {
        // An empty undo history makes undo a silent no-op.
        Optional<FieldNode> field = history.popUndo();
        if (field.isEmpty())
            return;
        
        FieldNode toRemove = field.get();
        // This local shadows the parent field, so the log call below uses this.parent for the
        // widget.
        FieldNode parent = toRemove.getParent();
        parent.removeChild(toRemove);
        ((SessionHost) this.parent).getMaskingSession().getLogPair().getSecondaryLog().logPlain(LogMessage.forField(
                "Undo: Add child field '" + toRemove.getSchemaField().getName() + "'",
                toRemove.getParent().getSchemaField().getName()
        ));
    }
    
    @Override
    public void redo() {
        if (!AccessChecker.hasAccess(parent.getShell(), Feature.DATA_MASKING))
            return;
    
        ((UiRunner) parent).run(this::redoAddChild);
    }
    
    private void redoAddChild() {
        Optional<FieldNode> fieldDup = history.popRedo();
        if (fieldDup.isEmpty())
            return;
        
        FieldNode toReadd = fieldDup.get();
        
        FieldNode parent = toReadd.getParent();
        // The node is re-added with its own isIncluded flag, so an excluded child comes back
        // excluded.
        parent.addChild(toReadd, toReadd.isIncluded());
        ((SessionHost) this.parent).getMaskingSession().getLogPair().getSecondaryLog().logPlain(LogMessage.forField(
                "Redo: Add child field '" + toReadd.getSchemaField().getName() + "'",
                toReadd.getParent().getSchemaField().getName()
        ));
    }
    
    /**
     * Configures a {@link FieldNode} and adds it to the passed in {@code parentNode}.
     * @param parentNode The parent node to add the field to.
     * @return An optional containing the added field, or an empty optional if no field was added.
     */
    protected Optional<FieldNode> promptAndAddChild(FieldNode parentNode) {
        if (parentNode == null)
            return Optional.empty();
        
        // Create a container for the new field
        FieldNode newField = new FieldNode(parentNode, new SchemaField(null, "", SchemaFieldType.CHILD));
        
        // The dialog edits newField, which already points at parentNode, but the node is not in
        // the parent's children until addChild below runs.
        FieldDialog fieldDialog = new FieldDialogBuilder(parent.getShell(), newField)
                .mode(FieldDialogMode.ADD_CHILD)
                .build();

        // Any result other than OK counts as cancel, including closing the window.
        if (fieldDialog.open() != Window.OK) {
            // The field is discarded, so detach its listener
            newField.setListener((FieldListener) null);
            return Optional.empty();
        }
    
        String name = fieldDialog.getFieldName();
        // The aliases are copied into a LinkedHashSet, which keeps the dialog's order and drops
        // duplicates.
        List<String> aliases = fieldDialog.getAliases();
    
        // Configure the new field
        newField.setSchemaField(new SchemaField(null, name, SchemaFieldType.CHILD))
                .setAliases(new LinkedHashSet<>(aliases), false)
                .update();
        
        // Add the new field to the model
        parentNode.addChild(newField, !fieldDialog.isExcluded());
    
        // Show the new field in the view
        ((FieldModelHost) parent).getMaskingComposite().select(newField);
        // Returning the node lets the caller record it for undo.
        return Optional.of(newField);
    }
}
