/*
 * Selection listener that sets its owner's cancelRequested flag on each widget selection, leaving
 * the owner to act on it.
 */
package t3.dataman.gui.reschema.merge;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class SelectionFlagListener extends SelectionAdapter
{
    final FieldNameLabelProvider owner;

    SelectionFlagListener(FieldNameLabelProvider owner)
    {
        super();
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e)
    {
        owner.cancelRequested = true;
    }

}
