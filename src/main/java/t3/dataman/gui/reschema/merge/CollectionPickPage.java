/*
 * Places the collection picker in SourceMergeWizard's change-source path, between the merge-source
 * page and the schema options page, linking to them through page fields the wizard fills in
 * addPages.
 */
package t3.dataman.gui.reschema.merge;

import org.eclipse.jface.wizard.IWizardPage;

class CollectionPickPage extends CollectionSelectionPage
{
    final SourceMergeWizard wizard;

    CollectionPickPage(SourceMergeWizard wizard, WizardState state)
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
