/*
 * Wizard for changing or merging the current source when another collection is already chosen as
 * the merge partner. It builds one WizardState from the source and that other collection and
 * shares it with its pages. The pages link themselves through this wizard's page fields: source
 * choice, then a confirmation page in merge mode, then options, then a final preview. Finish is
 * allowed only on the options page in change-source mode or on the preview page in merge mode, and
 * in each case only once that page reports itself complete.
 */
package t3.dataman.gui.reschema.merge;

import t3.dataman.gui.reschema.MergeOptions;
import t3.dataman.gui.reschema.SourceRef;
import t3.dataman.gui.reschema.SourceSelection;
import t3.dataman.gui.reschema.wizard.OptionsPage;
import t3.utils.connman.ConnectionInfo;
import app.utils.document.Document2;
import t3.utils.gui.wizard.BaseWizard;

public class MergeWizard extends BaseWizard
{
    WizardState state;

    SourceSelectionPage     sourceChoicePage;
    OptionsPage             mergeOptionsPage;
    /**
     * Null when the state has no source connection, since addPages then skips it.
     * SourceSelectionPage disables merging under that same condition.
     */
    FieldNameLabelProvider  sourceConfirmPage;
    MergePreviewPage        mergeFinishPage;

    public MergeWizard(
            Document2 sourceDocument, SourceSelection sourceSelection, ConnectionInfo sourceConnection, String sourceDatabaseName, String sourceCollectionName,
            ConnectionInfo otherConnection, String otherDatabaseName, String otherCollectionName)
    {
        // Through this constructor, the other collection's name becomes the lookup stage's from
        // value.
        state = new WizardState(sourceDocument, sourceSelection, sourceConnection, sourceDatabaseName, sourceCollectionName, otherConnection, otherDatabaseName, otherCollectionName);
    }

    @Override
    public void addPages()
    {
        sourceChoicePage = new SourceChoicePage(this, state);
        addWizardPage(sourceChoicePage);

        if (state.getSourceConnection() != null) {
            sourceConfirmPage = new SourceConfirmPage(this, state);
            addWizardPage(sourceConfirmPage);
        }

        // The options page receives the MergeOptions object held by state, the same object
        // getOptions returns.
        mergeOptionsPage = new MergeOptionsPage(this, state.getOptions(), false, true, true);
        addWizardPage(mergeOptionsPage);

        mergeFinishPage = new MergeFinishPage(this, state);
        addWizardPage(mergeFinishPage);
    }

    @Override
    public boolean canFinish()
    {
        // Example: in merge mode on the options page, the first clause fails on the mode and the
        // second on the current page. Finish therefore stays off until the final preview page is
        // shown and complete.
        return (state.getMode() == MergeMode.CHANGE_SOURCE && mergeOptionsPage.equals(getContainer().getCurrentPage()) && mergeOptionsPage.isPageComplete())
            || (state.getMode() == MergeMode.MERGE && getContainer().getCurrentPage().equals(mergeFinishPage) && mergeFinishPage.isPageComplete());
    }

    public MergeMode getMode()
    {
        return state.getMode();
    }

    public SourceRef getSelectedSource()
    {
        return state.getSelectedSource();
    }

    /**
     * Returns the same object as getOptions.
     */
    public MergeOptions getSourceOptions()
    {
        return state.getOptions();
    }

    public LookupStage getLookupStage()
    {
        return state.getLookupStage();
    }

    public MergeOptions getOptions()
    {
        return state.getOptions();
    }

    @Override
    public String getWindowTitle()
    {
        return "Change/Merge source";
    }
}
