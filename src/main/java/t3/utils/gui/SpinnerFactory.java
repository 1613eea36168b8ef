/*
 * The way to obtain a ProgressSpinner from outside its package, since its constructor is
 * package-private.
 */
package t3.utils.gui;

import org.eclipse.swt.widgets.Composite;

/**
 * Creates progress spinners.
 */
public final class SpinnerFactory {

    private SpinnerFactory() {
    }

    public static ProgressSpinner createSpinner(Composite parent, int style, SpinnerIcon icon) {
        return new ProgressSpinner(parent, style, icon);
    }
}
