/*
 * Builds a fixed page saying the licence cannot be used here, with the current licence status
 * title as the reason and a mail link to support. The reason is filled in by refresh rather than
 * when the page is built, so every showing reads the status again.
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

import t3.common.license2.LicenseManager;
import t3.utils.HelpLinks;

/**
 * Shown when the licence server denied usage of the account's licence; tells why.
 */
public class AccessDeniedPage extends BasePage {

    private Composite rootComposite;
    private Label reasonLabel;

    public AccessDeniedPage(String name) {
        super(name);
    }

    @Override
    void createContents(Composite parent) {
        rootComposite = new Composite(parent, SWT.NONE);
        rootComposite.setLayout(gridLayout().margins(30, 30, 30, 30).spacing(0, 15).toLayout());
        rootComposite.setLayoutData(gridData().grab(true, true).toLayoutData());

        final Label title = (Label) createWrappingLabel(rootComposite, false);
        title.setText("Your license cannot be used on this computer");
        title.setFont(getHeadingFont());

        // Left empty here; refresh gives it its text each time the page is shown.
        reasonLabel = (Label) createWrappingLabel(rootComposite, false);

        final Link text = (Link) createWrappingLabel(rootComposite, true);
        text.setText("Please <a href=\"mailto:" + HelpLinks.SUPPORT_EMAIL + "\">contact our customer support</a> to resolve this issue.");
        openLinksInBrowser(text);
    }

    @Override
    public void refresh() {
        reasonLabel.setText(LicenseManager.getInstance().getLicenseState().getStatus().getTitle());
        // Lays out all descendants again, so the wrapping reason label gets a height that fits its
        // new text.
        rootComposite.layout(true, true);
        super.refresh();
    }

    @Nonnull
    @Override
    public PageId getPageId() {
        return PageId.Denied;
    }

    /**
     * With no previous and no next page, Back and Next stay disabled, and Denied is not Finish, so
     * the user can only cancel.
     */
    @Override
    public IWizardPage getPreviousPage() {
        return null;
    }

    @Override
    public IWizardPage getNextPage() {
        return null;
    }
}
