/*
 * Base visitor; by default each visited node lays itself out against this visitor.
 */
package t3.utils.explain.ui;

public abstract class PlanVisitor extends ViewerHolder {
    public abstract void beginVisit();
    
    public abstract void endVisit();

    public abstract ViewportLayout createNodeView(PlanNode planNode);

    public void visit(PlanNode node) {
        node.layout(this);
    }
    
}
