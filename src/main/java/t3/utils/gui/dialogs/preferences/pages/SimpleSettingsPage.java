/*
 * Base for pages that show a wrapped description above simple controls. createContents builds the
 * page composite, adds the description label, registers it for search and then calls
 * createControls. There subclasses add widgets through checkbox and combo, and each helper
 * registers its text so search can highlight it.
 */
package t3.utils.gui.dialogs.preferences.pages;

import org.apache.commons.math3.util.Pair;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import t3.utils.gui.preferences.PreferencePage;
import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.LayoutBuilder;

/**
 * A settings page made of a description and a column of plain controls; each control's text is
 * searchable.
 */
abstract class SimpleSettingsPage extends PreferencePage {
    private final String description;

    SimpleSettingsPage(Composite parent, String description) {
        super(parent);
        this.description = description;
    }

    @Override
    protected void createContents(Composite parent) {
        pageComposite = new Composite(parent, SWT.NONE);
        pageComposite.setLayout(LayoutBuilder.create().margins(20, 10).spacing(10, 10).build());
        Label label = new Label(pageComposite, SWT.WRAP);
        label.setText(description);
        // The 400-pixel width hint keeps the wrapped label from widening the dialog to fit its
        // text on one line.
        label.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).hint(400, SWT.DEFAULT).build());
        addSearchable(() -> new Pair<>(description, label));
        createControls(pageComposite);
    }

    /** Adds the page's controls below the description. */
    protected void createControls(Composite page) {
    }

    protected Button checkbox(Composite page, String text) {
        Button button = new Button(page, SWT.CHECK);
        button.setText(text);
        addSearchable(() -> new Pair<>(text, button));
        return button;
    }

    protected Combo combo(Composite page, String text, String... items) {
        Composite row = new Composite(page, SWT.NONE);
        row.setLayout(LayoutBuilder.fillDefaults().columns(2).build());
        Label label = new Label(row, SWT.NONE);
        label.setText(text);
        addSearchable(() -> new Pair<>(text, label));
        // Read-only, so its text is always one of the items or empty. The label, not the combo, is
        // what gets registered for search.
        Combo combo = new Combo(row, SWT.DROP_DOWN | SWT.READ_ONLY);
        combo.setItems(items);
        return combo;
    }
}
