/*
 * Focus listener that runs the report's focusAction each time the control it is added to gains
 * focus.
 */
package t3.dataman.gui.tour;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

class ReportFocusAdapter extends FocusAdapter
{
  final MaskingReport report;
  ReportFocusAdapter(MaskingReport report)
  {
    this.report = report;
  }
  @Override public void focusGained (FocusEvent focusevent) {
    report.focusAction.run();
  }
}
