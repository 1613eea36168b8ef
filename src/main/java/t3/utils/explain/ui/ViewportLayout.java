/*
 * Describes a rectangle on the drawing surface by its origin and size, and converts coordinates
 * between absolute and viewport-relative form. Subclasses decide, through layoutFor, which
 * viewport each child node gets.
 */
package t3.utils.explain.ui;

public abstract class ViewportLayout {
	private final PlanVisitor verbosity;
	private final int originX;
	private final int originY;
	private final int width;
	private final int height;
	
	protected ViewportLayout(PlanVisitor verbosity,
			int originX, int originY, int width, int height) {
		this.verbosity = verbosity;
		this.originX = originX;
		this.originY = originY;
		this.width = width;
		this.height = height;
	}
	
	protected PlanVisitor getVerbosity() {
		return verbosity;
	}
	
	protected int getOriginX() {
		return originX;
	}
	
	protected int getOriginY() {
		return originY;
	}
	
	public int getWidth() {
		return width;
	}
	
	public int getHeight() {
		return height;
	}

	/**
	 * The accepted relative range is 0 to width - 1; with origin 100 and width 50, relative 10
	 * gives 110, while 50 throws ExplainArgumentException.
	 */
	protected int toAbsoluteX(int relX) {
		if (relX < 0 || relX >= width)
			throw new ExplainArgumentException("x coordinate outside the viewport");
		
		return originX + relX;
	}

	protected int toAbsoluteY(int relY) {
		if (relY < 0 || relY >= height)
			throw new ExplainArgumentException("y coordinate outside the viewport");
		
		return originY + relY;
	}

	/**
	 * This reverses toAbsoluteX and accepts originX up to originX + width - 1, so with origin 100
	 * and width 50, 149 gives 49 and 150 throws; a width of zero rejects every point.
	 */
	protected int toRelativeX(int absX) {
		if (absX < originX || absX >= originX + width)
			throw new ExplainArgumentException("x coordinate outside the viewport");
		
		return absX - originX;
	}

	protected int toRelativeY(int absY) {
		if (absY < originY || absY >= originY + height)
			throw new ExplainArgumentException("y coordinate outside the viewport");
		
		return absY - originY;
	}
	
	public abstract ViewportLayout layoutFor(PlanNode node);
}
