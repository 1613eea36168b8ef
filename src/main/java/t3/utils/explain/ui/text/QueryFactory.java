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

/**
 * Shows a plan as indented text: each stage on a line with its counters, its input stages
 * below it, two spaces further in.
 */
public class QueryFactory extends ExplainFactory {

	public QueryFactory(PlanViewer viewer) {
		super(viewer);
	}

	public TextWidgetBase createBaseWidget(Composite parent) {
		return new TextWidgetBase(parent);
	}

	@Override
	public ExplainWidget createWidget(Composite content) {
		return createBaseWidget(content);
	}

	/**
	 * Turns the viewer's plan into one tree of text nodes.
	 */
	@Override
	public PlanRenderer createRenderer() {
		return (PlanRenderer) attachTo(new PlanRenderer() {
			@Override
			public void render(PlanNodeList rootNodes) {
				PlanStage root = getViewer().getPlan().getRoot();
				if (root != null) {
					rootNodes.addNode(toNode(null, root));
				}
			}
		});
	}

	private static TextNode toNode(PlanNode parent, PlanStage stage) {
		TextNode node = new TextNode(parent, stage.describe());
		for (Object child : (List<?>) stage.children()) {
			node.addChild(child instanceof PlanStage ? toNode(node, (PlanStage) child) : new TextNode(node, String.valueOf(child)));
		}
		return node;
	}

	/**
	 * Writes the nodes line by line and hands the text to the widget at the end.
	 */
	@Override
	public PlanVisitor createVisitor() {
		return (PlanVisitor) attachTo(new PlanVisitor() {
			private final StringBuilder text = new StringBuilder();

			@Override
			public void beginVisit() {
				text.setLength(0);
			}

			@Override
			public void visit(PlanNode node) {
				append(node, 0);
			}

			private void append(PlanNode node, int depth) {
				text.append("  ".repeat(depth)).append(node instanceof TextNode ? ((TextNode) node).getLine() : String.valueOf(node)).append('\n');
				for (Object child : node.getChildren()) {
					append((PlanNode) child, depth + 1);
				}
			}

			@Override
			public void endVisit() {
				((TextWidgetBase) getViewer().getWidget()).setText(text.toString());
			}

			@Override
			public ViewportLayout createNodeView(PlanNode planNode) {
				// text has no viewports: visit writes the lines itself
				return null;
			}
		});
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
}
