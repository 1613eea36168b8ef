/*
 * Paint listener that draws a rounded border around a section's control whenever that section's
 * highlighted flag is set, using a themed color with a pale-yellow fallback. The control's bounds
 * are in its parent's coordinates, so the border lands around the control only when the listener
 * paints the parent.
 */
package t3.utils.gui.preferences2;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Rectangle;

import t3.utils.gui.ColorFactory;
import t3.utils.gui.theming.Theme;
import t3.utils.swt.UiThread;

class SearchHighlightPainter implements PaintListener {
   final HighlightedSection owner;

   SearchHighlightPainter(HighlightedSection owner) {
      this.owner = owner;
   }

   @Override
   public void paintControl(PaintEvent e) {
      if (this.owner.highlighted) {
         Rectangle bounds = this.owner.control.getBounds();
         e.gc.setAntialias(SWT.ON);
         e.gc.setLineStyle(SWT.LINE_SOLID);
         e.gc.setLineWidth(2);
         e.gc.setForeground(Theme.getThemedColor("search-highlight-border", ColorFactory.create(229, 207, 129)));
         // Extends the box by 2 scaled pixels on each side. At 100% scaling, a control at (10, 20)
         // sized 100×30 gets a border at (8, 18) sized 104×34 with a corner arc of 10.
         int width = bounds.width + UiThread.scaleX(4);
         int height = bounds.height + UiThread.scaleY(4);
         e.gc.drawRoundRectangle(bounds.x - UiThread.scaleX(2), bounds.y - UiThread.scaleY(2), width, height, UiThread.scaleX(10), UiThread.scaleY(10));
      }

   }
}
