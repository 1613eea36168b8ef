/*
 * Collection page of the add-unit wizard; its Next always leads to the wizard's addUnitPage,
 * whatever is selected.
 */
package t3.dataman.gui.reschema.merge;

import org.eclipse.jface.wizard.IWizardPage;

/**
 * First page of the add-unit wizard: the collection; Next leads to the options.
 */
class AddCollectionPage extends CollectionSelectionPage
{
    final ReschemaWizard wizard;

    AddCollectionPage(ReschemaWizard wizard, WizardState state)
    {
        super(state);
        this.wizard = wizard;
    }

    @Override
    public IWizardPage getNextPage()
    {
        return wizard.addUnitPage;
    }
}
