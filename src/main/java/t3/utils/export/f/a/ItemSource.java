/*
 * Any object that hands a raw list of rows to ItemContentProvider.
 */
package t3.utils.export.f.a;

import java.util.List;

interface ItemSource {

  List getItems();
}
