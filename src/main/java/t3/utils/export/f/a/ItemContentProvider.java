/*
 * Supplies table rows from an ItemSource input as an array of its items. Any other input is logged
 * as an error and yields no rows.
 */
package t3.utils.export.f.a;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.pmw.tinylog.Logger;

public class ItemContentProvider implements IStructuredContentProvider {

  @Override
  public Object[] getElements(Object element) {

    if (element instanceof ItemSource) {

      return ((ItemSource) element).getItems().toArray();

    } else {

      Logger.error("Expected input of type " + ItemSource.class.getCanonicalName());

      return new Object[0];
    }
  }
}
