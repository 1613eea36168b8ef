/*
 * Base of the guided tours: it builds three windows over one shell. These are a report window
 * whose region covers the shell except the highlighted outline, a field-name overlay laid over
 * that outline, and a card holding the text and current step. Subclasses call openAll once, then
 * for each step call positionAround to reshape the region and show to place the card and overlay.
 * Callbacks registered per step can be rerun by requestRelayout, which can also flag a resize so
 * the next positionAround rebuilds the region. close shuts all three windows and sets closed,
 * which the subclasses' step methods check.
 */
package t3.dataman.gui.tour;

import com.sun.jna.platform.win32.User32;

import java.util.HashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.graphics.Region;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

import t3.utils.OsUtils;
import t3.utils.swt.UiThread;
import t3.utils.gui.icons.IconName;

public abstract class LicenseAction
{

  protected final Shell shell;
  protected final MaskingReport report;
  protected final FieldNameLabelProvider fieldNameProvider;
  protected LicenseCard card;
  private int lastStep = -1;
  protected final int tourIndex;
  protected boolean opened = false;
  protected boolean closed = false;
  /**
   * Set by requestRelayout and cleared only when positionAround rebuilds the region.
   */
  private boolean pendingResize = false;
  private long lastResizeTime = 0;
  /**
   * Distance of the region's top edge below the shell's top: on Windows the sum of three system
   * metrics, elsewhere 29 scaled vertically.
   */
  protected static final int TOP_INSET = OsUtils.isWindows() ? User32.INSTANCE.GetSystemMetrics(33) + User32.INSTANCE.GetSystemMetrics(4) + User32.INSTANCE.GetSystemMetrics(92) : UiThread.scaleVertical(29);
  private static final int SIDE_INSET = OsUtils.isWindows() ? UiThread.scaleHorizontal(7) : 0;
  private static final int SIDE_INSET_TOTAL = 2 * SIDE_INSET;
  private final ScheduledExecutorService scheduler  = Executors.newScheduledThreadPool(1);
  /**
   * Raw map from step number to its callback; registering a step again replaces the earlier
   * callback.
   */
  private final HashMap runnables = new HashMap();
  protected LicenseAction(Shell shell, int tourIndex, IconName icon, String startButtonText, String initialText, String link)
  {
    this.shell = shell;
    this.tourIndex = tourIndex;
    final Runnable purchase = () -> Program.launch(link);
    // Given to the report and overlay; on the UI thread it focuses the card's shell when the card
    // and its shell both exist.
    final Runnable focusGUI = () -> UiThread.runOnUi(() -> {
      if (card != null && card.getShell() != null)
        card.getShell().forceFocus();
    });
    report = new MaskingReport(shell, focusGUI);
    fieldNameProvider = new FieldNameLabelProvider(shell, focusGUI);
    this.card = new LicenseCard(this, shell, tourIndex, startButtonText, initialText, icon, this::close, purchase);
  }

