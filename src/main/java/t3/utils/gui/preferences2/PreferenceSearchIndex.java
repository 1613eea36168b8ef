/*
 * Keyword index over the preference tree. It maps each keyword to the set of nodes bound to it and
 * answers substring searches against those keywords. It also finds a node by category by walking
 * the trees under the roots.
 */
package t3.utils.gui.preferences2;

import java.util.ArrayDeque;
import java.util.Collection;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class PreferenceSearchIndex {
   /**
    * Keyword to Set of PreferenceNode; an entry lives only while its set is non-empty, since
    * removeKeywords drops keys whose set empties.
    */
   private Map index = new HashMap();
   private Set roots;

   public PreferenceSearchIndex(Set roots) {
      this.roots = roots;
   }

   public PreferenceNode findNode(PreferenceCategory type) {
      // Nodes are popped from the head and children appended at the tail, so the walk is
      // breadth-first; the first node whose category equals type is returned, or null if none
      // matches.
      Deque stack = new ArrayDeque(this.roots);

      while (!stack.isEmpty()) {
         PreferenceNode next = (PreferenceNode) stack.pop();
         if (next.getCategory().equals(type)) {
            return next;
         }

         if (next.hasChildren()) {
            stack.addAll(next.getChildren());
         }
      }

      return null;
   }

   public Set<PreferenceNode> getRoots() {
      return this.roots;
   }

   public void addKeywords(PreferenceNode node, String... keywords) {
      for (String kw : keywords) {
         // A node added twice under the same keyword is stored once, because bindings are a Set.
         if (this.index.containsKey(kw)) {
            ((Set)this.index.get(kw)).add(node);
         } else {
            Set bindings = new HashSet();
            bindings.add(node);
            this.index.put(kw, bindings);
         }
      }

   }

   public void removeKeywords(PreferenceNode node, String... keywords) {
      for (String kw : keywords) {
         // Keywords that were never added are ignored.
         if (this.index.containsKey(kw)) {
            Set bindings = (Set)this.index.get(kw);
            bindings.remove(node);
            if (bindings.isEmpty()) {
               this.index.remove(kw);
            }
         }
      }

   }

   public Set search(String text) {
      Set result = new HashSet();

      for (String key : (Set<String>) this.index.keySet()) {
         // Only the query is lowercased; keys are compared as stored. buildTree stores lowercase
         // names, so "UUID" finds "legacy uuid". An empty query matches every key and returns all
         // indexed nodes.
         if (key.contains(text.toLowerCase())) {
            result.addAll((Collection)this.index.get(key));
         }
      }

      return result;
   }
}
