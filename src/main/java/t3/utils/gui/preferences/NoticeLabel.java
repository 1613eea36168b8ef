/*
 * Builds a two-column composite holding the kind's system icon scaled to 16x16 and a wrapping text
 * label. Both get the composite's background, so the notice reads as one coloured block. The label
 * grabs horizontal space so its text wraps to the available width.
 */
package t3.utils.gui.preferences;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.LayoutBuilder;

/**
 * A notice line: the kind's icon and a wrapped text on the kind's background colour.
 */
public class NoticeLabel extends Composite {

    public NoticeLabel(Composite parent, String text, LicenseIcons kind) {
        super(parent, SWT.NONE);
        setLayout(LayoutBuilder.create().columns(2).margins(8, 6).build());
        setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.CENTER).grab(true, false).build());
        setBackground(kind.getBackgroundColor());

        Label icon = new Label(this, SWT.NONE);
        ImageData data = kind.getImage().getImageData().scaledTo(16, 16);
        // Scaling yields a new image owned here and disposed with the icon label, while the system
        // image it came from is left alone.
        Image image = new Image(getDisplay(), data);
        icon.setImage(image);
        icon.addDisposeListener(e -> image.dispose());
        icon.setBackground(getBackground());

        Label label = new Label(this, SWT.WRAP);
        label.setText(text);
        label.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.CENTER).grab(true, false).build());
        label.setBackground(getBackground());
    }
}
