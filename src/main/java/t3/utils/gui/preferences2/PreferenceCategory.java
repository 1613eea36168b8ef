/*
 * Identifies a settings category by a name and a separate display string.
 */
package t3.utils.gui.preferences2;

public interface PreferenceCategory {
   String getCategoryName();

   String getDisplayString();
}
