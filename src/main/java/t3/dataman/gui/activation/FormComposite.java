/*
 * A Composite whose children that have no background of their own draw with its background, set
 * once at construction.
 */
package t3.dataman.gui.activation;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

/**
 * A page body holding a form; its children take its background.
 */
class FormComposite extends Composite {

    FormComposite(Composite parent, int style) {
        super(parent, style);
        setBackgroundMode(SWT.INHERIT_DEFAULT);
    }
}
