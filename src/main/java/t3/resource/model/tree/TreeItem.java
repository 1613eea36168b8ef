/*
 * Abstract tree node: subclasses supply the label, which toString also returns, and build the
 * children on each call.
 */
package t3.resource.model.tree;

import java.util.List;

/**
 * A node of the resource trees.
 */
public abstract class TreeItem {

    public abstract String getText();

    public abstract List<TreeItem> getChildren();

    @Override
    public String toString() {
        return getText();
    }
}
