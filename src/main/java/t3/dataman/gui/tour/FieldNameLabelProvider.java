package t3.dataman.gui.tour;

import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Shell;

import t3.utils.OsUtils;

/**
 * Nearly transparent overlay shell placed over the highlighted area
 */
public class FieldNameLabelProvider extends OverlayWindow {

  final Runnable focusAction;

  protected FieldNameLabelProvider(Shell parentShell, Runnable focusAction) {
    super(parentShell, 0, 0);
    setShellStyle(24);
    this.focusAction = focusAction;
  }

  @Override
  protected void configureShell(Shell shell) {
    // Alpha is out of 255, so the overlay stays nearly invisible while a mouse listener is still
    // attached.
    shell.setAlpha(OsUtils.isWindows() ? 1 : 13);
    shell.addMouseListener(new FieldTypeLabelProvider(this));
  }

  /**
   * Places the overlay over the given outline, or collapses it when there is no location
   */
  public void place(Rectangle fieldOutline, DocumentRecord location) {
   // With NONE the overlay shrinks to zero size at the origin, so a centered card has nothing
   // placed over the shell.
   if (location == DocumentRecord.NONE)
   {
     setOverlayBounds(0,0,0,0);
     return;
   }
    surround(fieldOutline);
  }

}
