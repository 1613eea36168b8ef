/*
 * Bridges a plain label provider to the styled-label and colour interfaces: styled text is built
 * from getText, and both colours are left to the viewer.
 */
package t3.utils.swt;

import org.eclipse.jface.viewers.DelegatingStyledCellLabelProvider.IStyledLabelProvider;
import org.eclipse.jface.viewers.IColorProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.graphics.Color;

/**
 * A label provider of styled text and colours; by default the plain text and the viewer's colours.
 */
public class BaseStyleProvider extends LabelProvider implements IStyledLabelProvider, IColorProvider {

    @Override
    public StyledString getStyledText(Object element) {
        // LabelProvider.getText gives "" for a null element and toString otherwise, so a subclass
        // that overrides getText changes the styled text too.
        return new StyledString(getText(element));
    }

    @Override
    public Color getForeground(Object element) {
        // Null here and in getBackground makes the viewer use its own colours.
        return null;
    }

    @Override
    public Color getBackground(Object element) {
        return null;
    }
}
