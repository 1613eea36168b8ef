/*
 * Asks for a target collection name in a dialog and applies it to every selected row of the JSON
 * import table. It then refreshes the table and fires the owner's change callback.
 */
package t3.utils.export.f;

import java.util.List;

import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.TableItem;
import org.pmw.tinylog.Logger;

import t3.utils.NameValidator;

class TargetCollectionSelectionListener extends SelectionAdapter {

  private final JSONImportTablePanel owner;

  TargetCollectionSelectionListener(JSONImportTablePanel owner) {

    this.owner = owner;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {

    InputDialog dialog = new InputDialog(
        owner.getShell(),
        "Target Collection",
        "Target Collection:",
        null,
        // validator
        (value) -> {

          // The validator returns null for a valid name, which lets OK through. Otherwise it
          // returns the error lines joined by newlines, which the dialog shows while OK stays
          // disabled.
          List<String> errors = NameValidator.validateCollectionName(value);

          return errors.isEmpty() ? null : String.join("\n", errors);
        });

    // Cancelling the dialog changes no rows and fires no callback.
    if (dialog.open() == InputDialog.OK) {

      // set the target collection on all selected entries
      for (TableItem item : owner.table.getSelection()) {

        Object data = item.getData();

        if (data instanceof JSONImportTableEntry) {
          JSONImportTableEntry databaseEntry = (JSONImportTableEntry) data;
          databaseEntry.setCollectionName(dialog.getValue());
        } else {

          // A row whose data is not a JSONImportTableEntry is skipped with a warning, and the
          // other selected rows are still updated.
          Logger.warn("data of selected TableItem is not an instance of JSONImportTableEntry\n"
              + "data: {}\tdata class: {}", data, data == null ? null : data.getClass());
        }
      }

      owner.tableViewer.refresh();
      owner.onChange.run();
    }
  }
}
