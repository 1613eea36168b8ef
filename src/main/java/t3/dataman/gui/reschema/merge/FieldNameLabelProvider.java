/*
 * Wizard page that edits the wizard state's LookupStage. A single-selection table lists the
 * top-level fields of the state's source document, and three text fields hold the collection to
 * merge, its matching field and the output field. Every pick or edit goes through update, which
 * copies the picked field and the trimmed texts into the stage and completes the page only when
 * all four are set. The table shows the fields captured at the last refresh, so refresh has to run
 * after the source document changes.
 */
package t3.dataman.gui.reschema.merge;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

import app.utils.document.DocumentNode;
import t3.utils.gui.wizard.BasePage;

/**
 * Merge page: the fields of the source document, one of which is picked as the local field, and the
 * collection, foreign field and output field of the $lookup. The page is complete when all four
 * are set.
 */
public class FieldNameLabelProvider extends BasePage
{
    private final WizardState state;

    /**
     * Set once the user picked in the field list; from then on the stage's local field no longer
     * preselects a field when the page is shown.
     */
    boolean cancelRequested;
    /**
     * While on, the list shows only the picked field.
     */
    boolean filterSelected;

    private TableViewer fields;
    private Text fromText;
    private Text foreignText;
    private Text asText;

    public FieldNameLabelProvider(WizardState state)
    {
        super("sourceFieldsPage");
        setTitle("Merge another collection");
        setDescription("Pick the source field to join on, the collection and its field to match, and the field that takes the matches");
        this.state = state;
    }

    @Override
    protected void createPageContent(Composite parent)
    {
        setHeader(parent, getTitle(), getDescription());
        Composite host = new Composite(parent, SWT.NONE);
        host.setLayout(new GridLayout(2, false));
        host.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

        fields = new TableViewer(host, SWT.BORDER | SWT.SINGLE | SWT.FULL_SELECTION);
        fields.getTable().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
        fields.getTable().setHeaderVisible(true);
        TableViewerColumn name = new TableViewerColumn(fields, SWT.NONE);
        name.getColumn().setText("Source field");
        name.getColumn().setWidth(250);
        name.setLabelProvider(new NameLabelProvider(this));
        TableViewerColumn local = new TableViewerColumn(fields, SWT.NONE);
        local.getColumn().setText("Joined on");
        local.getColumn().setWidth(250);
        // The second column shows the join only on the picked row: the provider's text for the
        // field, then " = " and the current collection and field texts, e.g. "customerId =
        // customers._id". Other rows stay blank.
        local.setLabelProvider(new DocumentNameProvider(this) {
            @Override
            public String getText(Object element)
            {
                return ((DocumentNode) element).isSelected() ? super.getText(element) + " = " + fromText.getText() + "." + foreignText.getText() : "";
            }
        });
        fields.setContentProvider(ArrayContentProvider.getInstance());
        fields.addFilter(new SelectedDocumentFilter(this));
        fields.getTable().addSelectionListener(new SelectionFlagListener(this));
        // A cleared selection gives a null first element, which pick ignores, so the previous pick
        // stays.
        fields.addSelectionChangedListener(event -> pick((DocumentNode) event.getStructuredSelection().getFirstElement()));

        Button selectedOnly = new Button(host, SWT.CHECK);
        selectedOnly.setText("Show the picked field only");
        selectedOnly.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
        selectedOnly.addListener(SWT.Selection, e -> {
            filterSelected = selectedOnly.getSelection();
            // Refreshing re-runs the viewer's filters, so the list shrinks to the picked field or
            // grows back.
            fields.refresh();
        });
        fromText = text(host, "Collection to merge:", state.getLookupStage().getFrom());
        // The foreign field starts at "_id", while the collection and the output field both start
        // at the stage's current from value.
        foreignText = text(host, "Its field to match:", "_id");
        asText = text(host, "Field taking the matches:", state.getLookupStage().getFrom());
    }

    private Text text(Composite host, String label, String value)
    {
        new Label(host, SWT.NONE).setText(label);
        Text text = new Text(host, SWT.BORDER);
        text.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        // A null value shows as empty. The modify listener is added after setText, so filling the
        // field does not call update yet.
        text.setText(value == null ? "" : value);
        text.addModifyListener(e -> update());
        return text;
    }

    private void pick(DocumentNode node)
    {
        if (node == null) {
            return;
        }
        // Marks by identity, so exactly one node of the input ends up selected.
        for (Object field : (List<?>) fields.getInput()) {
            ((DocumentNode) field).setSelected(field == node);
        }
        update();
    }

    @Override
    public void refresh()
    {
        // Builds a fresh list each time; a missing source document leaves the table empty and the
        // page incomplete.
        List<DocumentNode> sourceFields = new ArrayList<>();
        if (state.getSourceDocument() != null) {
            sourceFields.addAll(state.getSourceDocument().getChildren());
        }
        // Until cancelRequested is set, the stage's local field decides which row starts selected:
        // the field with that name is marked and all others are cleared.
        if (!cancelRequested) {
            String local = state.getLookupStage().getLocalField();
            sourceFields.forEach(field -> field.setSelected(field.getName().equals(local)));
        }
        fields.setInput(sourceFields);
        update();
    }

    private void update()
    {
        // Before refresh has set an input there are no fields to read, so nothing is written to
        // the stage.
        if (fields.getInput() == null) {
            return;
        }
        String local = null;
        for (Object field : (List<?>) fields.getInput()) {
            // Keeps the last selected name, or null when none is selected.
            local = ((DocumentNode) field).isSelected() ? ((DocumentNode) field).getName() : local;
        }
        LookupStage lookup = state.getLookupStage();
        lookup.setLocalField(local);
        lookup.setFrom(blankToNull(fromText.getText()));
        lookup.setForeignField(blankToNull(foreignText.getText()));
        lookup.setAs(blankToNull(asText.getText()));
        // Redraws the "Joined on" column with the new texts.
        fields.refresh();
        // E.g. with customerId picked, collection "customers", foreign field "_id" and a blank
        // output field, as is null, so the page stays incomplete.
        setPageComplete(local != null && lookup.getFrom() != null && lookup.getForeignField() != null && lookup.getAs() != null);
    }

    private static String blankToNull(String text)
    {
        // Whitespace-only text counts as unset; otherwise the stage gets the text without
        // surrounding spaces.
        return text.isBlank() ? null : text.trim();
    }
}
