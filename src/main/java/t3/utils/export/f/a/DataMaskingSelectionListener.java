/*
 * Opens data masking only when a connection exists and a source table is set. Otherwise it shows
 * an error asking for a table.
 */
package t3.utils.export.f.a;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.gui.dialogs.ErrorDialog;

class DataMaskingSelectionListener extends SelectionAdapter {

  final DocumentRecord owner;

  DataMaskingSelectionListener(DocumentRecord owner) {

    this.owner = owner;
  }

  @Override
  public void widgetSelected(SelectionEvent event) {


      // isBlank also treats a null or whitespace-only table name as missing.
      if(owner.connection != null && !StringUtils.isBlank(owner.importSettings.getSourceTable())) {

        owner.openDataMasking();
      } else {

        ErrorDialog.show(owner.getShell(), "SQL Import - Data Masking", "Please select a source table first");
      }
  }
}
