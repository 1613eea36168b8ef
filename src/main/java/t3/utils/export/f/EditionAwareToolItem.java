/*
 * A toolbar item gated by the license. Unless the account is expired or the license is enterprise,
 * setEnabled always disables it and sets an edition tooltip. The toolbar is laid out again after
 * each call.
 */
package t3.utils.export.f;

import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import t3.common.license.License;
import t3.utils.AccessChecker;
import t3.utils.swt.UiThread;

class EditionAwareToolItem extends ToolItem {

  final ToolbarPanel owner;
  final ToolBar toolBar;

  EditionAwareToolItem(ToolbarPanel owner, ToolBar parent, int style, ToolBar toolBar) {
    super(parent, style);
    this.owner = owner;
    this.toolBar = toolBar;
  }

  @Override
  public void setEnabled(boolean enabled) {

    final License license = AccessChecker.getLicense();

    if (!AccessChecker.getAccount().isAccountExpired() && !license.isEnterprise()) {
      super.setEnabled(false);

      if (UiThread.isUsable(toolBar)) {
        setToolTipText("This option is currently only supported in the Ultimate Edition");
      }
    } else {
      super.setEnabled(enabled);
    }

    if (UiThread.isUsable(toolBar)) {
      toolBar.layout();
    }
  }

  /**
   * Emptied because SWT throws when a widget class such as ToolItem is subclassed without this
   * override.
   */
  @Override protected void checkSubclass() {}
}
