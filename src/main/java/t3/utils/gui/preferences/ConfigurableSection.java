package t3.utils.gui.preferences;

/**
 * A window that edits the application's settings.
 */
public interface ConfigurableSection {
}
