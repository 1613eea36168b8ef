/*
 * createControl makes the page composite and hands it to the subclass's createPageContent, which
 * may call setHeader first so that the header sits on top. Each time the wizard shows the page,
 * setVisible calls refresh after the base class has made it visible. performFinish and
 * performCancel are the page's votes, which BaseWizard combines.
 */
package t3.utils.gui.wizard;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;

import t3.utils.gui.FontUtils;
import t3.utils.gui.ResourceKeys;
import t3.utils.swt.UiThread;

/**
 * A wizard page that builds its own header (title and description) above its content, and is
 * refreshed each time it is shown. BaseWizard asks each page on finish and on cancel.
 */
public abstract class BasePage extends WizardPage {

    protected BasePage(String pageName) {
        super(pageName);
    }

    protected abstract void createPageContent(Composite parent);

    @Override
    public void createControl(Composite parent) {
        // A default GridLayout has one column, so header, separator and content stack vertically
        // in the order they are created.
        Composite content = new Composite(parent, SWT.NONE);
        content.setLayout(new GridLayout());
        createPageContent(content);
        setControl(content);
    }

    /**
     * The page's header: its title in the dialog title font over its description, then a line.
     */
    protected void setHeader(Composite parent, String title, String description) {
        // The header and then the separator are added to parent, so call this before creating the
        // content.
        Composite header = new Composite(parent, SWT.NONE);
        header.setLayout(new GridLayout());
        header.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
        Label titleLabel = new Label(header, SWT.NONE);
        titleLabel.setFont(FontUtils.get(ResourceKeys.DIALOG_TITLE_MAIN_FONT, Display.getCurrent()));
        // SWT labels reject null text, so null becomes an empty string.
        titleLabel.setText(title == null ? "" : title);
        Label descriptionLabel = new Label(header, SWT.WRAP);
        descriptionLabel.setFont(FontUtils.get(ResourceKeys.DIALOG_TITLE_DESCRIPTION_FONT, Display.getCurrent()));
        descriptionLabel.setText(description == null ? "" : description);
        UiThread.createSeparator(parent);
    }

    @Override
    public void setVisible(boolean visible) {
        super.setVisible(visible);
        if (visible) {
            // Only showing the page refreshes it; hiding it does nothing.
            refresh();
        }
    }

    /**
     * Brings the page up to date when it is shown; nothing by default.
     */
    public void refresh() {
    }

    /** Whether the wizard may finish as far as this page is concerned. */
    public boolean performFinish() {
        return true;
    }

    /** Whether the wizard may be cancelled as far as this page is concerned. */
    public boolean performCancel() {
        return true;
    }
}
