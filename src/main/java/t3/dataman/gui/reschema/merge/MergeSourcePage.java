/*
 * First page of SourceMergeWizard, so it has no previous page. Next follows the mode chosen here:
 * change-source goes to the collection picker, merge goes to the source preview page.
 */
package t3.dataman.gui.reschema.merge;

import org.eclipse.jface.wizard.IWizardPage;

class MergeSourcePage extends SourceSelectionPage
{
    final SourceMergeWizard wizard;

    MergeSourcePage(SourceMergeWizard wizard, WizardState state)
    {
        super(state);
        this.wizard = wizard;
    }

    @Override
    public IWizardPage getNextPage()
    {
        if (wizard.state.getMode() == MergeMode.CHANGE_SOURCE) {
            return wizard.collectionPickPage;
        }
        return wizard.sourcePreviewPage;
    }

    @Override
    public IWizardPage getPreviousPage()
    {
        return null;
    }
}
