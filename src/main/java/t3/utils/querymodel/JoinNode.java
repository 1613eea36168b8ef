/*
 * Pairs a Join with the node that describes each joined row. getChild and getTargetNode return the
 * same node, and QueryModel walks into it.
 */
package t3.utils.querymodel;

/**
 * A field whose value is the list of the join's rows, each given by the target node.
 */
public class JoinNode extends Node {

    private final Join join;
    private final Node target;

    public JoinNode(Join join, Node target) {
        this.join = join;
        this.target = target;
    }

    public Join getJoin() {
        return join;
    }

    public Node getTargetNode() {
        return target;
    }

    public Node getChild() {
        return target;
    }
}
