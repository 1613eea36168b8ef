/*
 * Options page shared by both merge paths. It reads the mode from the wizard's state on each call,
 * so a change of mode redirects Next and Back without rebuilding the page.
 */
package t3.dataman.gui.reschema.merge;

import org.eclipse.jface.wizard.IWizardPage;

import t3.dataman.gui.reschema.MergeOptions;
import t3.dataman.gui.reschema.wizard.OptionsPage;

/**
 * Options page of the merge wizard: last page when changing the source, followed by the preview
 * when merging.
 */
class MergeOptionsPage extends OptionsPage
{
    final MergeWizard wizard;

    MergeOptionsPage(MergeWizard wizard, MergeOptions mergeOptions, boolean allowProperty, boolean allowUnwind, boolean allowSubDocument)
    {
        super(mergeOptions, allowProperty, allowUnwind, allowSubDocument);
        this.wizard = wizard;
    }

    @Override
    public IWizardPage getNextPage()
    {
        // With no next page in CHANGE_SOURCE, OptionsPage never triggers performFinish, so the
        // preview never starts on this path.
        if (wizard.state.getMode() == MergeMode.CHANGE_SOURCE) {
            return null;
        }
        return wizard.mergeFinishPage;
    }

    @Override
    public IWizardPage getPreviousPage()
    {
        if (wizard.state.getMode() == MergeMode.CHANGE_SOURCE) {
            return wizard.sourceChoicePage;
        }
        return wizard.sourceConfirmPage;
    }

    @Override
    public boolean performFinish()
    {
        // Starts the preview page's background run when the user moves on to it.
        wizard.mergeFinishPage.runPreview();
        return super.performFinish();
    }
}
