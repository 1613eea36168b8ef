/*
 * Two-page wizard for adding a reschema unit. A collection is picked into a WizardState that has
 * no source data, then options are edited. Finish is allowed only on the options page, once it is
 * complete.
 */
package t3.dataman.gui.reschema.merge;

import t3.dataman.gui.reschema.MergeOptions;
import t3.dataman.gui.reschema.SourceRef;
import t3.dataman.gui.reschema.wizard.OptionsPage;
import t3.utils.gui.wizard.BaseWizard;

public class ReschemaWizard extends BaseWizard
{
    private WizardState state;
    CollectionSelectionPage addCollectionPage;
    OptionsPage     addUnitPage;

    public ReschemaWizard()
    {
        // This state has no source document, connection or lookup stage; the pages fill in the
        // selected source and the options.
        state = new WizardState();
    }

    @Override
    public void addPages()
    {
        addCollectionPage = new AddCollectionPage(this, state);
        addWizardPage(addCollectionPage);

        addUnitPage = new AddUnitPage(this, state.getOptions(), false, true, true);
        addWizardPage(addUnitPage);
    }

    @Override
    public boolean canFinish()
    {
        return (addUnitPage.equals(getContainer().getCurrentPage()) && addUnitPage.isPageComplete());
    }

    public SourceRef getSelectedSource()
    {
        return state.getSelectedSource();
    }

    public MergeOptions getOptions()
    {
        return state.getOptions();
    }

    @Override
    public String getWindowTitle()
    {
        return "Add reschema unit";
    }
}
