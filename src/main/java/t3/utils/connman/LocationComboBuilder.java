/*
 * Builds a read-only drop-down combo inside its own composite and recolours its text on every
 * selection. The shared AtomicBoolean is read at selection time, so its owner can flip it later
 * and the next selection picks up the change.
 */
package t3.utils.connman;

import java.util.concurrent.atomic.AtomicBoolean;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;

/**
 * The read-only combo of the folders a resource may be kept in. While sharingRequired is set (Team
 * Sharing asks for a writable folder and the chosen one isn't), the combo shows it in red.
 */
public class LocationComboBuilder {

    private final Composite parent;
    private final AtomicBoolean sharingRequired;

    public LocationComboBuilder(Composite parent, AtomicBoolean sharingRequired) {
        this.parent = parent;
        this.sharingRequired = sharingRequired;
    }

    public Combo build() {
        // The combo sits in a composite of its own, which takes the grid data on Linux.
        Composite holder = new Composite(parent, SWT.NONE);
        // FillLayout makes the combo fill its holder, so sizing the holder sizes the combo.
        holder.setLayout(new FillLayout());
        Combo combo = new Combo(holder, SWT.READ_ONLY | SWT.DROP_DOWN);
        // Null restores the default text colour. The colour changes only when a selection event
        // fires, not when the flag alone changes.
        combo.addListener(SWT.Selection, e -> combo.setForeground(sharingRequired.get()
                ? combo.getDisplay().getSystemColor(SWT.COLOR_RED) : null));
        return combo;
    }
}
