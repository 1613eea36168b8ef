/*
 * Edits which UuidRepresentation legacy UUIDs use, through a read-only combo of the enum's
 * constant names. doRefresh shows the stored value by its name, and apply turns the combo text
 * back into a constant. The items must therefore stay the exact constant names.
 */
package t3.utils.gui.dialogs.preferences.pages;

import java.util.Arrays;

import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;

import t3.utils.bson.uuid.UuidRepresentation;
import t3.utils.preferences.AppPreferences;

/**
 * The Legacy UUID page: the byte order in which legacy UUIDs (binary subtype 3) are read and shown.
 */
public class LegacyUuidSettingsPage extends SimpleSettingsPage {
    private Combo representation;

    public LegacyUuidSettingsPage(Composite parent) {
        super(parent, "Legacy UUIDs (binary subtype 3) were written in the byte order of the driver that wrote them. "
                + "Choose the order in which they are read and shown.");
    }

    @Override
    protected void createControls(Composite page) {
        representation = combo(page, "Legacy UUID encoding:",
                Arrays.stream(UuidRepresentation.values()).map(Enum::name).toArray(String[]::new));
    }

    @Override
    protected void doRefresh() {
        representation.setText(AppPreferences.getInstance().getUuidRepresentation().name());
    }

    @Override
    public void apply() {
        if (!needsControl()) {
            // Skipped while the page has no control, so a page that was never opened leaves the
            // stored value as it is. valueOf maps the shown name back to its constant.
            AppPreferences.getInstance().setUuidRepresentation(UuidRepresentation.valueOf(representation.getText()));
        }
    }
}
