/*
 * Base value dialog that builds the content editor for its type through CellEditorFactory and
 * reports the editor's parse error on OK. Call setInitialValue before open, because
 * createDialogArea copies initialValue into the editor while the area is built. getResult returns
 * that initial value until OK succeeds, so a cancelled dialog still yields the starting value.
 * Only a successful parse replaces the result and closes the dialog.
 */
package t3.utils.docsview.extra.editors;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

import app.capture.core.CaptureFlags;
import app.utils.document.FieldType;
import t3.utils.FieldRules;
import t3.utils.docsview.editors.CellEditorFactory;
import t3.utils.docsview.editors.ValueDialog;
import t3.utils.docsview.editors.fields.ContentEditor;
import t3.utils.format.IdFormatter;

/**
 * A value dialog holding the content editor of its type. OK keeps the dialog open while the text
 * does not parse.
 */
public class TypedValueDialog extends ValueDialog {

    protected final FieldType type;
    protected final IdFormatter formatter;
    protected final CaptureFlags editorContext;
    protected ContentEditor editor;
    private Object initialValue;
    private Object result;

    public TypedValueDialog(Shell shell, FieldType type, IdFormatter formatter, CaptureFlags editorContext) {
        super(shell, new FieldRules());
        this.type = type;
        this.formatter = formatter;
        this.editorContext = editorContext;
        setShellStyle(getShellStyle() | org.eclipse.swt.SWT.RESIZE);
    }

    @Override
    protected void configureShell(Shell shell) {
        super.configureShell(shell);
        shell.setText("Edit value (" + type.getDescription() + ")");
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite area = (Composite) super.createDialogArea(parent);
        ((GridLayout) area.getLayout()).numColumns = 1;
        editor = CellEditorFactory.createContentEditor(type, area);
        editor.setValue(initialValue);
        return area;
    }

    @Override
    public void setInitialValue(Object initialValue) {
        this.initialValue = initialValue;
        // The result starts as the initial value, so getResult after Cancel returns the value
        // given here.
        this.result = initialValue;
    }

    @Override
    public Object getResult() {
        return result;
    }

    @Override
    protected void okPressed() {
        if (!editor.applyValue()) {
            MessageDialog.openError(getShell(), "Invalid value", editor.getErrorMessage());
            // Returning without calling super.okPressed keeps the dialog open with the text as
            // typed.
            return;
        }
        result = editor.getValue();
        super.okPressed();
    }
}
