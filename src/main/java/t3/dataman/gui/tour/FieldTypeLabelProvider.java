/*
 * Mouse handler that runs the focusAction of the FieldNameLabelProvider it was built with on every
 * button press, whichever button it is.
 */
package t3.dataman.gui.tour;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

/**
 * A click on the overlay gives the focus back to the tour's card.
 */
class FieldTypeLabelProvider extends MouseAdapter {
  final FieldNameLabelProvider overlay;

  FieldTypeLabelProvider(FieldNameLabelProvider overlay) {
    this.overlay = overlay;
  }

  @Override
  public void mouseDown(MouseEvent e) {
    overlay.focusAction.run();
  }
}
