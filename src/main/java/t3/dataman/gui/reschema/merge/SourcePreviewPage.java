/*
 * Merge-mode step of SourceMergeWizard, built on FieldNameLabelProvider, that links back to the
 * merge-source page and forward to the schema options page.
 */
package t3.dataman.gui.reschema.merge;

import org.eclipse.jface.wizard.IWizardPage;

class SourcePreviewPage extends FieldNameLabelProvider
{
    final SourceMergeWizard wizard;

    SourcePreviewPage(SourceMergeWizard wizard, WizardState state)
    {
        super(state);
        this.wizard = wizard;
    }

    @Override
    public IWizardPage getNextPage()
    {
        return wizard.schemaPreviewPage;
    }

    @Override
    public IWizardPage getPreviousPage()
    {
        return wizard.mergeSourcePage;
    }
}
