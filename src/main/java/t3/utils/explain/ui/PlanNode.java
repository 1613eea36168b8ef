/*
 * Abstract node of a drawn plan tree that holds its own box (x, y, width, height), a screen
 * location, optional stats and an ordered list of child nodes. Both layout and findAt start from a
 * ViewportLayout that the given PlanVisitor creates for this node, then walk the tree, handing
 * each child the viewport that its parent's port derives for it. Layout handles the parent before
 * its children, while hit testing tries the children first and falls back to the node itself. A
 * node with no stats of its own takes them from the nearest ancestor that has some.
 */
package t3.utils.explain.ui;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;

public abstract class PlanNode extends ViewerHolder implements StatsProvider {
	private PlanNode parent;
	private List children = new ArrayList<>();
	private int x = 0;
	private int y = 0;
	private int width = 0;
	private int height = 0;
	private Point location = null;
	private PlannerPlan stats = null;
	
	protected PlanNode(PlanNode parent) {
		this.parent = parent;
	}
	
	public PlanNode getParent() {
		return parent;
	}
	
	/**
	 * Removing first keeps each child listed once, so re-adding an existing child moves it to the
	 * end, which changes both layout order and which child wins a hit test.
	 */
	public void addChild(PlanNode child) {
		children.remove(child);
		children.add(child);
	}
	
	/**
	 * Returns the live list held in the field, so changes made through it change the tree.
	 */
	public List getChildren() {
		return children;
	}
	
	public int getX() {
		return x;
	}

	public void setX(int x) {
		this.x = x;
	}

	public int getY() {
		return y;
	}

	public void setY(int y) {
		this.y = y;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	/**
	 * For example, x 10 and width 30 give a right edge of 40.
	 */
	public int getRight() {
		return x + width;
	}
	
	public int getBottom() {
		return y + height;
	}
	
	public final void layout(PlanVisitor verbosity) {
		layoutIn(verbosity.createNodeView(this));
	}
	
	/**
	 * This node's own layout is applied before any child is visited, and each child gets the
	 * viewport this node's port derives for it.
	 */
	private final void layoutIn(ViewportLayout port) {
		applyLayout(port);
		for (PlanNode child : (List<PlanNode>)children)
			child.layoutIn(port.layoutFor(child));
	}
	
	protected abstract void applyLayout(ViewportLayout port);
	
	public final PlanNode findAt(PlanVisitor verbosity, int absX, int absY) {
		return hitTest(verbosity.createNodeView(this), absX, absY);
	}

	private final PlanNode hitTest(ViewportLayout port, int absX, int absY) {
		// Children are tried last-added first, so where children overlap the later one gets the
		// hit, and the first non-null result is returned at once.
		for (PlanNode child : (List<PlanNode>)Lists.reverse(children))
		{
			PlanNode hit = child.hitTest(port.layoutFor(child), absX, absY);
			if (hit != null)
				return hit;
		}
		// toRelativeX and toRelativeY throw ExplainArgumentException for a point outside this
		// node's viewport, which counts as a miss, so acceptsHit only ever sees in-viewport
		// coordinates.
		try
		{
			return acceptsHit(port, port.toRelativeX(absX), port.toRelativeY(absY))
					? this : null;
		}
		catch (ExplainArgumentException e)
		{
			return null;
		}
	}
	
	/**
	 * The box can only grow, to cover every child's right and bottom edge; for example, width 50
	 * and a child at x 40 with width 30 give width 70.
	 */
	public void fitToChildren() {
		int width = getWidth(), height = getHeight();
		for (PlanNode child : (List<PlanNode>)getChildren()) {
			width = Math.max(width, child.getRight());
			height = Math.max(height, child.getBottom());
		}
		setWidth(width);
		setHeight(height);
	}
	
	/**
	 * By default any point inside the viewport is accepted; subclasses can narrow this.
	 */
	protected boolean acceptsHit(ViewportLayout port, int relX, int relY) {
		return true;
	}
	
	public Point getLocation() {
		return location;
	}
	
	public void setLocation(Point location) {
		this.location = location;
	}

	/**
	 * Pairs the location set by setLocation with the stored width and height, not with x and y, so
	 * setLocation must have been called first.
	 */
	public Rectangle getBounds() {
		return new Rectangle(location.x, location.y, width, height);
	}
	
	@Override
	public PlannerPlan getStats() {
		// Null only when no node on the path up to the root has stats set.
		return stats != null ? stats : parent != null ? parent.getStats() : null;
	}
	
	public void setStats(PlannerPlan stats) {
		this.stats = stats;
	}
	
	public PlanNode getSelf() {
		return this;
	}

	/**
	 * The stage (or message) that this node shows; null when it shows none.
	 */
	public Object getItem() {
		return null;
	}
}
