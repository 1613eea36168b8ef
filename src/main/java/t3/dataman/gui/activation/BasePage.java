/*
 * Gives every activation page a root composite with zero margins for the subclass to build into.
 * It also offers shared helpers: the heading font, an agreement text box, links that run an
 * action, and a check that the page is the one on screen. Subclasses supply a PageId and may
 * override refresh, submitActivationCode and canFinish.
 */
package t3.dataman.gui.activation;

import static t3.utils.swt.GridDataBuilder.gridData;
import static t3.utils.swt.GridLayoutBuilder.gridLayout;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import javax.annotation.Nonnull;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Text;

/**
 * A page of the activation wizard. Pages build their contents in createContents; the wizard
 * calls refresh each time a page is shown, and submitActivationCode when Next is pressed on it.
 */
public abstract class BasePage extends WizardPage {

    BasePage(String name) {
        super(name);
    }

    abstract void createContents(Composite parent);

    @Nonnull
    public abstract PageId getPageId();

    @Override
    public final void createControl(Composite parent) {
        final Composite root = new Composite(parent, SWT.NONE);
        root.setLayout(gridLayout().margins(0, 0, 0, 0).spacing(0, 0).toLayout());
        createContents(root);
        setControl(root);
    }

    Font getHeadingFont() {
        return JFaceResources.getHeaderFont();
    }

    /**
     * Ends a page that asks for agreement: the text of the end user license agreement, read from
     * eula.txt beside this class.
     */
    void finishContents(Composite parent) {
        final Text text = new Text(parent, SWT.MULTI | SWT.READ_ONLY | SWT.WRAP | SWT.V_SCROLL | SWT.BORDER);
        // The 60 pixel height hint keeps the box from asking for the full height of the text, and
        // grab lets it take the space that is left.
        text.setLayoutData(gridData().grab(true, true).hint(SWT.DEFAULT, 60).toLayoutData());
        try (InputStream in = BasePage.class.getResourceAsStream("eula.txt")) {
            text.setText(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        } catch (IOException e) {
            // An agreement that cannot be read stops the page from being built, rather than
            // leaving an empty box.
            throw new IllegalStateException("Cannot read the license agreement", e);
        }
    }

    /**
     * Called each time the page is shown; updates the wizard's buttons.
     */
    public void refresh() {
        getContainer().updateButtons();
    }

    boolean isShowing() {
        // False before the page has a container, while another page is current and once its
        // control is disposed; timer callbacks check this before they act on the page.
        return getContainer() != null && getContainer().getCurrentPage() == this
                && getControl() != null && !getControl().isDisposed();
    }

    @Override
    public ActivationWizard getWizard() {
        return (ActivationWizard) super.getWizard();
    }

    /**
     * A link (with an optional icon before it) whose text runs the action when clicked.
     */
    Link createLink(Composite parent, Image icon, String text, Runnable action) {
        if (icon != null) {
            new Label(parent, SWT.NONE).setImage(icon);
        }
        final Link link = new Link(parent, SWT.NONE);
        // The whole text becomes one link, so a click anywhere on it fires a Selection event that
        // runs the action.
        link.setText("<a>" + text + "</a>");
        link.addListener(SWT.Selection, event -> action.run());
        return link;
    }

    /**
     * Called when Next is pressed; the wizard moves on only if this returns true.
     */
    public boolean submitActivationCode() {
        return true;
    }

    /**
     * Only the final pages can finish the wizard.
     */
    public boolean canFinish() {
        // Pages whose PageId is not Finish, such as Upgrade or Error, keep Finish disabled unless
        // they override this.
        return getPageId() == PageId.Finish;
    }
}
