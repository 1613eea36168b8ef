/*
 * Builds one bordered card in the license view from a LicenseCard: a header row with the bold
 * title and an optional toolbar button, a separator, then a body with an optional notice and a
 * wrapping description. create runs a LicenseViewBuilder over the license to get the card. The
 * constructor stores the card before building the widgets, because buildUi reads its fields.
 * Disabled cards draw the title and description in a muted color, and the button and description
 * links report back through LicenseActionListener and LinkOpenListener.
 */
package t3.utils.gui.license;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import t3.common.license.License;
import t3.utils.gui.preferences.LicenseIcons;
import t3.utils.gui.preferences.NoticeLabel;
import t3.utils.gui.icons.IconLoader;
import t3.utils.gui.theming.Theme;
import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.LayoutBuilder;
import t3.utils.swt.UiThread;

public class LicensePanel extends Composite {
    /**
     * Read by LicenseActionListener to run the card's action on click.
     */
    final LicenseCard card;

    /**
     * Theme colors with fixed fallbacks, used for the card background, the border foreground and
     * disabled text.
     */
    private final Color backgroundColor = Theme.getColorOrRgb("alternate-background", new RGB(227, 227, 227));
    private final Color borderColor = Theme.getColorOrDefault("smooth-border", Display.getDefault().getSystemColor(SWT.COLOR_GRAY));
    private final Color disabledTextColor = Theme.getColorOrRgb("license-text-disabled", new RGB(153, 153, 153));

    LicensePanel(Composite parent, LicenseCard card) {
        super(parent, SWT.BORDER);
        this.card = card;
        buildUi();
    }

    public static LicensePanel create(Composite parent, License license, Runnable refreshAction) {
        // The visitor returns Object; the cast assumes the builder produced a LicenseCard, or
        // null, for this license type.
        LicenseCard card = (LicenseCard) license.accept(new LicenseViewBuilder(refreshAction));
        return new LicensePanel(parent, card);
    }

    private void buildUi() {
        setLayout(LayoutBuilder.create().spacing(0, 0).margins(0, 0).build());
        setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.CENTER).grab(true, false).build());
        setBackground(backgroundColor);
        setForeground(borderColor);

        Composite header = new Composite(this, SWT.NULL);
        // Two columns so the toolbar, when present, sits to the right of the title; without an
        // action the title is alone in the row.
        header.setLayout(LayoutBuilder.create().margins(10, 10).columns(2).build());
        header.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.CENTER).grab(true, false).build());
        header.setBackground(backgroundColor);

        Label title = new Label(header, SWT.NONE);
        title.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT));
        title.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.CENTER).grab(true, false).build());
        title.setBackground(backgroundColor);
        title.setText(card.title);

        if (!card.enabled) {
            title.setForeground(disabledTextColor);
        } else {
            title.setForeground(Theme.getColor("text"));
        }

        if (card.action != null) {
            ToolBar toolBar = new ToolBar(header, SWT.FLAT | SWT.RIGHT);
            toolBar.setLayoutData(GridDataBuilder.create().align(SWT.RIGHT, SWT.CENTER).build());
            toolBar.setBackground(backgroundColor);
            toolBar.setForeground(Theme.getColor("text"));

            ToolItem firstItem = new ToolItem(toolBar, SWT.PUSH);
            firstItem.setImage(IconLoader.getImage(card.action.icon));
            firstItem.setText(card.action.description);
            // The listener gets the panel rather than the action and resolves card.action at click
            // time.
            firstItem.addSelectionListener(new LicenseActionListener(this));
        }

        UiThread.addSeparator(this);

        Composite body = new Composite(this, SWT.NULL);
        body.setLayout(LayoutBuilder.create().margins(10, 10).build());
        body.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.CENTER).grab(true, false).build());
        body.setBackground(backgroundColor);

        if (card.notice != null) {
            String text = card.notice.text;
            LicenseIcons iconType;
            // Maps each Severity to the icon of the same name; any unmatched value throws instead
            // of showing no icon.
            switch (card.notice.severity) {
                case INFO:
                    iconType = LicenseIcons.INFO;
                    break;
                case WARNING:
                    iconType = LicenseIcons.WARNING;
                    break;
                case ERROR:
                    iconType = LicenseIcons.ERROR;
                    break;
                default:
                    throw new IncompatibleClassChangeError();
            }
            new NoticeLabel(body, text, iconType);
        }

        // A Link rather than a Label so that descriptions containing anchor markup, such as the
        // help links built by LicenseViewBuilder, can be clicked.
        Link description = new Link(body, SWT.WRAP);
        description.setText(card.description);
        description.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.CENTER).grab(true, false).build());
        description.addSelectionListener(new LinkOpenListener(this, description));
        description.setBackground(backgroundColor);
        // Uses the same enabled and disabled coloring as the title.
        if (!card.enabled) {
            description.setForeground(disabledTextColor);
        } else {
            description.setForeground(Theme.getColor("text"));
        }
    }
}
