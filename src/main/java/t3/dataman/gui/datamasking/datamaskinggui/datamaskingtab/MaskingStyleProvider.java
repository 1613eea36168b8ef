package t3.dataman.gui.datamasking.datamaskinggui.datamaskingtab;

import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.graphics.Color;

import t3.utils.PluralUtils;
import t3.utils.gui.ColorFactory;
import t3.utils.swt.BaseStyleProvider;

/**
 * This class provides the text and the foreground color of a MaskableItem.
 * <p>
 * Inactive items are displayed in a color derived from the foreground color of the owner's table.
 */
class MaskingStyleProvider extends BaseStyleProvider {

    /**
     * Reference to the MaskingTab object containing this provider
     */
    final MaskingTab owner;


    /**
     * Constructor for the MaskingStyleProvider class
     *
     * @param owner the masking tab containing this provider
     */
    MaskingStyleProvider(MaskingTab owner) {
        super();
        this.owner = owner;
    }

    /**
     * Returns the styled string for a tree item.
     *
     * @param element the element
     * @return a new StyledString
     */
    public StyledString getStyledText(Object element) {

        if (element instanceof MaskableItem) {
            final UndoableAction node = ((MaskableItem) element).getAction();

            // A MaskableItem that has no action shows an empty label instead of a count.
            if (node == null) {
                return new StyledString("");
            }
            int count = node.getMaskedFieldCount();

            // The same count drives both the number and the plural form of "field", so the label
            // always agrees with its number.
            return new StyledString(count + " " + PluralUtils.pluralize("field", count) + " masked");
        }
        // Any element that is not a MaskableItem gets an empty label.
        return new StyledString("");
    }

    /**
     * Returns the foreground color for an item.
     * An inactive item is displayed in a derived color.
     *
     * @param element the element
     * @return the foreground color of the item, or null for the default color
     */
    @Override
    public Color getForeground(Object element) {

        if (element instanceof MaskableItem) {
            MaskableItem item = (MaskableItem) element;

            // Active items return null so the viewer keeps its default color. Inactive items get a
            // color derived from the results table's current foreground, so the dimmed color
            // follows the table's colors.
            return item.isActive() ? null : ColorFactory.derive(owner.resultsPanel.tableViewer.getTable().getForeground(), 100);
        }

        return null;
    }

}
