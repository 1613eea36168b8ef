/*
 * Lets a group of fields switch between the modes of DisplayMode.
 */
package t3.utils.export.f;

import t3.utils.gui.DisplayMode;

/**
 * A group of fields shown in one of several display modes.
 */
public interface FieldGroup {

    void setDisplayMode(DisplayMode mode);
}
