/*
 * Builds a bold header label once and, on each showNode call, rewrites it with the node's display
 * string prefixed by those of all its ancestors.
 */
package t3.utils.gui.preferences;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import t3.utils.gui.preferences2.PreferenceNode;
import t3.utils.swt.GridDataBuilder;

/**
 * The title above the page on the right: the path of the shown node, "Parent > Node".
 */
class SettingsHeader {
    final PreferencesDialog dialog;
    private final Label title;

    SettingsHeader(PreferencesDialog dialog, Composite parent) {
        this.dialog = dialog;
        title = new Label(parent, SWT.NONE);
        title.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.HEADER_FONT));
        title.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).build());
    }

    void showNode(PreferenceNode node) {
        String path = node.getDisplayString();
        // Climbs to the root, prepending each ancestor: Fonts under Appearance under General gives
        // "General > Appearance > Fonts".
        for (PreferenceNode up = node.getParent(); up != null; up = up.getParent()) {
            path = up.getDisplayString() + " > " + path;
        }
        title.setText(path);
        // Lets the layout resize the label for the new text.
        title.requestLayout();
    }
}
