/*
 * Single constant, used as a command token compared by identity.
 */
package t3.dataman.gui.datamasking.datamaskinggui.datamaskingtab.action;

/**
 * Command: switches masking of the tab's collection on or off.
 */
public enum ToggleAction {
    INSTANCE
}
