/*
 * Drives plan rendering: the constructor picks a factory and creates the widget, using the default
 * factory when given an SWT parent and a TextWidgetFactory otherwise. setPlan builds a fresh node
 * list and renderer and renders into it, and redraw walks that list with a new visitor. The static
 * render gives one node's output as text.
 */
package t3.utils.explain.ui;

import org.eclipse.swt.widgets.Composite;

import t3.utils.plan.QueryPlan;

public class PlanViewer {
	
	private final ExplainFactory stage;
	private QueryPlan plan = null;
	private ExplainWidget widget;
	private PlanNodeList renderer = null;
	private PlanVisitor verbosity = null;
	private PlanRenderer summaryNode = null;
	
	public PlanViewer(Composite parent) {
		stage = ExplainFactory.createDefaultFactory(this);
		widget = stage.createWidget(parent);
		// Disposes the widget together with the parent composite.
		parent.addDisposeListener(event -> widget.dispose());
	}
	
	public PlanViewer() {
		stage = new TextWidgetFactory(this);
		widget = stage.createWidget(null);
	}
	
	public ExplainFactory getRootStage() {
		return stage;
	}
	
	public QueryPlan getPlan() {
		return plan;
	}
	
	public ExplainWidget getWidget() {
		return widget;
	}
	
	public PlanNodeList getRenderer() {
		return renderer;
	}
	
	public PlanVisitor getVerbosity() {
		return verbosity;
	}
	
	public PlanRenderer getSummaryNode() {
		return summaryNode;
	}
	
	public void setPlan(QueryPlan plan) {
		this.plan = plan;
		renderer = stage.createNodeList();
		summaryNode = stage.createRenderer();
		summaryNode.render(renderer);
		redraw();
	}
	
	private String renderNode(PlanNode node) {
		renderer = stage.createNodeList();
		renderer.addNode(node);
		redraw();
		return ((TextWidget)widget).getText();
	}
	
	/**
	 * renderer starts as null, so setPlan or renderNode must run before this.
	 */
	public void redraw() {
		verbosity = stage.createVisitor();
		renderer.visitChildren(verbosity);
	}
	
	public static String render(PlanNode node) {
		return new PlanViewer().renderNode(node);
	}
}
