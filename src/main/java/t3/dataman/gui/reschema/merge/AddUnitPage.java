/*
 * Options page that ends the add-unit wizard. It has no next page, so OptionsPage never runs
 * performFinish on leaving it. Back always returns to the wizard's addCollectionPage.
 */
package t3.dataman.gui.reschema.merge;

import org.eclipse.jface.wizard.IWizardPage;

import t3.dataman.gui.reschema.MergeOptions;
import t3.dataman.gui.reschema.wizard.OptionsPage;

/**
 * Last page of the add-unit wizard: the unit's options.
 */
class AddUnitPage extends OptionsPage
{
    final ReschemaWizard wizard;

    AddUnitPage(ReschemaWizard wizard, MergeOptions mergeOptions, boolean allowProperty, boolean allowUnwind, boolean allowSubDocument)
    {
        super(mergeOptions, allowProperty, allowUnwind, allowSubDocument);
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
        return wizard.addCollectionPage;
    }
}
