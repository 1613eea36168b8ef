/*
 * An information dialog titled "License" showing the given message, with no custom image and a
 * single OK button as the default.
 */
package t3.common.license.ui.dialogs;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;

/**
 * Explains a licence notice in a plain information dialog.
 */
public class MessageDialog2 extends MessageDialog {

    public MessageDialog2(Shell shell, String message) {
        super(shell, "License", null, message, INFORMATION, 0, "OK");
    }
}
