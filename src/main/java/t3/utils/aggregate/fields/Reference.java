/*
 * A node in a chain of names, each linked to its parent, such as the parts of db.orders.find. It
 * can rebuild the path from the root, join that path into a dotted name, and tell whether every
 * link in the chain is a plain identifier.
 */
package t3.utils.aggregate.fields;

import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.Stack;
import java.util.stream.Collectors;

public class Reference {
    private String name;
    private ReferenceKind source;
    private Set types;
    private Reference parent;

    public Reference(String name, ReferenceKind source, Set types, Reference parent) {
        this.name = name;
        this.source = source;
        this.types = types;
        this.parent = parent;
    }

    public String getName() {
        return name;
    }

    public ReferenceKind getSource() {
        return source;
    }

    public Set getTypes() {
        return this.types;
    }

    public Reference getParent() {
        return this.parent;
    }

    public boolean isIdentifierChain() {
        // Recurses up the parent links: true only if this node and every ancestor have source
        // Identifier.
        return this.source == ReferenceKind.Identifier && (this.parent == null || this.parent.isIdentifierChain());
    }

    public String getQualifiedName() {
        return getPathFromRoot().stream()
            .map(Reference::getName)
            .collect(Collectors.joining("."));
    }

    public List<Reference> getPathFromRoot() {
        // Each step inserts at index 0, so the list ends up ordered root first; the Stack is used
        // only through the List interface.
        List<Reference> names = new Stack<>();
        Reference current = this;
        names.add(0, current);

        while (current.getParent() != null) {
            current = current.getParent();

            names.add(0, current);
        }

        // A read-only view, so callers cannot change the path.
        return Collections.unmodifiableList(names);
    }

    public static String toDisplayPath(Reference reference) {
        // Example: for a chain db then orders this gives root.db.orders; a null reference gives
        // just root.
        String path = "root";

        if (reference != null) {
            path += "." + reference.getPathFromRoot().stream()
                .map(Reference::getName)
                .collect(Collectors.joining("."));
        }

        return path;
    }

    @Override
    public String toString() {
        // Prints the whole parent chain, recursing through each parent's toString.
        return "Reference{name='" + name + "', source=" + source + ", types=" + types + ", parentReference=" + parent + '}';
    }
}
