/*
 * Last page of SourceMergeWizard in merge mode. It has no next page, and Back leads to the schema
 * options page, whose finish action starts this page's preview.
 */
package t3.dataman.gui.reschema.merge;

import org.eclipse.jface.wizard.IWizardPage;

class MergeReviewPage extends MergePreviewPage
{
    final SourceMergeWizard wizard;

    MergeReviewPage(SourceMergeWizard wizard, WizardState state)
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
        return wizard.schemaPreviewPage;
    }
}
