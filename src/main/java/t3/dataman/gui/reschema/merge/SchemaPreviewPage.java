/*
 * Options page of SourceMergeWizard whose links depend on the mode. In change-source mode it
 * follows the collection picker and ends the wizard. In merge mode it follows the source preview
 * and leads to the review page.
 */
package t3.dataman.gui.reschema.merge;

import org.eclipse.jface.wizard.IWizardPage;

import t3.dataman.gui.reschema.MergeOptions;
import t3.dataman.gui.reschema.wizard.OptionsPage;

class SchemaPreviewPage extends OptionsPage
{
    final SourceMergeWizard wizard;

    SchemaPreviewPage(SourceMergeWizard wizard, MergeOptions mergeOptions, boolean allowProperty, boolean allowUnwind, boolean allowSubDocument)
    {
        super(mergeOptions, allowProperty, allowUnwind, allowSubDocument);
        this.wizard = wizard;
    }

    @Override
    public IWizardPage getNextPage()
    {
        if (wizard.state.getMode() == MergeMode.CHANGE_SOURCE) {
            return null;
        }
        return wizard.mergeReviewPage;
    }

    @Override
    public IWizardPage getPreviousPage()
    {
        if (wizard.state.getMode() == MergeMode.CHANGE_SOURCE) {
            return wizard.collectionPickPage;
        }
        return wizard.sourcePreviewPage;
    }

    @Override
    public boolean performFinish()
    {
        // The review page's preview starts before the base finish runs; its worker fills the
        // review page later on the UI thread.
        wizard.mergeReviewPage.runPreview();
        return super.performFinish();
    }
}
