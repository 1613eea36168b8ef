/*
 * Wizard page that edits a MergeOptions in place. The filter text is parsed on every change and
 * stored only when valid, the spinner writes the limit directly, and the radios write the
 * placement. setVisible detects a forward move and calls performFinish, which subclasses override
 * to act on the chosen options.
 */
package t3.dataman.gui.reschema.wizard;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Text;

import t3.dataman.gui.reschema.DocumentFilter;
import t3.dataman.gui.reschema.MergeOptions;

/**
 * The options of a reschema unit: the filter (a JSON query) and limit of its source documents, and
 * where merged documents go, among the placements the caller allows. Complete while the filter is
 * a JSON document. performFinish runs when the user leaves the page forward.
 */
public class OptionsPage extends WizardPage {

    private final MergeOptions options;
    /**
     * One flag per Placement, indexed by ordinal, so the constructor's argument order must match
     * the enum's order.
     */
    private final boolean[] allowed;
    private Text filterText;

    public OptionsPage(MergeOptions options, boolean allowProperty, boolean allowUnwind, boolean allowSubDocument) {
        super("optionsPage");
        setTitle("Options");
        setDescription("Which source documents to read, and how merged documents are placed");
        this.options = options;
        this.allowed = new boolean[] {allowProperty, allowUnwind, allowSubDocument};
    }

    @Override
    public void createControl(Composite parent) {
        Composite page = new Composite(parent, SWT.NONE);
        page.setLayout(new GridLayout(2, false));
        new Label(page, SWT.NONE).setText("Filter:");
        filterText = new Text(page, SWT.BORDER);
        filterText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        filterText.setText(options.getFilter().getJson());
        filterText.addModifyListener(e -> validate());
        new Label(page, SWT.NONE).setText("Limit (0 for all):");
        Spinner limit = new Spinner(page, SWT.BORDER);
        // The spinner runs from 0 to Integer.MAX_VALUE, with no digits, step 1 and page step 100,
        // starting at the stored limit.
        limit.setValues(options.getLimit(), 0, Integer.MAX_VALUE, 0, 1, 100);
        limit.addModifyListener(e -> options.setLimit(limit.getSelection()));
        new Label(page, SWT.NONE).setText("Merged documents:");
        Composite placements = new Composite(page, SWT.NONE);
        placements.setLayout(new GridLayout());
        for (MergeOptions.Placement placement : MergeOptions.Placement.values()) {
            Button radio = new Button(placements, SWT.RADIO);
            radio.setText(placement.getText());
            // A disallowed placement is shown but cannot be picked.
            radio.setEnabled(allowed[placement.ordinal()]);
            radio.setSelection(placement == options.getPlacement());
            radio.addListener(SWT.Selection, e -> {
                // A radio also fires Selection when it is deselected, so only the newly selected
                // one writes its placement.
                if (radio.getSelection()) {
                    options.setPlacement(placement);
                }
            });
        }
        setControl(page);
    }

    private void validate() {
        // An empty filter parses to an empty document and is valid; on a parse failure the options
        // keep the last valid filter. The page starts complete and is checked only after an edit.
        DocumentFilter filter = new DocumentFilter(filterText.getText());
        try {
            filter.toDocument();
            options.setFilter(filter);
            setErrorMessage(null);
            setPageComplete(true);
        } catch (RuntimeException e) {
            setErrorMessage("The filter is not a JSON document: " + e.getMessage());
            setPageComplete(false);
        }
    }

    @Override
    public void setVisible(boolean visible) {
        super.setVisible(visible);
        // The container already reports the new page as current when it hides this one. Hiding
        // while the next page is current therefore means the user pressed Next; going Back does
        // not call performFinish.
        if (!visible && getNextPage() != null && getContainer().getCurrentPage() == getNextPage()) {
            performFinish();
        }
    }

    /**
     * Done when the user leaves the page forward.
     */
    public boolean performFinish() {
        return true;
    }
}
