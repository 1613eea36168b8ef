package t3.utils.export.ui.widgets.cards;

import org.eclipse.swt.widgets.Composite;

/**
 * A group of choice cards (LicenseSummary); one of them is chosen at a time.
 */
public class LicenseCard extends Composite {

    public LicenseCard(Composite parent, int style) {
        super(parent, style);
    }
}
