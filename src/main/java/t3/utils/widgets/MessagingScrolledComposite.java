/*
 * Builds a two-column content composite holding a status label and a Cancel link, and places it in
 * a scrolled area that always gets both scroll bars whatever style is passed.
 */
package t3.utils.widgets;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;

/**
 * A scrolled area that tells that a request runs, with a Cancel link that runs the given action.
 */
public class MessagingScrolledComposite extends ScrolledComposite {

    public MessagingScrolledComposite(Composite parent, int style, boolean expandHorizontal, boolean expandVertical, Runnable onCancel) {
        super(parent, style | SWT.H_SCROLL | SWT.V_SCROLL);
        Composite content = new Composite(this, SWT.NONE);
        content.setLayout(new GridLayout(2, false));
        new Label(content, SWT.NONE).setText("Running...");
        Link cancel = new Link(content, SWT.NONE);
        cancel.setText("<a>Cancel</a>");
        // Each click runs onCancel again; nothing here hides or disables the link.
        cancel.addListener(SWT.Selection, event -> onCancel.run());
        setContent(content);
        setExpandHorizontal(expandHorizontal);
        setExpandVertical(expandVertical);
        // The content's preferred size becomes the minimum, so scroll bars appear once the area is
        // smaller than that.
        setMinSize(content.computeSize(SWT.DEFAULT, SWT.DEFAULT));
    }
}
