/*
 * A JFace window whose first size is the width and height given at construction; once its shell
 * exists, setOverlayBounds and surround move and resize it, and before create or after disposal
 * both do nothing.
 */
package t3.dataman.gui.tour;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Shell;

/**
 * A window without blocking that a tour lays over a part of the main window.
 */
public class OverlayWindow extends Window {
  private final int width;
  private final int height;

  protected OverlayWindow(Shell parentShell, int width, int height) {
    super(parentShell);
    this.width = width;
    this.height = height;
  }

  @Override
  protected Point getInitialSize() {
    return new Point(width, height);
  }

  public void setOverlayBounds(int x, int y, int width, int height) {
    Shell shell = getShell();
    // getShell is null until the window is created, and setBounds on a disposed shell throws, so
    // both cases are skipped silently.
    if (shell != null && !shell.isDisposed()) {
      shell.setBounds(x, y, width, height);
    }
  }

  /**
   * Lays the window over the rectangle, in display coordinates.
   */
  public void surround(Rectangle area) {
    setOverlayBounds(area.x, area.y, area.width, area.height);
  }
}
