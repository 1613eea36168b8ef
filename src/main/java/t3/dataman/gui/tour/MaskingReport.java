/*
 * Wraps a borderless, always-on-top black shell drawn at alpha 150 of 255 and sized to the parent
 * once, at construction, so later resizes of the parent are not followed; open shows it, and close
 * disposes it, after which open would fail on the disposed shell.
 */
package t3.dataman.gui.tour;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Shell;

/**
 * The dark cover over the main window; the tour cuts the highlighted control out of its region.
 */
class MaskingReport {
  final Runnable focusAction;
  private final Shell shell;

  MaskingReport(Shell parent, Runnable focusAction) {
    this.focusAction = focusAction;
    shell = new Shell(parent, SWT.NO_TRIM | SWT.ON_TOP);
    shell.setBackground(parent.getDisplay().getSystemColor(SWT.COLOR_BLACK));
    shell.setAlpha(150);
    shell.setSize(parent.getSize());
    shell.addFocusListener(new ReportFocusAdapter(this));
  }

  Shell getShell() {
    return shell;
  }

  void open() {
    shell.setVisible(true);
  }

  void close() {
    shell.dispose();
  }
}
