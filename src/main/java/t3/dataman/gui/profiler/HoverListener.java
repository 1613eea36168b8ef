/*
 * Mirrors mouse tracking into the canvas's hovered flag, setting it on enter and hover and
 * clearing it on exit. After each change it asks for a repaint, so the hover state is drawn at
 * once.
 */
package t3.dataman.gui.profiler;

import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackListener;

class HoverListener implements MouseTrackListener {

	final HoverCanvas canvas;

	HoverListener(HoverCanvas hoverCanvas) {
		canvas = hoverCanvas;
	}

	@Override
	public void mouseHover(MouseEvent event) {
		canvas.hovered = true;
		canvas.redraw();
	}

	@Override
	public void mouseExit(MouseEvent event) {
		canvas.hovered = false;
		canvas.redraw();
	}

	@Override
	public void mouseEnter(MouseEvent event) {
		canvas.hovered = true;
		canvas.redraw();
	}
}
