/*
 * Builds and drives a tool window that floats over the parent shell, with an icon and title, a
 * message, a progress line and Learn more, Close and step buttons. The card counts steps from 0 to
 * tourIndex. Each press of the step button calls next, which advances the count, updates the
 * widgets and asks the LicenseAction for a new layout, while a LicenseSummary receives the
 * parent's move and resize events. The text setters run on the UI thread and do nothing once the
 * card is closed.
 */
package t3.dataman.gui.tour;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

import t3.utils.gui.icons.IconLoader;
import t3.utils.gui.icons.IconName;

/**
 * The card of a tour's step: title, message, the step count and the buttons that go on, open the
 * tour's page or close the tour. Going on moves to the next step and runs what the tour registered
 * for it.
 */
class LicenseCard {
  /**
   * Fixed size, used both for the shell and for placing it in position.
   */
  final int width = 400;
  final int height = 190;
  private final LicenseAction tour;
  /**
   * The last step: steps 1 to tourIndex-1 are numbered, and Learn more appears at tourIndex.
   */
  private final int tourIndex;
  private final Shell shell;
  private final Label title;
  private final Label message;
  private final Label progress;
  private final Button next;
  private final Button link;
  private int step;

  LicenseCard(LicenseAction tour, Shell parent, int tourIndex, String startButtonText, String initialText, IconName icon, Runnable onClose, Runnable onLink) {
    this.tour = tour;
    this.tourIndex = tourIndex;
    // ON_TOP and TOOL keep the card above the parent as a small tool window.
    shell = new Shell(parent, SWT.ON_TOP | SWT.TOOL);
    shell.setLayout(new GridLayout(2, false));
    Label image = new Label(shell, SWT.NONE);
    image.setImage(IconLoader.getImage(icon));
    title = new Label(shell, SWT.WRAP);
    title.setText(initialText);
    title.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
    message = new Label(shell, SWT.WRAP);
    // The message spans both columns below the icon and title and takes the spare height.
    message.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
    progress = new Label(shell, SWT.NONE);
    progress.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
    org.eclipse.swt.widgets.Composite buttons = new org.eclipse.swt.widgets.Composite(shell, SWT.NONE);
    buttons.setLayout(new GridLayout(3, true));
    buttons.setLayoutData(new GridData(SWT.END, SWT.END, true, false, 2, 1));
    link = new Button(buttons, SWT.PUSH);
    link.setText("Learn more");
    link.addListener(SWT.Selection, e -> onLink.run());
    Button close = new Button(buttons, SWT.PUSH);
    close.setText("Close");
    close.addListener(SWT.Selection, e -> onClose.run());
    next = new Button(buttons, SWT.PUSH);
    next.setText(startButtonText);
    next.addListener(SWT.Selection, e -> next());
    shell.setSize(width, height);
    // The parent's move and resize events reach a LicenseSummary built on this card.
    parent.addControlListener(new LicenseSummary(this));
    // Sets the widgets for step 0.
    update();
  }

  /** Goes on to the next step and runs what the tour registered for it. */
  void next() {
    step++;
    update();
    tour.requestRelayout(false);
  }

  private void update() {
    // For example, with tourIndex 4, step 0 and step 4 show nothing, and step 2 shows "Step 2 of
    // 3".
    progress.setText(step == 0 || step == tourIndex ? "" : "Step " + step + " of " + (tourIndex - 1));
    // Step 0 keeps the start button's text, and later steps say Next.
    next.setText(step == 0 ? next.getText() : "Next");
    // The step button disappears at the last step, where Learn more appears instead.
    next.setVisible(step < tourIndex);
    link.setVisible(step == tourIndex);
  }

  void setTitle(String text) {
    run(() -> title.setText(text));
  }

  void setMessage(String text) {
    run(() -> {
      message.setText(text);
      // Lays out the whole card again so the new wrapped text gets its room.
      shell.layout(true, true);
    });
  }

  /**
   * Runs on the display thread and waits for it; the second disposed check covers a close that
   * happens before the queued runnable runs.
   */
  private void run(Runnable runnable) {
    if (!shell.isDisposed()) {
      shell.getDisplay().syncExec(() -> {
        if (!shell.isDisposed()) {
          runnable.run();
        }
      });
    }
  }

  /**
   * Puts the card at the target (NONE), or beside it on the side that the location names.
   */
  void position(Rectangle target, DocumentRecord location, Shell parent) {
    // Right-side locations align the card's right edge with the target's; for example, a target at
    // x 500 with width 100 gives x 200.
    int x = switch (location) {
      case TOP_RIGHT, BOTTOM_RIGHT -> target.x + target.width - width;
      default -> target.x;
    };
    // This switch has no default, so its five cases must cover every value of location.
    int y = switch (location) {
      case NONE -> target.y;
      case TOP, TOP_RIGHT -> target.y - height - 8;
      // The 8-pixel gap keeps the card clear of the target above or below it.
      case BOTTOM, BOTTOM_RIGHT -> target.y + target.height + 8;
    };
    Rectangle bounds = parent.getBounds();
    // Clamps the card into the parent; for example, with the parent at x 0 and width 1000, an x of
    // 900 becomes 600, so the 400-pixel card stays inside.
    x = Math.max(bounds.x, Math.min(x, bounds.x + bounds.width - width));
    y = Math.max(bounds.y, Math.min(y, bounds.y + bounds.height - height));
    shell.setBounds(x, y, width, height);
  }

  void open() {
    shell.open();
  }

  void close() {
    shell.dispose();
  }

  int currentStep() {
    return step;
  }

  Shell getShell() {
    return shell;
  }

  void handleResize() {
    if (!shell.isDisposed()) {
      // A resize asks for a relayout with true, and a step change asks with false.
      tour.requestRelayout(true);
    }
  }
}
