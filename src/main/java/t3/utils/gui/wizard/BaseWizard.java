/*
 * Asks every BasePage of the wizard for its finish or cancel vote and returns true only if all of
 * them agree; other pages have no say.
 */
package t3.utils.gui.wizard;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;

/**
 * A wizard whose pages take part in finishing and cancelling: it finishes (or cancels) only when
 * every BasePage agrees.
 */
public abstract class BaseWizard extends Wizard {

    protected void addWizardPage(IWizardPage page) {
        addPage(page);
    }

    @Override
    public boolean performFinish() {
        boolean finished = true;
        for (IWizardPage page : getPages()) {
            if (page instanceof BasePage basePage) {
                // &= does not short-circuit, so every page is asked even after one refuses; with
                // no BasePage the result is true.
                finished &= basePage.performFinish();
            }
        }
        return finished;
    }

    @Override
    public boolean performCancel() {
        boolean cancelled = true;
        for (IWizardPage page : getPages()) {
            if (page instanceof BasePage basePage) {
                cancelled &= basePage.performCancel();
            }
        }
        return cancelled;
    }
}
