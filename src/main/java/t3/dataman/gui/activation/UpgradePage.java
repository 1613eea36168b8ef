/*
 * Builds a fixed page saying the account has no licence, with a link that opens the License
 * Manager in the browser and a link to sign in with another account. Back and Next are disabled
 * and the page cannot finish, so the user leaves by that link or by cancelling.
 */
package t3.dataman.gui.activation;

import static t3.utils.swt.GridDataBuilder.gridData;
import static t3.utils.swt.GridLayoutBuilder.gridLayout;
import static t3.utils.swt.UiThread.createWrappingLabel;
import static t3.utils.swt.UiThread.openLinksInBrowser;

import javax.annotation.Nonnull;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;

import t3.common.account.AccountManager;
import t3.utils.AccessChecker;
import t3.utils.HelpLinks;

/**
 * Shown when the account holds no licence (or an expired one) and no trial runs: the user can
 * buy a licence or sign in with another account. The wizard cannot finish here.
 */
public class UpgradePage extends BasePage {

    public UpgradePage(String name) {
        super(name);
    }

    @Override
    void createContents(Composite parent) {
        final Composite rootComposite = new Composite(parent, SWT.NONE);
        rootComposite.setLayout(gridLayout().margins(30, 30, 30, 30).spacing(0, 15).toLayout());
        rootComposite.setLayoutData(gridData().grab(true, true).toLayoutData());

        final Label title = (Label) createWrappingLabel(rootComposite, false);
        title.setText("Your account has no license for " + AccessChecker.getProductName());
        title.setFont(getHeadingFont());

        final Link text = (Link) createWrappingLabel(rootComposite, true);
        text.setText("To use " + AccessChecker.getProductName() + ", please visit the <a href=\"" + HelpLinks.LICENSE_MANAGER_URL
                + "\">License Manager</a> to buy a license, then sign in again.");
        // Clicked links open in the browser instead of inside the page.
        openLinksInBrowser(text);

        // The current user is logged out before the start page is shown, so the account that has
        // no licence is no longer held when a new sign-in starts there.
        createLink(rootComposite, null, "Sign in with another account", () -> {
            AccountManager.INSTANCE.logUserOut();
            getContainer().showPage(getWizard().startPage);
        });
    }

    @Nonnull
    @Override
    public PageId getPageId() {
        return PageId.Upgrade;
    }

    @Override
    public IWizardPage getPreviousPage() {
        return null;
    }

    @Override
    public IWizardPage getNextPage() {
        return null;
    }
}
