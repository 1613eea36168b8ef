package t3.utils.docsview.editors;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

import t3.utils.FieldRules;
import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.UiThread;

/**
 * Abstract base class for value editing dialogs.
 */
public abstract class ValueDialog extends Dialog
{
  protected final FieldRules rules;
  /**
   * Kept so open() can reactivate it after the dialog closes.
   */
  protected final Shell parentShell;

  protected ValueDialog( Shell parentShell, FieldRules rules ) {
    super(parentShell);
    this.rules = rules;
    this.parentShell = parentShell;
  }

  @Override public int open() {
    // Returns the Window code, 0 for OK, after reactivating the parent so focus goes back to the
    // editing window.
    int result = super.open();
    UiThread.activate(parentShell);
    return result;
  }

  /**
   * Set the initial value in the dialog
   * @param initialValue The initial value to set
   */
  public abstract void setInitialValue( Object initialValue );

  /**
   * Get the result value from the dialog
   * @return The value entered by the user
   */
  public abstract Object getResult();

  /**
   * Adds an empty column that fills the remaining space
   * @param panel a panel contained within the dialog
   */
  protected void addPaddingColumn( Composite panel ) {
    ((GridLayout) panel.getLayout()).numColumns++;
    ((GridLayout) panel.getLayout()).makeColumnsEqualWidth = false;

    // The panel must already use GridLayout. The new label fills the column just added, e.g. the
    // third of three, and grabs leftover width so the other columns keep their size.
    new Label(panel, SWT.NONE).setLayoutData(
      GridDataBuilder.create().align(SWT.FILL, SWT.FILL).grab(true, false).build());
  }
}
