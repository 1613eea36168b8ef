/*
 * Wraps a read-only SWT combo over an enum's constants. The combo's item indexes are kept aligned
 * with getEnumConstants, so a selection translates directly between index and constant. Callers
 * build it through create, then attach layout data and selection listeners through the forwarding
 * methods.
 */
package t3.utils.gui;

import java.util.function.Consumer;
import java.util.function.Function;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;

/**
 * A read-only combo of an enum's constants, shown by their labels.
 */
public class ResultsController<E extends Enum<E>> {
    private final Combo combo;
    private final E[] values;

    private ResultsController(Composite parent, Class<E> type, Function<E, String> labels) {
        combo = new Combo(parent, SWT.DROP_DOWN | SWT.READ_ONLY);
        // Combo item i corresponds to values[i], in declaration order; every later index lookup
        // relies on this.
        values = type.getEnumConstants();
        for (E value : values) {
            String label = labels.apply(value);
            // A null label falls back to the constant's name, so every constant still gets an item
            // and the indexes stay aligned.
            combo.add(label == null ? value.name() : label);
        }
    }

    /** The combo; a non-null initial value is selected. */
    public static <E extends Enum<E>> ResultsController<E> create(Composite parent, Class<E> type, E initial,
            Function<E, String> labels) {
        ResultsController<E> controller = new ResultsController<>(parent, type, labels);
        // A null initial value matches no constant and leaves nothing selected.
        controller.setSelected(initial);
        return controller;
    }

    public void setLayoutData(Object data) {
        combo.setLayoutData(data);
    }

    public void onSelection(Consumer<E> listener) {
        // The listener receives the selected constant, not the index.
        combo.addListener(SWT.Selection, event -> listener.accept(getSelected()));
    }

    public void setSelected(Object value) {
        for (int i = 0; i < values.length; i++) {
            // Identity comparison: null or a value of another type selects nothing and leaves the
            // previous selection in place.
            if (values[i] == value) {
                combo.select(i);
            }
        }
    }

    public E getSelected() {
        int index = combo.getSelectionIndex();
        // An index of -1 (no selection) becomes null.
        return index < 0 ? null : values[index];
    }

    public void setVisible(boolean visible) {
        combo.setVisible(visible);
    }
}
