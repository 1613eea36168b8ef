package t3.utils.export.f.a;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.swt.graphics.Color;

import t3.utils.gui.ColorFactory;

/**
 * A label provider that colors the alias column in red if an error for this alias is saved in the
 * errors map.
 */
class ErrorHighlightLabelProvider extends ColumnLabelProvider {

  /**
   * Red used for aliases that have a recorded error.
   */
  private final Color errorColor = ColorFactory.getColor(250, 10, 10);

  final DocumentRecord owner;

  ErrorHighlightLabelProvider(DocumentRecord owner) {
    this.owner = owner;
  }

  @Override public Color getForeground(Object element) {

    // Errors are looked up by alias, so rows sharing an alias are highlighted together.
    if (owner.fieldErrors.containsKey(((FieldItem) element).getAlias())) {
      return errorColor;
    }

    return super.getForeground(element);
  }

  @Override
  public String getToolTipText(Object element) {

    // The stored error message becomes the tooltip. Rows without an error fall back to the default
    // tooltip.
    String tooltipMessage = (String) owner.fieldErrors.get(((FieldItem) element).getAlias());

    if (tooltipMessage != null) {

      return tooltipMessage;

    } else {

      return super.getToolTipText(element);
    }
  }

  @Override
  public String getText(Object element) {

    return ((FieldItem) element).getAlias();
  }
}
