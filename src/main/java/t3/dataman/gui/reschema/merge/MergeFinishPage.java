/*
 * Last page of MergeWizard. A null next page ends the page chain, and Back returns to the wizard's
 * merge options page.
 */
package t3.dataman.gui.reschema.merge;

import org.eclipse.jface.wizard.IWizardPage;

class MergeFinishPage extends MergePreviewPage
{
    final MergeWizard wizard;

    MergeFinishPage(MergeWizard wizard, WizardState state)
    {
        super(state);
        this.wizard = wizard;
    }

    @Override
    public IWizardPage getNextPage()
    {
        return null;
    }

    @Override
    public IWizardPage getPreviousPage()
    {
        return wizard.mergeOptionsPage;
    }
}
