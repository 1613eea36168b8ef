/*
 * Lets the user pick the source table, first asking for a connection if none is set, and clears
 * the table on reset.
 */
package t3.utils.export.f.a;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.window.Window;

import t3.dataman.gui.v.TableChooserDialog;
import t3.utils.export.i.DocumentTreeController;

class TableChooserCallbacks implements DocumentTreeController {

  private final DocumentRecord owner;

  TableChooserCallbacks(DocumentRecord owner) {
    this.owner = owner;
  }

  @Override public void chooseTable() {

    if (owner.connection == null) {
      owner.selectConnection();
    }

    // Checked again because the connection step may leave the connection null, in which case
    // nothing else happens.
    if (owner.connection != null) {

      final var dialog = new TableChooserDialog(owner.getShell(), owner.connection, false);

      dialog.setPrompt("Select the table to import");

      if (dialog.open() == Window.OK) {

        final var key = dialog.getSelectedTable();

        if (key == null) {
          return;
        }

        final var kind = key.getName();

        // Blank catalog and schema values are stored as null; for example, a value of only spaces
        // becomes null.
        owner.setSourceTable(
            StringUtils.trimToNull(key.getCatalog()),
            StringUtils.trimToNull(key.getSchema()),
            kind
        );
      }

      // The preview also refreshes when the dialog is cancelled, but not when no table was
      // returned, since that path returns first.
      owner.updatePreview();

    }

  }

  @Override public void resetTable() {
    owner.clearSourceTable();
  }
}
