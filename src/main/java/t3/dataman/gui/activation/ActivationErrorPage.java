/*
 * Builds a fixed error page with a support mail link and a link back to the sign-in start page,
 * and keeps no state of its own. Next is disabled, and the page cannot finish because Error is not
 * Finish.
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

import t3.utils.HelpLinks;

/**
 * Shown when the sign-in failed or brought no account; leads back to the start.
 */
public class ActivationErrorPage extends BasePage {

    public ActivationErrorPage(String name) {
        super(name);
    }

    @Override
    void createContents(Composite parent) {
        final Composite rootComposite = new Composite(parent, SWT.NONE);
        rootComposite.setLayout(gridLayout().margins(30, 30, 30, 30).spacing(0, 15).toLayout());
        rootComposite.setLayoutData(gridData().grab(true, true).toLayoutData());

        final Label title = (Label) createWrappingLabel(rootComposite, false);
        title.setText("Sorry, something went wrong");
        title.setFont(getHeadingFont());

        final Link text = (Link) createWrappingLabel(rootComposite, true);
        text.setText("The activation could not be completed. Please try to sign in again or <a href=\"mailto:"
                + HelpLinks.SUPPORT_EMAIL + "\">contact support</a>.");
        openLinksInBrowser(text);

        // The link jumps straight to the start page, where Next starts a new browser sign-in; a
        // null icon means createLink adds only the link.
        createLink(rootComposite, null, "Sign in again", () -> getContainer().showPage(getWizard().startPage));
    }

    @Nonnull
    @Override
    public PageId getPageId() {
        return PageId.Error;
    }

    /**
     * Back also leads to the start page, not to the page before this one in the order the pages
     * were added.
     */
    @Override
    public IWizardPage getPreviousPage() {
        return getWizard().startPage;
    }

    @Override
    public IWizardPage getNextPage() {
        return null;
    }
}
