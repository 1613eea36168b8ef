/*
 * Typed value dialog fixed to FieldType.OBJECT; its content editor and OK validation come entirely
 * from TypedValueDialog.
 */
package t3.utils.docsview.extra.editors;

import org.eclipse.swt.widgets.Shell;

import app.capture.core.CaptureFlags;
import app.utils.document.FieldType;
import t3.utils.format.IdFormatter;

/**
 * Edits a value of type OBJECT as shell JSON.
 */
public class ObjectValueDialog extends TypedValueDialog {

    public ObjectValueDialog(Shell shell, IdFormatter formatter, CaptureFlags editorContext) {
        super(shell, FieldType.OBJECT, formatter, editorContext);
    }
}
