/*
 * Wizard for changing the current source to another collection or merging one into it, with no
 * merge partner chosen in advance. One WizardState, holding an empty lookup stage, is shared
 * across the pages, which link themselves through this wizard's page fields. The page order is
 * source choice, then either the collection picker or the source preview, then the schema options,
 * and in merge mode a review preview. Finish is allowed on the options page in change-source mode
 * or on the review page in merge mode, once that page is complete.
 */
package t3.dataman.gui.reschema.merge;

import t3.dataman.gui.reschema.MergeOptions;
import t3.dataman.gui.reschema.SourceRef;
import t3.dataman.gui.reschema.SourceSelection;
import t3.dataman.gui.reschema.wizard.OptionsPage;
import t3.utils.connman.ConnectionInfo;
import app.utils.document.Document2;
import t3.utils.gui.wizard.BaseWizard;

public class SourceMergeWizard extends BaseWizard
{
    WizardState             state;

    SourceSelectionPage     mergeSourcePage;
    CollectionSelectionPage collectionPickPage;
    /**
     * Null when the state has no source connection. In merge mode the source page's Next leads
     * here, and SourceSelectionPage disables merging under that same condition.
     */
    FieldNameLabelProvider  sourcePreviewPage;
    OptionsPage             schemaPreviewPage;
    MergePreviewPage        mergeReviewPage;

    public SourceMergeWizard(Document2 sourceDocument, SourceSelection sourceSelection, ConnectionInfo sourceConnection, String sourceDatabaseName, String sourceCollectionName)
    {
        // This constructor leaves every lookup field null and sets no other collection, so
        // SourceSelectionPage's same-database and self-merge checks pass by default.
        state = new WizardState(sourceDocument, sourceSelection, sourceConnection, sourceDatabaseName, sourceCollectionName);
    }

    @Override
    public void addPages()
    {
        mergeSourcePage = new MergeSourcePage(this, state);
        addWizardPage(mergeSourcePage);

        collectionPickPage = new CollectionPickPage(this, state);
        addWizardPage(collectionPickPage);

        if (state.getSourceConnection() != null) {
            sourcePreviewPage = new SourcePreviewPage(this, state);
            addWizardPage(sourcePreviewPage);
        }

        schemaPreviewPage = new SchemaPreviewPage(this, state.getOptions(), false, true, true);
        addWizardPage(schemaPreviewPage);

        mergeReviewPage = new MergeReviewPage(this, state);
        addWizardPage(mergeReviewPage);
    }

    @Override
    public boolean canFinish()
    {
        // Example: in change-source mode on a complete schema options page, the first clause
        // holds. The review page is never reached in that mode, because the options page then has
        // no next page.
        return (state.getMode() == MergeMode.CHANGE_SOURCE && schemaPreviewPage.equals(getContainer().getCurrentPage()) && schemaPreviewPage.isPageComplete())
            || (state.getMode() == MergeMode.MERGE && getContainer().getCurrentPage().equals(mergeReviewPage) && mergeReviewPage.isPageComplete());
    }

    public MergeMode getMode()
    {
        return state.getMode();
    }

    public SourceRef getSelectedSource()
    {
        return state.getSelectedSource();
    }

    public MergeOptions getSourceOptions()
    {
        return state.getOptions();
    }

    /**
     * The review preview reads this same LookupStage through state when it builds its query.
     */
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
