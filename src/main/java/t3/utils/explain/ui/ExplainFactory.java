/*
 * Abstract factory that hands out every part of an explain diagram for one plan viewer: the
 * widget, renderer, visitor and node list, plus the per-node views, labels, connectors, listeners
 * and messages. Each factory keeps its viewer through ViewerHolder, and attachTo passes that
 * viewer on to other holders so all parts refer to the same viewer. The static helpers build the
 * concrete query and message factories, and the message factory serves as the default.
 */
package t3.utils.explain.ui;

import org.eclipse.swt.widgets.Composite;

import t3.utils.explain.ui.message.MessageFactory;
import t3.utils.explain.ui.node.NodeConnector;
import t3.utils.explain.ui.node.NodeDetailView;
import t3.utils.explain.ui.node.NodeJsonListener;
import t3.utils.explain.ui.node.NodeLabel;
import t3.utils.explain.ui.node.NodeMessage;
import t3.utils.explain.ui.node.NodeSelectionListener;
import t3.utils.explain.ui.node.NodeStats;
import t3.utils.explain.ui.node.NodeTabType;
import t3.utils.explain.ui.node.NodeView;
import t3.utils.explain.ui.text.QueryFactory;

/**
 * Factory for the parts of the explain view
 */
public abstract class ExplainFactory extends ViewerHolder {
    /**
     * @param viewer the plan viewer
     */
    public ExplainFactory(PlanViewer viewer) {
        this.setViewer(viewer);
    }
    
    /**
     * Gives the holder this factory's viewer and returns that same holder, so a newly built part
     * can be wired up and returned in one expression.
     */
    protected ViewerHolder attachTo(ViewerHolder holder) {
        holder.setViewer(this.getViewer());
        return holder;
    }
    
    public abstract ExplainWidget createWidget(Composite content);
    
    public abstract PlanRenderer createRenderer();
    
    public abstract PlanVisitor createVisitor();
    
    public abstract PlanNodeList createNodeList();
    
    public abstract NodeView createNodeView(PlanNode planNode);
    
    public abstract NodeStats createNodeStats(PlanNode planNode);
    
    public abstract NodeLabel createNodeLabel(PlanNode node);
    
    public abstract NodeConnector createNodeConnector(PlanNode planNode);
    
    public abstract NodeDetailView createNodeDetailView(PlanNode planNode);
    
    public abstract NodeSelectionListener createNodeSelection(PlanNode planNode);
    
    public abstract NodeJsonListener createNodeJsonListener(PlanNode node);

    public abstract NodeTabType createNodeTabType(PlanNode node);

    public abstract NodeMessage createNodeMessage(PlanNode node);



    public static QueryFactory createQueryFactory(PlanViewer viewer) {
        return new QueryFactory(viewer);
    }
    
    public static MessageFactory createMessageFactory(PlanViewer viewer) {
        return new MessageFactory(viewer);
    }        

    /**
     * The default is the message factory; changing this changes which factory callers get when
     * they do not ask for a specific one.
     */
    public static ExplainFactory createDefaultFactory(PlanViewer viewer) {
        return createMessageFactory(viewer);
    }        

}
