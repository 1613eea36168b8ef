/*
 * Copies the checkbox state into the import options, then rebuilds the field mappings and
 * refreshes the preview so both reflect the new setting.
 */
package t3.utils.export.f.a;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;

class SelectionToggleListener extends SelectionAdapter {

  private final DocumentRecord owner;
  private final Button checkbox;

  SelectionToggleListener(DocumentRecord owner, Button checkbox) {

    this.owner = owner;
    this.checkbox = checkbox;
  }

  @Override
  public void widgetSelected(SelectionEvent event) {

    owner.importSettings.getOptions().setSelected(checkbox.getSelection());
    owner.updateFieldMappings();
    owner.updatePreview();
  }
}
