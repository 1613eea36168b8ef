/*
 * Forms one link of a chain of change listeners: by default a change is handed up parent by
 * parent, and it stops where getParent() returns null.
 */
package t3.dataman.gui.datamasking.datamaskinggui.datamaskingtab;

/**
 * A place in the masking field tree that hears of changes below it: a field's parent, up to the
 * root.
 */
public interface FieldListener {

    FieldListener getParent();

    boolean isRoot();

    /**
     * Told when a field below changed (children, aliases or rules); passes it on to its parent.
     */
    default void fieldChanged(FieldNode field) {
        if (getParent() != null) {
            getParent().fieldChanged(field);
        }
    }
}
