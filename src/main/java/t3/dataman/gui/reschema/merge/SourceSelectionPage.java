/*
 * Lets the user choose between replacing the current source and merging another collection into
 * it, and stores the choice as the mode in the shared WizardState. Each option is a card entry
 * whose select callback writes the mode. The merge entry is disabled, with the reason added to its
 * text, when the state rules a merge out. Other pages read the mode later to decide navigation, so
 * this page only records it.
 */
package t3.dataman.gui.reschema.merge;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

import t3.utils.export.ui.widgets.cards.LicenseCard;
import t3.utils.export.ui.widgets.cards.LicenseSummary;
import t3.utils.export.ui.widgets.cards.MaskableField;
import t3.utils.gui.wizard.BasePage;
import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.LayoutBuilder;

public class SourceSelectionPage extends BasePage
{
    private WizardState state;

    public SourceSelectionPage(WizardState state)
    {
        super("selectionPage");
        setTitle("Select new source");
        setDescription("Choose a new collection or an existing collection to be merged");
        this.state = state;
    }

    @Override
    public void createPageContent(Composite parent)
    {
        getShell().setLayout(LayoutBuilder.create().margins(0, 0).build());
        parent.setLayout(LayoutBuilder.create().margins(0, 0).build());
        setHeader(parent, getTitle(), getDescription());

        LicenseCard licenseCard = new LicenseCard(parent, SWT.NONE);
        licenseCard.setLayout(LayoutBuilder.create().padding(15, 15, 0, 6).spacing(SWT.DEFAULT, 15).build());
        licenseCard.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.FILL).grab(true, false).size(600, 400).build());

        // Change source
        LicenseSummary replaceSummary = new LicenseSummary(licenseCard, new MaskableField("Change source", "Replace the current source with the selected collection"));
        // Selecting this entry sets change-source mode, which is also the state's default.
        replaceSummary.setOnSelect(s -> {
            state.setMode(MergeMode.CHANGE_SOURCE);
        });

        // merge source
        boolean mergeAllowed = true;
        String mergeText = "Merges the current source with the selected collection";
        // The checks run in order, and only the first one that fails adds its reason. A missing
        // connection replaces the text entirely, while the others append a line. For example, if
        // the other connection differs from the source connection, the same-database line is added
        // and merging is disabled, even when the collection names also match.
        if (state.getSourceConnection() == null) {
            mergeText = "There is no source connection, merge is therefore not available.";
            mergeAllowed = false;
        } else if ((state.getOtherConnection() != null && !state.getOtherConnection().equals(state.getSourceConnection()))
            || (state.getOtherDatabaseName() != null && !state.getOtherDatabaseName().equals(state.getSourceDatabaseName()))) {
            mergeText += "\nTo merge two collections, they must be in the same database.";
            mergeAllowed = false;
        } else if (state.getOtherCollectionName() != null && state.getOtherCollectionName().equals(state.getSourceCollectionName())) {
            mergeText += "\nA collection cannot be merged with itself.";
            mergeAllowed = false;
        } else if (state.getSourceDocument() == null) {
            mergeText += "\nYou need to select a source before you can merge collections.";
            mergeAllowed = false;
        }
        LicenseSummary mergeSummary = new LicenseSummary(licenseCard, new MaskableField("Merge another collection", mergeText));
        mergeSummary.setOnSelect(s -> {
            state.setMode(MergeMode.MERGE);
        });

        // The change-source entry is marked primary, matching the default mode. The merge entry is
        // enabled only when none of the checks above failed.
        replaceSummary.setPrimary(true);
        mergeSummary.setPrimary(false);
        mergeSummary.setEnabled(mergeAllowed);
    }

}
