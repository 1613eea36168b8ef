/*
 * Fixed set of settings categories. Each has a name, used for link text, search keywords and name
 * matching, and a display string. The two-argument constructor is used only by
 * APPEARANCE_AND_BEHAVIOR, which passes the same text for both values.
 */
package t3.utils.gui.preferences2;

public enum SettingsCategory implements PreferenceCategory {
   PROFILE_AND_LICENSE("Profile and license"),
   APPEARANCE_AND_BEHAVIOR("Appearance and behavior", "Appearance and behavior"),
   APPEARANCE("Appearance"),
   NOTIFICATIONS("Notifications"),
   COLORS("Colors"),
   JSON_VIEW_EDITORS("JSON view/Editors"),
   TABLE_VIEW("Table view"),
   TREE_VIEW("Tree view"),
   TOOLS("Tools"),
   INTELLISHELL("IntelliShell"),
   BEHAVIOR("Behavior"),
   AIHELPER("AI Helper"),
   EXPORT("Export"),
   VISUAL_QUERY_BUILDER("Visual query builder"),
   MIGRATION("Migration"),
   EXTERNAL_TOOLS("External tools"),
   MONGODB_TOOLS("MongoDB tools"),
   /**
    * CategoryPage picks out the JDBC drivers link by comparing names, so any category given this
    * same name would get the same visibility handling.
    */
   JDBC_DRIVERS("JDBC drivers"),
   ADMIN_PORTAL("Admin Portal"),
   TEAM_SHARING("Team Sharing"),
   COLLECTION_HISTORY("Collection History"),
   BACKGROUND_OPERATIONS("Background operations"),
   KEYMAP("Keymap"),
   ONLINE("Online"),
   ADVANCED_SETTINGS("Advanced settings"),
   NETWORK("Network"),
   SECURITY("Security"),
   LEGACY_UUID("Legacy UUID"),
   SSH("SSH Profiles");

   private final String categoryName;
   private final String displayString;

   /**
    * With one argument, the display string is the same as the name.
    */
   private SettingsCategory(String name) {
      this.categoryName = name;
      this.displayString = name;
   }

   private SettingsCategory(String name, String displayString) {
      this.categoryName = name;
      this.displayString = displayString;
   }

   @Override
   public String getCategoryName() {
      return this.categoryName;
   }

   @Override
   public String getDisplayString() {
      return this.displayString;
   }
}
