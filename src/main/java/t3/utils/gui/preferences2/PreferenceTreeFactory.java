/*
 * Assembles the whole preferences tree and returns a search index over its top-level nodes.
 * Top-level nodes are added in a fixed order to a LinkedHashSet, some only when a feature flag is
 * on. Each grouping node gets a CategoryPage that lists its children as links and reports clicks
 * through onSelect. The index is returned right away with no keywords. Keyword registration and
 * each page's initialize call are queued on the display thread and run later. The color pages for
 * the table and tree views are cross-wired so each can offer the other's current scheme as a
 * source.
 */
package t3.utils.gui.preferences2;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.function.Consumer;

import org.eclipse.swt.widgets.Composite;

import t3.dataman.gui.ssh.profiles.manager.SshProfileManager;
import t3.dataman.gui.ssh.profiles.manager.SshProfileManagers;
import t3.dataman.gui.ssh.settings.SshProfilesPage;
import t3.utils.AccessChecker;
import t3.utils.EldeRexFeatures;
import app.utils.document.FieldType;
import t3.utils.gui.dialogs.preferences.pages.ActivityRegistry;
import t3.utils.gui.dialogs.preferences.pages.AdminPortalSettingsPage;
import t3.utils.gui.dialogs.preferences.pages.AiHelperSettingsPage;
import t3.utils.gui.dialogs.preferences.pages.AppearanceSettingsPage;
import t3.utils.gui.dialogs.preferences.pages.BackgroundOperationsSettingsPage;
import t3.utils.gui.dialogs.preferences.pages.BehaviorSettingsPage;
import t3.utils.gui.dialogs.preferences.pages.CollectionHistorySettingsPage;
import t3.utils.gui.dialogs.preferences.pages.ColorSettingsPage;
import t3.utils.gui.dialogs.preferences.pages.DocumentTreeController;
import t3.utils.gui.dialogs.preferences.pages.JdbcDriversSettingsPage;
import t3.utils.gui.dialogs.preferences.pages.KeymapSettingsPage;
import t3.utils.gui.dialogs.preferences.pages.LegacyUuidSettingsPage;
import t3.utils.gui.dialogs.preferences.pages.MongoDbToolsSettingsPage;
import t3.utils.gui.dialogs.preferences.pages.NetworkSettingsPage;
import t3.utils.gui.dialogs.preferences.pages.NotificationsPlaceholder;
import t3.utils.gui.dialogs.preferences.pages.OnlineSettingsPage;
import t3.utils.gui.dialogs.preferences.pages.EldeRexSettingsPage;
import t3.utils.gui.dialogs.preferences.pages.colors.ColorScheme;
import t3.utils.gui.dialogs.preferences.pages.colors.ColorSchemeSource;
import t3.utils.gui.dialogs.preferences.pages.colors.JsonColorType;
import t3.utils.preferences.AppPreferences;
import t3.utils.settings.views.FieldNameLabelProvider;
import t3.utils.settings.views.JsonViewSettings;

public class PreferenceTreeFactory {
   /**
    * onSelect is shared by every category page and receives the clicked node; deferredRunner goes
    * only to the external-tools page.
    */
   public static PreferenceSearchIndex buildTree(Composite cont, Consumer onSelect, Consumer deferredRunner) {
      // Insertion order is kept, so getRoots and the initial walk see the nodes in the order they
      // are added here.
      Set tree = new LinkedHashSet();
      tree.add(createAppearanceNode(cont, onSelect));
      tree.add(createToolsNode(cont, onSelect));
      tree.add(createExternalToolsNode(cont, onSelect, deferredRunner));
      // This node is created only when the flag is enabled when the tree is built.
      if (EldeRexFeatures.ADMIN_PORTAL.isEnabled()) {
         tree.add(new PreferenceNode(SettingsCategory.ADMIN_PORTAL, new AdminPortalSettingsPage(cont)));
      }

      if (EldeRexFeatures.TEAM_SHARING.isEnabled(true)) {
         tree.add(new PreferenceNode(SettingsCategory.TEAM_SHARING, new EldeRexSettingsPage(cont)));
      }

      tree.add(new PreferenceNode(SettingsCategory.COLLECTION_HISTORY, new CollectionHistorySettingsPage(cont)));
      tree.add(new PreferenceNode(SettingsCategory.BACKGROUND_OPERATIONS, new BackgroundOperationsSettingsPage(cont)));
      tree.add(new PreferenceNode(SettingsCategory.KEYMAP, new KeymapSettingsPage(cont)));
      tree.add(new PreferenceNode(SettingsCategory.ONLINE, new OnlineSettingsPage(cont)));
      tree.add(createAdvancedNode(cont, onSelect));
      // The index starts empty: searches return nothing until the queued task below has run.
      PreferenceSearchIndex index = new PreferenceSearchIndex(tree);
      // Index the node names and initialize every page later on the UI thread
      cont.getShell().getDisplay().asyncExec(() -> {
         Deque stack = new ArrayDeque(tree);

         while (!stack.isEmpty()) {
            PreferenceNode node = (PreferenceNode)stack.pop();
            if (!AccessChecker.getInstance().isRestricted()) {
               index.addKeywords(node, node.getName().toLowerCase());
            }

            node.getPage().initialize();
            // Safe to iterate without a null check because every node built in this factory has a
            // list, an empty one for leaves.
            for (PreferenceNode child : (List<PreferenceNode>) node.getChildren()) {
               stack.push(child);
            }
         }
      });
      return index;
   }

