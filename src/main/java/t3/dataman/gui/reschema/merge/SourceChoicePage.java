/*
 * First page of MergeWizard, with no previous page. Next leads to the options page in
 * change-source mode and to the confirmation page in merge mode.
 */
package t3.dataman.gui.reschema.merge;

import org.eclipse.jface.wizard.IWizardPage;

class SourceChoicePage extends SourceSelectionPage
{
    final MergeWizard wizard;

    SourceChoicePage(MergeWizard wizard, WizardState state)
    {
        super(state);
        this.wizard = wizard;
    }

    @Override
    public IWizardPage getNextPage()
    {
        if (wizard.state.getMode() == MergeMode.CHANGE_SOURCE) {
            return wizard.mergeOptionsPage;
        }
        return wizard.sourceConfirmPage;
    }

    @Override
    public IWizardPage getPreviousPage()
    {
        return null;
    }

}
