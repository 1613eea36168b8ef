/*
 * Wraps a bordered text field where the user types a target as "database.collection". set fills
 * the field from a value, and getSelected turns the typed text into a TargetCollection through
 * TargetCollection.parse.
 */
package t3.dataman.gui.query;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

import t3.dataman.gui.resources.QueryRecord;
import t3.dataman.gui.target.TargetCollection;

/**
 * The collection a saved item runs on, typed as "database.collection".
 */
public class TargetSelector {

    private final Text text;

    public TargetSelector(Composite parent, QueryRecord record) {
        text = new Text(parent, SWT.BORDER);
        text.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        text.setMessage("database.collection");
    }

    /** Shows a "database.collection" name; other values (a folder) don't name a target. */
    public void set(Object value) {
        // Non-string values leave the field's current text untouched.
        if (value instanceof String) {
            text.setText((String) value);
        }
    }

    public TargetCollection getSelected() {
        return TargetCollection.parse(text.getText());
    }
}
