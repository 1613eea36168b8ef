/*
 * Shows an introduction and, when Next is pressed, starts a browser sign-in through the wizard's
 * shared LoginService. It keeps the returned future for BrowserLoginPage and for the wizard's
 * cancel. Each Next cancels the earlier request first and marks activation as pending.
 */
package t3.dataman.gui.activation;

import static t3.utils.swt.GridDataBuilder.gridData;
import static t3.utils.swt.GridLayoutBuilder.gridLayout;
import static t3.utils.swt.UiThread.createWrappingLabel;

import java.util.concurrent.CompletableFuture;

import javax.annotation.Nonnull;

import org.eclipse.swt.SWT;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import t3.common.account.AccountDetails;
import t3.utils.AccessChecker;

/**
 * First page after the agreement: Next opens the account sign-in page in the browser.
 */
public class ActivationStartPage extends BasePage {

    /**
     * The sign-in started by the last Next; BrowserLoginPage waits for it.
     */
    CompletableFuture<AccountDetails> loginRequest;

    public ActivationStartPage(String name) {
        super(name);
    }

    @Override
    void createContents(Composite parent) {
        final Composite headingComp = new Composite(parent, SWT.NONE);
        headingComp.setLayout(gridLayout().margins(30, 30, 30, 30).spacing(0, 15).toLayout());
        headingComp.setLayoutData(gridData().grab(true, true).toLayoutData());

        final Label heading = (Label) createWrappingLabel(headingComp, false);
        heading.setText("Activate " + AccessChecker.getProductName());
        heading.setFont(getHeadingFont());

        final Label description = (Label) createWrappingLabel(headingComp, false);
        description.setText("To use " + AccessChecker.getProductName() + ", sign up or log in to your account. "
                + "Click Next to open the sign-in page in your browser.");
    }

    @Nonnull
    @Override
    public PageId getPageId() {
        return PageId.Start;
    }

    /**
     * Starts the browser sign-in; the wizard then moves on to wait for it.
     */
    @Override
    public boolean submitActivationCode() {
        final ActivationWizard wizard = getWizard();
        // A request from an earlier visit is cancelled without interrupting it, so a second Next
        // never leaves two sign-ins waiting.
        if (loginRequest != null) {
            loginRequest.cancel(false);
        }
        wizard.browserLoginPage.resetFlags();
        // Program::launch is handed to the service as the way to open the sign-in address in the
        // system browser.
        loginRequest = wizard.getLoginService().login(Program::launch);
        AccessChecker.setActivationPending(true);
        // Lets the user switch to entering an activation code on the waiting page.
        wizard.browserLoginPage.activationCodeLink.setVisible(true);
        // True lets the dialog go on to the next page in the order added, the browser login page,
        // since neither this page nor the wizard overrides getNextPage.
        return true;
    }
}
