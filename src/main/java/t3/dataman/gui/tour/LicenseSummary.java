/*
 * Resize listener that passes each controlResized event of the control it is added to on to the
 * card's handleResize.
 */
package t3.dataman.gui.tour;

import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;

class LicenseSummary extends ControlAdapter {
  final LicenseCard card;
  LicenseSummary (LicenseCard card)
  {
    this.card = card;
  }
  @Override public void controlResized (ControlEvent e)  {
    card.handleResize();
  }
}
