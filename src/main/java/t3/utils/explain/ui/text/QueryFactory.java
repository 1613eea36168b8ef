/*
 * Builds the text form of the explain view. The renderer adds one TextNode for the plan's root,
 * and that node builds the whole subtree in its constructor. The visitor clears its buffer in
 * beginVisit and gives each node a TextPort at the node's depth. Each port's writeLine appends one
 * indented line, and endVisit hands the finished text to the TextWidgetBase. The create methods
 * for node parts each wrap a new part in attachTo and cast the result back to its type.
 */
package t3.utils.explain.ui.text;

import java.util.List;

import org.eclipse.swt.widgets.Composite;

import t3.utils.explain.ui.ExplainFactory;
import t3.utils.explain.ui.ExplainWidget;
import t3.utils.explain.ui.PlanNode;
import t3.utils.explain.ui.PlanNodeList;
import t3.utils.explain.ui.PlanRenderer;
import t3.utils.explain.ui.PlanViewer;
import t3.utils.explain.ui.PlanVisitor;
import t3.utils.explain.ui.ViewportLayout;
import t3.utils.explain.ui.node.NodeConnector;
import t3.utils.explain.ui.node.NodeDetailView;
import t3.utils.explain.ui.node.NodeJsonListener;
import t3.utils.explain.ui.node.NodeLabel;
import t3.utils.explain.ui.node.NodeMessage;
import t3.utils.explain.ui.node.NodeSelectionListener;
import t3.utils.explain.ui.node.NodeStats;
import t3.utils.explain.ui.node.NodeTabType;
import t3.utils.explain.ui.node.NodeView;
import t3.utils.plan.PlanStage;
import t3.utils.plan.QueryPlan;

/**
 * Renders a plan as indented text, one line per stage, the root first:
 * <pre>
 * FETCH (nReturned: 2, executionTimeMillisEstimate: 0 ms, docsExamined: 2)
 *   IXSCAN (nReturned: 2, keysExamined: 2)
 * </pre>
 * Counters are shown for plans with execution statistics and only where the reply has them.
 */
public class QueryFactory extends ExplainFactory {

    public QueryFactory(PlanViewer viewer) {
        super(viewer);
    }

    public TextWidgetBase createBaseWidget(Composite parent) {
        // endVisit casts the viewer's widget to TextWidgetBase, so the viewer must use the widget
        // made here.
        return (TextWidgetBase) attachTo(new TextWidgetBase(parent));
    }

    @Override
    public ExplainWidget createWidget(Composite content) {
        return createBaseWidget(content);
    }

    @Override
    public PlanRenderer createRenderer() {
        return (PlanRenderer) attachTo(new PlanRenderer() {
            @Override
            public void render(PlanNodeList rootNodes) {
                QueryPlan plan = getViewer().getPlan();
                // With no plan or no root, nothing is added and the visit produces empty text.
                if (plan != null && plan.getRoot() != null) {
                    rootNodes.addNode(new TextNode(null, plan.getRoot()));
                }
            }
        });
    }

    @Override
    public PlanVisitor createVisitor() {
        return (PlanVisitor) attachTo(new TextVisitor());
    }

    @Override
    public PlanNodeList createNodeList() {
        return (PlanNodeList) attachTo(new PlanNodeList() {
        });
    }

    @Override
    public NodeView createNodeView(PlanNode planNode) {
        return (NodeView) attachTo(new NodeView(planNode));
    }

    @Override
    public NodeStats createNodeStats(PlanNode planNode) {
        return (NodeStats) attachTo(new NodeStats(planNode));
    }

    @Override
    public NodeLabel createNodeLabel(PlanNode node) {
        return (NodeLabel) attachTo(new NodeLabel(node));
    }

    @Override
    public NodeConnector createNodeConnector(PlanNode planNode) {
        return (NodeConnector) attachTo(new NodeConnector(planNode));
    }

    @Override
    public NodeDetailView createNodeDetailView(PlanNode planNode) {
        return (NodeDetailView) attachTo(new NodeDetailView(planNode));
    }

    @Override
    public NodeSelectionListener createNodeSelection(PlanNode planNode) {
        return (NodeSelectionListener) attachTo(new NodeSelectionListener(planNode));
    }

