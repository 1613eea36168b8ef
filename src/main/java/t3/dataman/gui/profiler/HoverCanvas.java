/*
 * Draws the ON/OFF badge by hand: a fixed-size canvas fills its background, then a rounded box
 * coloured by the text, then the text centred in white. The hovered flag is set from outside and
 * only read while painting; setText repaints. Both colours are created here and passed to dispose
 * listeners together with the canvas.
 */
package t3.dataman.gui.profiler;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Resource;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;

/**
 * The profiling status badge (ON green, OFF grey): a rounded box with the text that lights up
 * while the pointer is over it; a click runs the given action.
 */
class HoverCanvas extends Canvas {

	/**
	 * Package-visible so the mouse-track listener can set it; onPaint reads it to pick the
	 * background.
	 */
	boolean hovered;
	/**
	 * Shown until the first status arrives; only the exact text "ON" gets the green box.
	 */
	private String text = "...";
	private final Color onColor;
	private final Color hoverColor;

	HoverCanvas(Composite parent, Runnable onClick) {
		super(parent, SWT.DOUBLE_BUFFERED);
		onColor = new Color(getDisplay(), 46, 160, 67);
		hoverColor = new Color(getDisplay(), 225, 235, 245);
		addDisposeListener(new ResourceDisposeListener(onColor));
		addDisposeListener(new ResourceDisposeListener(hoverColor));
		addPaintListener(new PaintForwarder(this));
		addMouseTrackListener(new HoverListener(this));
		addListener(SWT.MouseUp, event -> onClick.run());
	}

	void setText(String text) {
		this.text = text;
		redraw();
	}

	@Override
	public Point computeSize(int wHint, int hHint, boolean changed) {
		// Hints are ignored: the badge is always 48 by 22 pixels, whatever the text.
		return new Point(48, 22);
	}

	void onPaint(PaintEvent event) {
		Point size = getSize();
		// The full area is filled first so the corners outside the rounded box show the hover
		// colour or the parent's background.
		event.gc.setBackground(hovered ? hoverColor : getParent().getBackground());
		event.gc.fillRectangle(0, 0, size.x, size.y);
		event.gc.setBackground("ON".equals(text) ? onColor : getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY));
		// The box is inset by 2 pixels on every side, with corners of arc 8 in both directions.
		event.gc.fillRoundRectangle(2, 2, size.x - 4, size.y - 4, 8, 8);
		event.gc.setForeground(getDisplay().getSystemColor(SWT.COLOR_WHITE));
		Point extent = event.gc.textExtent(text);
		// Centring trace: for a 48x22 canvas and a text extent of 20x15, the text is drawn at (14,
		// 3); the final true leaves the box visible behind the text.
		event.gc.drawText(text, (size.x - extent.x) / 2, (size.y - extent.y) / 2, true);
	}

	static void disposeResource(Resource resource) {
		// Null and already-disposed resources are skipped, so calling this twice on one resource
		// is harmless.
		if (resource != null && !resource.isDisposed()) {
			resource.dispose();
		}
	}
}
