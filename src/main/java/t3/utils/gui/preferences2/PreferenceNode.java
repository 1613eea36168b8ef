/*
 * Tree node pairing a category with its page and child nodes. Name and display text are read from
 * the category. The constructor sets each child's parent to the new node, so children built before
 * their parent are linked upward when the parent is constructed.
 */
package t3.utils.gui.preferences2;

import java.util.Collections;
import java.util.List;

import t3.utils.gui.preferences.PreferencePage;

public class PreferenceNode {
   private PreferenceCategory category;
   private PreferencePage page;
   private PreferenceNode parent;
   private List children;

   public PreferenceNode(PreferenceCategory category, PreferencePage page) {
      // Leaves get an empty list rather than null, so code that loops over getChildren works
      // without a null check.
      this(category, page, Collections.emptyList());
   }

   public PreferenceNode(PreferenceCategory category, PreferencePage page, List children) {
      this.category = category;
      this.page = page;
      this.parent = null;

      for (PreferenceNode child : (List<PreferenceNode>) children) {
         // A node passed as a child to two parents ends up pointing at whichever parent was
         // constructed last.
         child.setParent(this);
      }

      // The list is stored as given rather than copied; hasChildren also tolerates a null list
      // passed to this constructor.
      this.children = children;
   }

   public PreferenceCategory getCategory() {
      return this.category;
   }

   public String getName() {
      return this.category.getCategoryName();
   }

   public String getDisplayString() {
      return this.category.getDisplayString();
   }

   public PreferencePage getPage() {
      return this.page;
   }

   public boolean hasChildren() {
      return this.children != null && !this.children.isEmpty();
   }

   public List getChildren() {
      return this.children;
   }

   public boolean hasParent() {
      return this.parent != null;
   }

   public PreferenceNode getParent() {
      return this.parent;
   }

   public void setParent(PreferenceNode parent) {
      this.parent = parent;
   }
}
