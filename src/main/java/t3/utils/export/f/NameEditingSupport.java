/*
 * Edits the name cell of an import tree node. The typed value is trimmed, and a blank entry
 * restores the node's original name.
 */
package t3.utils.export.f;

import java.util.function.Consumer;

import t3.utils.PluralUtils;
import t3.utils.aq.TextCellEditingSupport;

public class NameEditingSupport extends TextCellEditingSupport {

  final ImportTreePanel host;

  public NameEditingSupport(ImportTreePanel host) {

    super(host.viewer);

    this.host = host;
  }

  @Override
  protected void setValue(Object element, Object value) {

    final var name = PluralUtils.asString(value).trim();

    final var node = (ImportNode) element;

    if (!name.isEmpty()) {
      node.setName(name);
    } else {
      node.setName(node.getOriginalName());
    }

    // Each registered listener is told the node changed, then the row is redrawn with the new
    // name.
    host.listeners.forEach((Consumer<NodeChangeListener>) l -> l.nodeDataChanged(node));

    host.viewer.update(element, null);
  }

  @Override
  protected Object getValue(Object element) {

    return ((ImportNode) element).getName();
  }
}
