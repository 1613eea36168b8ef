/*
 * An immutable wrapper around one target object, fixed at construction and returned unchanged by
 * getTarget.
 */
package t3.utils.binding;

/**
 * Ties a document node to the UI or model element that shows or edits it.
 */
public class Binding {

    private final Object target;

    public Binding(Object target) {
        this.target = target;
    }

    public Object getTarget() {
        return target;
    }
}
