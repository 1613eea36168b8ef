/*
 * Lets the user type or paste an activation code and submits it through the wizard's login
 * service. Each text change hides the error label and makes the container re-check its buttons,
 * and canFlipToNextPage enables Next only for non-empty text while no check is running.
 * submitActivationCode raises the verifying flag and starts the asynchronous activation. When that
 * completes it clears the flag on the UI thread and then either shows the error label, or marks
 * the browser login page as accepted, reloads access state and moves on to the activated page.
 */
package t3.dataman.gui.activation;

import static t3.utils.swt.GridDataBuilder.gridData;
import static t3.utils.swt.GridLayoutBuilder.gridLayout;
import static t3.utils.swt.UiThread.asyncExec;
import static t3.utils.swt.UiThread.createWrappingLabel;
import static t3.utils.swt.UiThread.syncExec;

import javax.annotation.Nonnull;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.pmw.tinylog.Logger;

import t3.dataman.gui.MainWindow;
import t3.utils.AccessChecker;
import t3.utils.gui.icons.IconLoader;
import t3.utils.gui.icons.IconName;
import t3.utils.swt.ControlFactories;

public class ActivationCodePage extends BasePage {

  private Composite pageComposite;

  Text codeText;
  private CLabel errorLabel;
  /**
   * True from submission until the activation result arrives; it keeps Next disabled so the same
   * code is not sent twice.
   */
  private boolean verifying = false;

  public ActivationCodePage(String name) {
    super(name);
  }

  @Override
  void createContents(Composite parent) {

    pageComposite = new FormComposite(parent, SWT.NONE);
    pageComposite.setLayout(gridLayout().margins(30, 30, 30, 0).spacing(0, 15).toLayout());
    pageComposite.setLayoutData(gridData().grab(true, true).toLayoutData());

    // region HEADING
    final Label heading = (Label) createWrappingLabel(pageComposite, false);
    heading.setText("I am asked to type an activation code");
    heading.setFont(getHeadingFont());

    final Label description = (Label) createWrappingLabel(pageComposite, false);
    description.setText("To complete your activation, please type the activation code displayed in your browser window in the box below, then click Next to continue.");
    // endregion

    // region CODE
    final Composite codeComp = new Composite(pageComposite, SWT.NONE);
    codeComp.setLayout(gridLayout().numColumns(2).toLayout());
    codeComp.setLayoutData(gridData().grab(true, false).toLayoutData());

    codeText = (Text) ControlFactories.TEXT.create(codeComp);
    codeText.setLayoutData(gridData().grab(true, false).toLayoutData());
    // The listener reads errorLabel, which is assigned further down, so it relies on no text
    // change happening before that assignment.
    codeText.addModifyListener(event -> {
      errorLabel.setVisible(false);
      getWizard().getContainer().updateButtons();
    });

    final ToolBar toolBar = (ToolBar) ControlFactories.TOOL_BAR.create(codeComp);
    final ToolItem hyperlinkBtn = new ToolItem(toolBar, SWT.PUSH);
    hyperlinkBtn.setImage(IconLoader.getImage(IconName.Paste));
    hyperlinkBtn.setToolTipText("Paste");
    hyperlinkBtn.addSelectionListener(
       new PasteListener(this));
    // endregion

    errorLabel = new CLabel(pageComposite, SWT.NONE);

    errorLabel.setImage(IconLoader.getImage(IconName.Warning));
    errorLabel.setText("Sorry, something went wrong.\nPlease try to sign in again or contact support.");
    // System colours are owned by the display, so this colour needs no disposal by the page.
    errorLabel.setForeground(getShell().getDisplay().getSystemColor(SWT.COLOR_RED));
    errorLabel.setVisible(false);

  }

  @Override
  public void refresh() {
    pageComposite.layout(true, true);
    super.refresh();
  }

  @Override
  public boolean canFlipToNextPage() {
    // Example: text "ABC" while no check is running enables Next; empty text, or any text during a
    // check, disables it. Whitespace-only text still counts as non-empty here.
    return !codeText.getText().isEmpty() && !verifying;
  }

  @Nonnull
  @Override
  public PageId getPageId() {
    return PageId.LoginPage;
  }

  @Override
  public boolean submitActivationCode() {
    // The flag is set and the buttons are updated before the request starts, so Next is already
    // disabled while the request is in flight.
    verifying = true;
    errorLabel.setVisible(false);
    getWizard().getContainer().updateButtons();

    // The code is trimmed first, so " ABC " is sent as "ABC".
    getWizard().getLoginService()
       .activate(codeText.getText().trim())
       .whenComplete((v, e) -> {
         asyncExec(() -> {
           verifying = false;
           getWizard().getContainer().updateButtons();
         });

         if (e != null) {
           syncExec(() -> errorLabel.setVisible(true));
           Logger.warn(e);

         } else {
           syncExec(() -> {
             // These flags are what BrowserLoginPage.refresh and getNextPage test, so setting both
             // makes that page treat the login as finished.
             getWizard().browserLoginPage.canProceed = true;
             getWizard().browserLoginPage.codeAccepted = true;
             AccessChecker.reload();

             MainWindow.getInstance().updateTitle();
             // The move is skipped if the user has already left this page while the request was
             // running.
             if (isShowing()) {
               IWizardPage nextPage = this.getNextPage();
               if (nextPage != null) {
                 getContainer().showPage(nextPage);
               }
             }
           });
         }
       });
    // Always returns false; any page change happens later, in the completion callback.
    return false;
  }

  @Override
  public IWizardPage getPreviousPage() {
    return getWizard().browserLoginPage;
  }

  @Override
  public IWizardPage getNextPage() {
    return getWizard().activatedPage;
  }

}
