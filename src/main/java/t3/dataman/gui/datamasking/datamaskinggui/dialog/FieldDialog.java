/*
 * Extends the JFace input dialog, which supplies the name field and runs its validator, and adds
 * an aliases text and an exclude checkbox below it in createDialogArea. okPressed copies both
 * extra inputs into fields before the dialog closes, so the getters still answer after open
 * returns.
 */
package t3.dataman.gui.datamasking.datamaskinggui.dialog;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import t3.dataman.gui.datamasking.datamaskinggui.datamaskingtab.FieldNode;

/**
 * Asks for a field's name, its aliases (comma separated) and whether it is left out of the output.
 * The name must be set and must not be taken by a sibling.
 */
public class FieldDialog extends InputDialog {

    private Text aliasesText;
    private Button excludedButton;
    /**
     * Stays empty unless OK is pressed.
     */
    private List<String> aliases = List.of();
    private boolean excluded;

    FieldDialog(Shell shell, FieldDialogMode mode, FieldNode field) {
        // The field's current name is the starting value; the validator runs on each edit, and a
        // non-null message disables OK.
        super(shell, mode.getTitle(), "Field name:", field.getSchemaField().getName(), name -> {
            if (name.isBlank()) {
                return "Enter a field name";
            }
            FieldNode parent = field.getParent();
            // Names are compared trimmed and the field itself is skipped, so keeping its own name
            // passes; with a sibling "email", typing " email " is refused. A root field, having no
            // parent, never clashes.
            boolean taken = parent != null && parent.getChildren().stream()
                    .anyMatch(sibling -> sibling != field && sibling.getSchemaField().getName().equals(name.trim()));
            return taken ? "A field named '" + name.trim() + "' exists already" : null;
        });
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite area = (Composite) super.createDialogArea(parent);
        new Label(area, SWT.NONE).setText("Aliases (comma separated):");
        aliasesText = new Text(area, SWT.BORDER | SWT.SINGLE);
        aliasesText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        excludedButton = new Button(area, SWT.CHECK);
        excludedButton.setText("Exclude from output");
        return area;
    }

    @Override
    protected void okPressed() {
        // Empty pieces are dropped: "a, ,b" gives [a, b], and an empty box gives an empty list.
        aliases = Arrays.stream(aliasesText.getText().split(",")).map(String::trim).filter(s -> !s.isEmpty())
                .collect(Collectors.toList());
        excluded = excludedButton.getSelection();
        // The widgets are read first because the superclass closes the dialog, which disposes
        // them.
        super.okPressed();
    }

    public String getFieldName() {
        // Trimmed the same way the validator compares names.
        return getValue().trim();
    }

    public List<String> getAliases() {
        return aliases;
    }

    public boolean isExcluded() {
        return excluded;
    }
}
