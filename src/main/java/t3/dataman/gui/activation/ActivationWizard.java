/*
 * Holds every activation page as a field, so pages can reach and show one another directly. It
 * owns the one LoginService they share and decides when Finish is allowed. Pages are added in the
 * listed order, so the agreement opens first and pages without their own getNextPage follow that
 * order.
 */
package t3.dataman.gui.activation;

import org.eclipse.jface.dialogs.IPageChangedListener;
import org.eclipse.jface.dialogs.PageChangedEvent;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;

import t3.common.account.LoginService;
import t3.utils.AccessChecker;

/**
 * Activation: the licence agreement, the account sign-in in the browser (or an activation code),
 * then a page for the outcome. It can finish only on a final page, or on the agreement when a
 * licence is already held.
 * <p>
 * The dialog that shows it registers it as page-changed listener (each shown page is refreshed)
 * and lets it handle Next through {@link #nextPressed}.
 */
public class ActivationWizard extends Wizard implements IPageChangedListener {

    final EulaPage eulaPage = new EulaPage("eula");
    final ActivationStartPage startPage = new ActivationStartPage("start");
    final BrowserLoginPage browserLoginPage = new BrowserLoginPage("browserLogin");
    final ActivationCodePage activationCodePage = new ActivationCodePage("activationCode");
    final ActivatedPage activatedPage = new ActivatedPage("activated");
    final ActivationWarningPage warningPage = new ActivationWarningPage("warning");
    final UpgradePage upgradePage = new UpgradePage("upgrade");
    final AccessDeniedPage deniedPage = new AccessDeniedPage("denied");
    final ActivationErrorPage errorPage = new ActivationErrorPage("error");

    /**
     * One service for the wizard's whole life; the start page starts sign-ins on it and cancel
     * stops its callback server.
     */
    private final LoginService loginService = new LoginService();

    public ActivationWizard() {
        setWindowTitle("Activate " + AccessChecker.getProductName());
    }

    @Override
    public void addPages() {
        addPage(eulaPage);
        addPage(startPage);
        addPage(browserLoginPage);
        addPage(activationCodePage);
        addPage(activatedPage);
        addPage(warningPage);
        addPage(upgradePage);
        addPage(deniedPage);
        addPage(errorPage);
    }

    LoginService getLoginService() {
        return loginService;
    }

    /**
     * Next on the page: the page may take it over (and stay) by returning false from
     * submitActivationCode; true means the dialog moves on as usual.
     */
    public boolean nextPressed(IWizardPage page) {
        // Any page that is not a BasePage always lets the dialog proceed.
        return !(page instanceof BasePage) || ((BasePage) page).submitActivationCode();
    }

    @Override
    public void pageChanged(PageChangedEvent event) {
        // Only BasePage pages are refreshed; the event hands the selected page over as a plain
        // Object.
        if (event.getSelectedPage() instanceof BasePage) {
            ((BasePage) event.getSelectedPage()).refresh();
        }
    }

    @Override
    public boolean canFinish() {
        final IWizardPage page = getContainer().getCurrentPage();
        // On the agreement page Finish needs a licence already held as well as the page's own
        // consent, so when there is no licence Finish stays off whatever the page answers.
        if (page == eulaPage) {
            return AccessChecker.isLicensed() && eulaPage.canFinish();
        }
        return page instanceof BasePage && ((BasePage) page).canFinish();
    }

    @Override
    public boolean performFinish() {
        // Finishing does nothing more; returning true just closes the dialog.
        return true;
    }

    @Override
    public boolean performCancel() {
        // A waiting sign-in is stopped first; returning true then lets the dialog close.
        cancel();
        return true;
    }

    /**
     * Stops a sign-in still waiting for the browser.
     */
    public void cancel() {
        if (startPage.loginRequest != null) {
            startPage.loginRequest.cancel(false);
        }
        loginService.stopCallbackServer();
    }
}
