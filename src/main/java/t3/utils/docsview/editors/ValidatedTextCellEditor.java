package t3.utils.docsview.editors;

import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

import t3.utils.docsview.editors.values.FieldGroup;
import t3.utils.docsview.editors.values.StringFieldGroup;
import t3.utils.gui.ColorFactory;
import t3.utils.gui.theming.Theme;
import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.LayoutBuilder;
import t3.utils.swt.UiThread;

/**
 * Generic cell editor for validated single-line TextCellEditor.<br>
 * Handles all types that can be edited by entering a single line of text
 *  <p>
 * Wraps a TextCellEditor around a value handler.<br>
 *  Validates the input to visually indicate invalid values.<br>
 *  Converts the validated value into the native type.<br>
 */
public class ValidatedTextCellEditor extends TextCellEditor
{
  protected FieldGroup valueHandler;
  protected Button dialogButton;
  /**
   * The value given to doSetValue, returned again when the text does not parse.
   */
  private Object originalValue;

  public ValidatedTextCellEditor( Composite parent ) {
    super(parent);
  }

  protected FieldGroup createValueHandler() {
    return new StringFieldGroup();
  }

  @Override protected Object doGetValue() {
    String s = super.doGetValue().toString();
    // Original value of any type is returned if the value is invalid
    Object value = valueHandler.parse(s).getValue();
    // Any null parse result, not only an error, restores the original value.
    if ( value == null ) {
      return originalValue;
    }
    return value;
  }

  @Override protected void doSetValue( Object value ) {
    // Stored before formatting so doGetValue can hand back the unformatted original.
    originalValue = value;
    super.doSetValue( valueHandler.format(value) );
  }

  @Override protected Control createControl( Composite parent ) {

    Composite cell = new Composite(parent, SWT.NONE);
    // Two columns: the text, then a "..." button that is hidden here and has a zero width hint.
    cell.setLayout(LayoutBuilder.create().numColumns(2).equalWidth(false).margins(0, 0)
      .extendedMargins(0, 0, 0, 0).spacing(0, 5).build());
    cell.setFont(parent.getFont());
    cell.setBackground(parent.getBackground());

    super.createControl(cell);

    text.setLayoutData(GridDataBuilder.create().grab(true, false).align(SWT.FILL, SWT
      .CENTER).hint(SWT.DEFAULT, UiThread.scaleHeight(text.getLineHeight())).build());
    this.dialogButton = new Button(cell, SWT.DOWN);
    this.dialogButton.setText("...");
    this.dialogButton.setVisible(false);
    this.dialogButton.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.FILL)
      .grab(false, true).hint(0, SWT.DEFAULT).build());

    // Each cell editor decides which value handler to use:
    valueHandler = createValueHandler();

    // Read once, so the error color can later be switched back to it.
    final Color NORMAL= Theme.getColor("primary-background", text.getBackground());

    // Only the background changes; the text stays as typed.
    Runnable normalizeValue = () -> {
      final String s = super.doGetValue().toString();
      if (valueHandler.parse(s).getErrorMessage() != null) {
        text.setBackground(ColorFactory.getErrorBackground());
      } else {
        text.setBackground(NORMAL);
      }
    };

    valueHandler.setInvalidMessage("The original value will be kept");

    // update the background color whenever the text changes:
    valueHandler.setOnChange(normalizeValue);
    valueHandler.attach(this.text);

    return cell;
  }

  @Override public void deactivate() {
    super.deactivate();
    // valueHandler is null if the control was never created.
    if ( valueHandler != null ) valueHandler.deactivate();
  }
}