    @Override
    public NodeJsonListener createNodeJsonListener(PlanNode node) {
        return (NodeJsonListener) attachTo(new NodeJsonListener(node));
    }

    @Override
    public NodeTabType createNodeTabType(PlanNode node) {
        return (NodeTabType) attachTo(new NodeTabType(node));
    }

    @Override
    public NodeMessage createNodeMessage(PlanNode node) {
        return (NodeMessage) attachTo(new NodeMessage(node));
    }

    /**
     * A stage, or the message a stage shows instead of inputs, with its children below it.
     */
    static class TextNode extends PlanNode {
        final Object item;

        TextNode(PlanNode parent, Object item) {
            super(parent);
            this.item = item;
            if (item instanceof PlanStage) {
                // The raw List cast accepts stage and message children alike, and each child
                // becomes a TextNode with this node as its parent.
                for (Object child : (List) ((PlanStage) item).children()) {
                    addChild(new TextNode(this, child));
                }
            }
        }

        @Override
        protected void applyLayout(ViewportLayout port) {
            ((TextPort) port).writeLine(this);
        }
    }

    /**
     * The indentation of a node: its origin x is the depth in the tree.
     */
    static class TextPort extends ViewportLayout {
        TextPort(PlanVisitor visitor, int depth) {
            // depth is passed as the origin x, and that x later becomes the indent count in
            // writeLine.
            super(visitor, depth, 0, 1, 1);
        }

        void writeLine(TextNode node) {
            ((TextVisitor) getVerbosity()).writeLine(getOriginX(), node);
        }

        @Override
        public ViewportLayout layoutFor(PlanNode node) {
            // A child's port is one level deeper than its parent's; for example, a child of the
            // root gets origin x 1.
            return new TextPort(getVerbosity(), getOriginX() + 1);
        }
    }

    class TextVisitor extends PlanVisitor {
        private StringBuilder text = new StringBuilder();

        @Override
        public void beginVisit() {
            // A fresh buffer on each visit keeps a new render from appending to the text of the
            // previous one.
            text = new StringBuilder();
        }

        @Override
        public void endVisit() {
            ((TextWidgetBase) getViewer().getWidget()).setText(text.toString());
        }

        @Override
        public ViewportLayout createNodeView(PlanNode planNode) {
            // Depth counts the parents up to the root: the root is 0 and its input stage is 1,
            // which gives two spaces of indent.
            int depth = 0;
            for (PlanNode parent = planNode.getParent(); parent != null; parent = parent.getParent()) {
                depth++;
            }
            return new TextPort(this, depth);
        }

        void writeLine(int depth, TextNode node) {
            text.append("  ".repeat(depth));
            if (node.item instanceof PlanStage) {
                PlanStage stage = (PlanStage) node.item;
                text.append(stage.getName());
                QueryPlan plan = getViewer().getPlan();
                // Counters are written only for a verbose plan; otherwise every line is just the
                // stage name.
                if (plan != null && plan.isVerbose()) {
                    StringBuilder counters = new StringBuilder();
                    appendCounter(counters, "nReturned", stage.getReturned(), "");
                    appendCounter(counters, "executionTimeMillisEstimate", stage.getExecutionTimeMillisEstimate(), " ms");
                    appendCounter(counters, "keysExamined", stage.getKeysExamined(), "");
                    appendCounter(counters, "docsExamined", stage.getDocsExamined(), "");
                    // If every counter is negative, no empty parentheses are written.
                    if (counters.length() > 0) {
                        text.append(" (").append(counters).append(")");
                    }
                }
            } else {
                text.append(node.item);
            }
            // The system line separator ends every line, including the last one.
            text.append(System.lineSeparator());
        }

        /**
         * A negative value means the reply lacks the counter. Only the first counter written goes
         * without a comma, e.g. nReturned: 2, docsExamined: 2 when keysExamined is -1.
         */
        private void appendCounter(StringBuilder counters, String name, long value, String unit) {
            if (value >= 0) {
                counters.append(counters.length() > 0 ? ", " : "").append(name).append(": ").append(value).append(unit);
            }
        }
    }
}