  protected void positionAround(Rectangle fullSize)
  {
    final Rectangle clientArea = shell.getBounds();
    if (OsUtils.isMac() && shell.getFullScreen()) {
      clientArea.y -= 100;
      clientArea.height += 100;
    }
    final Shell reportShell = report.getShell();
    // The report shell sits at the shell's origin, so the region below uses shell-relative
    // coordinates.
    reportShell.setLocation(clientArea.x, clientArea.y);
    // postpone as resize is de-facto there, but not finished or reported yet
    if (OsUtils.isWindows() && pendingResize && (System.currentTimeMillis() - lastResizeTime) <= 250)
    {
      // Retry in 125 ms on the UI thread; this repeats while a resize is pending and the last
      // rebuild is at most 250 ms old.
      scheduler.schedule(() -> UiThread.runOnUi(() -> positionAround(fullSize)), 125, TimeUnit.MILLISECONDS);
      return;
    }
    // Rebuilds only on a new step or a pending resize; repeated calls for the same step keep the
    // old region.
    if (lastStep != card.currentStep() || pendingResize)
    {
      lastResizeTime = System.currentTimeMillis();
      lastStep = card.currentStep();
      pendingResize = false;
      // cover the whole client area except the highlighted outline, with the bottom corners cut off
      final Region reportSize = new Region(shell.getDisplay());
      reportSize.add(new Rectangle(SIDE_INSET, TOP_INSET, clientArea.width - SIDE_INSET_TOTAL, clientArea.height - TOP_INSET - SIDE_INSET));
      // The screen outline is made shell-relative: outline (299, 199, 202, 42) on a shell at (100,
      // 50) cuts (199, 149, 202, 42).
      reportSize.subtract(new Rectangle(fullSize.x - clientArea.x, fullSize.y - clientArea.y, fullSize.width, fullSize.height));
      final Rectangle numberWindowSize = reportSize.getBounds();
      if (OsUtils.isWindows() && !shell.getMaximized())
      {
        // A normal Windows window loses a small corner polygon of about 7 pixels at bottom left
        // and bottom right, with a one-pixel shift in the left cut when the UI is scaled.
        reportSize.subtract(new int[]{
            SIDE_INSET, numberWindowSize.y + numberWindowSize.height,
            SIDE_INSET + 7, numberWindowSize.y + numberWindowSize.height,
            (SIDE_INSET * 3 + 7) / 3 - (UiThread.isScaled() ? 1 : 0), (((numberWindowSize.y + numberWindowSize.height) * 3 - 7)) / 3 - (UiThread.isScaled() ? 1 : 0),
            SIDE_INSET, numberWindowSize.y + numberWindowSize.height - 7
        });
        reportSize.subtract(new int[]{
            numberWindowSize.x + numberWindowSize.width - 7, numberWindowSize.y + numberWindowSize.height,
            numberWindowSize.x + numberWindowSize.width, numberWindowSize.y + numberWindowSize.height,
            numberWindowSize.x + numberWindowSize.width, numberWindowSize.y + numberWindowSize.height - 7,
            (((numberWindowSize.x + numberWindowSize.width) * 3 - 7)) / 3 + 1, (((numberWindowSize.y + numberWindowSize.height) * 3 - 7)) / 3
        });
      }
      else if (!shell.getFullScreen())
      {
        // Elsewhere, and for a maximized Windows window, the corner cuts are 6 pixels; full screen
        // gets no cut.
        reportSize.subtract(new int[]{
            0, numberWindowSize.y + numberWindowSize.height,
            6, numberWindowSize.y + numberWindowSize.height,
            3, (((numberWindowSize.y + numberWindowSize.height) * 3 - 6)) / 3,
            0, numberWindowSize.y + numberWindowSize.height - 6
        });
        reportSize.subtract(new int[]{
            numberWindowSize.x + numberWindowSize.width - 6, numberWindowSize.y + numberWindowSize.height,
            numberWindowSize.x + numberWindowSize.width, numberWindowSize.y + numberWindowSize.height,
            numberWindowSize.x + numberWindowSize.width, numberWindowSize.y + numberWindowSize.height - 6,
            (((numberWindowSize.x + numberWindowSize.width) * 3 - 6)) / 3, (((numberWindowSize.y + numberWindowSize.height) * 3 - 6)) / 3
        });
      }
      reportShell.setRegion(reportSize);
    }
  }

  public abstract TourKind kind();

  protected void show(Rectangle cardPosition, DocumentRecord location)
  {
    card.position(cardPosition, location, shell);
    fieldNameProvider.place(cardPosition, location);
  }

  protected void openAll()
  {
    if (opened) return;
    opened = true;
    report.open();
    fieldNameProvider.open();
    card.open();
  }

  public void close ()
  {
    report.close();
    card.close();
    fieldNameProvider.close();
    closed = true;
  }

  public int step()
  {
    return card.currentStep();
  }

  public void register(Integer step, Runnable runnable, Composite control)
  {
  runnables.put(step, runnable);
  if (control != null)
    control.addDisposeListener((DisposeEvent de) -> close());
  }

  protected void runFor (Integer step)
  {
    Runnable found = (Runnable) runnables.get(step);
    if (found != null) found.run();
  }

  public void requestRelayout(boolean value)
  {
    // The OR keeps a true request until the next rebuild, and false never clears it; then the
    // current step's callback, if any, runs.
    pendingResize |= value;
    runFor(card.currentStep());
  }
}
