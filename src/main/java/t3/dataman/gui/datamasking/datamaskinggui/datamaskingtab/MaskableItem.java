/*
 * Holds one collection's masking model and active flag, and tells a single listener after either
 * is set; MaskingTabView uses this to rebuild its tree and notify the tab.
 */
package t3.dataman.gui.datamasking.datamaskinggui.datamaskingtab;

import java.util.function.Consumer;

/**
 * A collection (or table) to be masked: its masking model and whether masking is on for it.
 */
public class MaskableItem {

    private final String name;
    private UndoableAction action;
    private boolean active = true;
    /**
     * A no-op by default, so the setters call it without a null check; setting null makes them
     * throw.
     */
    private Consumer<MaskableItem> listener = item -> { };

    public MaskableItem(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public UndoableAction getAction() {
        return action;
    }

    /**
     * Returns the same object as getAction.
     */
    public UndoableAction getFieldSchema() {
        return action;
    }

    public void setFieldSchema(UndoableAction action) {
        this.action = action;
        listener.accept(this);
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
        listener.accept(this);
    }

    /**
     * Drops the rules and added fields: the model is built again from the schema.
     */
    public void reset() {
        if (action != null) {
            // The replacement goes through setFieldSchema, so the listener hears it; with no model
            // yet, nothing happens and no one is told.
            setFieldSchema(new UndoableAction(action.fieldNode.getSchemaField()));
        }
    }

    /**
     * Told after the model or the active flag changed.
     */
    public void setListener(Consumer<MaskableItem> listener) {
        this.listener = listener;
    }
}
