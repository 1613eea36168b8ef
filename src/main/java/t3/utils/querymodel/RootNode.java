/*
 * A JoinNode whose target is a NodeGroup; getRootJoin returns the same join as getJoin.
 */
package t3.utils.querymodel;

/**
 * The root of a query model: the join of its base dataset and the document built of each row.
 */
public class RootNode extends JoinNode {

    public RootNode(Join rootJoin, NodeGroup document) {
        super(rootJoin, document);
    }

    public Join getRootJoin() {
        return getJoin();
    }
}