   private static PreferenceNode createToolsNode(Composite cont, Consumer onSelect) {
      // A single-child immutable list; the same list is given to both the CategoryPage and the
      // node, so the links and the tree match.
      List children = List.of(new PreferenceNode(SettingsCategory.INTELLISHELL, new DocumentTreeController(cont)));
      return new PreferenceNode(SettingsCategory.TOOLS, new CategoryPage(cont, "Customize the main tools available in " + AccessChecker.getProductName() + ", and tailor their features to suit your workflow and needs.", onSelect, children), children);
   }

   private static PreferenceNode createExternalToolsNode(Composite cont, Consumer onSelect, Consumer deferredRunner) {
      PreferenceNode mongodbNode = new PreferenceNode(SettingsCategory.MONGODB_TOOLS, new MongoDbToolsSettingsPage(cont));
      PreferenceNode aiHelperNode = new PreferenceNode(SettingsCategory.AIHELPER, new AiHelperSettingsPage(cont));
      PreferenceNode jdbcDriversNode = new PreferenceNode(SettingsCategory.JDBC_DRIVERS, new JdbcDriversSettingsPage(cont));
      List nodes;
      // When the flag is off, the page lists three children in this order; when it is on, the page
      // lists only the first of the three nodes created above.
      if (!EldeRexFeatures.ROBO.isEnabled()) {
         nodes = new ArrayList(Arrays.asList(aiHelperNode, mongodbNode, jdbcDriversNode));
      } else {
         nodes = new ArrayList(Arrays.asList(mongodbNode));
      }

      // The only category page that receives deferredRunner, so the JDBC drivers link can be
      // tracked only here.
      return new PreferenceNode(SettingsCategory.EXTERNAL_TOOLS, new CategoryPage(cont, "Integrate external applications and services to enhance functionality and leverage cutting-edge technologies.", onSelect, nodes, deferredRunner), nodes);
   }

   private static PreferenceNode createAdvancedNode(Composite cont, Consumer onSelect) {
      PreferenceNode network = new PreferenceNode(SettingsCategory.NETWORK, new NetworkSettingsPage(cont));
      PreferenceNode security = new PreferenceNode(SettingsCategory.SECURITY, new ActivityRegistry(cont));
      PreferenceNode sshProfiles = null;
      // The SSH node exists only if a default profile manager is present; when it does, it is
      // added as the last child.
      Optional provider = SshProfileManagers.getDefault();
      if (provider.isPresent()) {
         sshProfiles = new PreferenceNode(SettingsCategory.SSH, new SshProfilesPage(cont, (SshProfileManager) provider.get()));
      }

      PreferenceNode uuid = new PreferenceNode(SettingsCategory.LEGACY_UUID, new LegacyUuidSettingsPage(cont));
      // Child order here sets the link order on the advanced settings page.
      List nodes = sshProfiles != null ? Arrays.asList(network, security, uuid, sshProfiles) : Arrays.asList(network, security, uuid);
      return new PreferenceNode(SettingsCategory.ADVANCED_SETTINGS, new CategoryPage(cont, "Enhance data security through authentication protocols, encryption methods, and access controls, while enabling compatibility with older systems using legacy UUID support.", onSelect, (List) nodes), nodes);
   }

