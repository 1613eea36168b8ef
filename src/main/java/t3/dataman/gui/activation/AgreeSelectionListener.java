/*
 * Keeps the EULA page's completion state in step with its agree radio button. Every selection
 * event on that button sets the page complete exactly when the button is selected, and an SWT
 * radio also fires when it is deselected, so choosing the other option clears it again.
 */
package t3.dataman.gui.activation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class AgreeSelectionListener extends SelectionAdapter {

  final EulaPage page;

  AgreeSelectionListener(EulaPage page) {

    this.page = page;
  }


  @Override
  public void widgetSelected(SelectionEvent e) {
    page.setPageComplete(page.agreeButton.getSelection());
  }
}
