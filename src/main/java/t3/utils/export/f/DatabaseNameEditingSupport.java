/*
 * Edits the database name cell of a JSON import table row. NameValidator checks the typed name,
 * and only a name with no errors is stored; the row is then redrawn and the owner's change
 * callback runs.
 */
package t3.utils.export.f;

import java.util.List;

import t3.utils.NameValidator;
import t3.utils.aq.TextCellEditingSupport;
import t3.utils.gui.dialogs.ErrorDialog;

class DatabaseNameEditingSupport extends TextCellEditingSupport {

  final JSONImportTablePanel owner;

  public DatabaseNameEditingSupport(JSONImportTablePanel owner) {

    super(owner.tableViewer);

    this.owner = owner;
  }

  @Override
  protected Object getValue(Object element) {

    return ((JSONImportTableEntry) element).getDatabaseName();
  }

  @Override
  protected void setValue(Object element, Object value) {

    final var databaseName = (String) value;

    List<String> errors = NameValidator.validateDatabaseName(databaseName);

    if (!errors.isEmpty()) {

      ErrorDialog.show(owner.getShell(), "Invalid Database Name", String.join("\n", errors));

      // Returning here leaves the entry and the table unchanged, and no change callback fires.
      return;
    }

    ((JSONImportTableEntry) element).setDatabaseName(databaseName);

    owner.tableViewer.update(element, null);
    owner.onChange.run();
  }
}
