package t3.utils.export.ui.widgets.cards;

import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Label;

/**
 * A choice card in its group: a radio button with the title, and the description below it.
 */
public class LicenseSummary {

    private final Button button;
    private final Label description;
    private Consumer<LicenseSummary> onSelect = card -> { };

    public LicenseSummary(LicenseCard card, MaskableField text) {
        button = new Button(card, SWT.RADIO);
        button.setText(text.getTitle());
        description = new Label(card, SWT.WRAP);
        description.setText(text.getDescription());
        GridData data = new GridData(SWT.FILL, SWT.TOP, true, false);
        data.horizontalIndent = 20;
        data.widthHint = 500;
        description.setLayoutData(data);
        button.addListener(SWT.Selection, e -> {
            if (button.getSelection()) {
                onSelect.accept(this);
            }
        });
    }

    public void setOnSelect(Consumer<LicenseSummary> onSelect) {
        this.onSelect = onSelect;
    }

    /**
     * The primary card is the one chosen at first.
     */
    public void setPrimary(boolean primary) {
        button.setSelection(primary);
    }

    public void setEnabled(boolean enabled) {
        button.setEnabled(enabled);
        description.setEnabled(enabled);
    }

    public boolean isSelected() {
        return button.getSelection();
    }

    public Button getButton() {
        return button;
    }
}
