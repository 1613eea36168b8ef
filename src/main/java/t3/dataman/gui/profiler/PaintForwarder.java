/*
 * Paint listener that passes every paint event straight to the canvas's own onPaint method.
 */
package t3.dataman.gui.profiler;

import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;

class PaintForwarder implements PaintListener {

	final HoverCanvas canvas;

	PaintForwarder(HoverCanvas hoverCanvas) {
		canvas = hoverCanvas;
	}

	@Override
	public void paintControl(PaintEvent event) {
		canvas.onPaint(event);
	}
}
