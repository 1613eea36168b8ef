/*
 * Two getters only; implementations decide the icon and the text shown.
 */
package app.resource;

import t3.utils.gui.icons.IconName;

/**
 * How a kind of resource is shown: its icon and description.
 */
public interface ResourceTypeInfo {
    IconName getIcon();

    String getDescription();
}
