/*
 * Merge-mode page of MergeWizard, built on FieldNameLabelProvider and the shared state, placed
 * between the source choice page and the options page.
 */
package t3.dataman.gui.reschema.merge;

import org.eclipse.jface.wizard.IWizardPage;

class SourceConfirmPage extends FieldNameLabelProvider
{
    final MergeWizard wizard;

    SourceConfirmPage(MergeWizard wizard, WizardState state)
    {
        super(state);
        this.wizard = wizard;
    }

    @Override
    public IWizardPage getNextPage()
    {
        return wizard.mergeOptionsPage;
    }

    @Override
    public IWizardPage getPreviousPage()
    {
        return wizard.sourceChoicePage;
    }
}
