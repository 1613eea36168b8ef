/*
 * On selection, switches the owning field group to the display mode fixed at construction, so each
 * instance stands for a single mode.
 */
package t3.utils.export.f;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.gui.DisplayMode;

class FeatureSelectionListener extends SelectionAdapter {

  private final DisplayMode view;
  private final FieldGroup owner;

  FeatureSelectionListener(FieldGroup owner, DisplayMode view) {

    this.owner = owner;
    this.view = view;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {

    owner.setDisplayMode(this.view);
  }
}
