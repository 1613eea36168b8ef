/*
 * Typed value dialog fixed to FieldType.CODE_WITH_SCOPE; its content editor, parsing and OK
 * validation come entirely from TypedValueDialog.
 */
package t3.utils.docsview.extra.editors;

import org.eclipse.swt.widgets.Shell;

import app.capture.core.CaptureFlags;
import app.utils.document.FieldType;
import t3.utils.format.IdFormatter;

/**
 * Edits a value of type CODE_WITH_SCOPE as shell JSON.
 */
public class CodeWithScopeValueDialog extends TypedValueDialog {

    public CodeWithScopeValueDialog(Shell shell, IdFormatter formatter, CaptureFlags editorContext) {
        super(shell, FieldType.CODE_WITH_SCOPE, formatter, editorContext);
    }
}