   private static PreferenceNode createAppearanceNode(Composite cont, Consumer onSelect) {
      PreferenceNode appearance = new PreferenceNode(SettingsCategory.APPEARANCE, new AppearanceSettingsPage(cont));
      PreferenceNode behavior = new PreferenceNode(SettingsCategory.BEHAVIOR, new BehaviorSettingsPage(cont));
      PreferenceNode notifications = new PreferenceNode(SettingsCategory.NOTIFICATIONS, new NotificationsPlaceholder(cont));
      PreferenceNode colors = createColorsNode(cont, onSelect);
      List nodes = Arrays.asList(appearance, behavior, notifications, colors);
      return new PreferenceNode(SettingsCategory.APPEARANCE_AND_BEHAVIOR, new CategoryPage(cont, "Customize " + AccessChecker.getProductName() + " appearance and behavior to fit your needs: change themes, colors and notifications.", onSelect, (List) nodes), nodes);
   }

   private static PreferenceNode createColorsNode(Composite cont, Consumer onSelect) {
      // Table and tree pages offer every selectable field type; the JSON page offers the JSON
      // color types.
      List allTypes = List.of(FieldType.getSelectableTypes());
      List jsonColorableTypes = List.of(JsonColorType.values());
      // category is reassigned for each page, so it is used only eagerly for names and never
      // inside the lambdas.
      SettingsCategory category = SettingsCategory.TABLE_VIEW;
      ColorSettingsPage table = new ColorSettingsPage(cont, category.getCategoryName(), ColorScheme.defaultFieldScheme(), allTypes, () -> {
         return AppPreferences.getInstance().getTableColorScheme();
      }, (Consumer<ColorScheme>) (state) -> {
         // The table scheme is saved only to preferences, while the tree and JSON consumers below
         // also push the new scheme to their live settings holder.
         AppPreferences.getInstance().setTableColorScheme(state);
      }, true);
      PreferenceNode tableNode = new PreferenceNode(category, table);
      category = SettingsCategory.TREE_VIEW;
      FieldNameLabelProvider labels = FieldNameLabelProvider.getInstance();
      ColorSettingsPage tree = new ColorSettingsPage(cont, category.getCategoryName(), ColorScheme.defaultFieldScheme(), allTypes, () -> {
         return labels.getTreeColorScheme();
      }, (Consumer<ColorScheme>) (state) -> {
         AppPreferences.getInstance().setTreeColorScheme(state);
         labels.setTreeColorScheme(state);
      }, true);
      PreferenceNode treeNode = new PreferenceNode(category, tree);
      category = SettingsCategory.JSON_VIEW_EDITORS;
      ColorSettingsPage jsonViewEditors = new ColorSettingsPage(cont, category.getCategoryName(), ColorScheme.defaultJsonScheme(), jsonColorableTypes, () -> {
         return JsonViewSettings.getInstance().getJsonColorScheme();
      }, (Consumer<ColorScheme>) (state) -> {
         AppPreferences.getInstance().setJsonColorScheme(state);
         JsonViewSettings.getInstance().setJsonColorScheme(state);
      }, false);
      PreferenceNode jsonNode = new PreferenceNode(category, jsonViewEditors);
      // Set after both pages exist, since each needs the other: each page gets the other's current
      // scheme as a source, labeled with the other's category name.
      table.setSchemeSources(List.of(new ColorSchemeSource(SettingsCategory.TREE_VIEW
              .getCategoryName(), tree::getCurrentScheme)));
      tree.setSchemeSources(List.of(new ColorSchemeSource(SettingsCategory.TABLE_VIEW
              .getCategoryName(), table::getCurrentScheme)));
      // Child order here sets the link order on the Colors page: JSON first, then table, then
      // tree.
      List nodes = Arrays.asList(jsonNode, tableNode, treeNode);
      return new PreferenceNode(SettingsCategory.COLORS, new CategoryPage(cont, "Customize the color scheme of selected data types in Studio 3T.\n", onSelect, (List) nodes), nodes);
   }
}
