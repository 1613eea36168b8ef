/*
 * Builds the account line and the licence cards from LicenseManager and keeps them searchable.
 * doRefresh tears down the previous cards and their search entries, then rebuilds both from a
 * fresh summary and licence list. A card's change callback defers a full refresh to the event
 * loop. It then calls the profile consumer and the edition runnable given at construction, in that
 * order.
 */
package t3.utils.gui.dialogs.preferences.pages;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.apache.commons.math3.util.Pair;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

import t3.common.license.License;
import t3.utils.gui.license.LicenseManager;
import t3.utils.gui.license.LicensePanel;
import t3.utils.gui.license.ProfileInfo;
import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.LayoutBuilder;

/**
 * The "Profile and license" page: the signed-in name and email, and one card per licence with its
 * actions. An action that changes a licence (Reactivate) rebuilds the cards, hands the new profile
 * to the profile panel and tells the dialog that the edition may have changed.
 */
public class ProfileSettingsPage extends SimpleSettingsPage {
    private final Consumer<ProfileInfo> onProfileChanged;
    private final Runnable onEditionChanged;
    private Label account;
    private Composite cards;
    /**
     * Holds the searchables this page registered on the last refresh, so the next refresh can
     * unregister them before their controls are disposed.
     */
    private final List<Pair<String, Control>> shown = new ArrayList<>();

    public ProfileSettingsPage(Composite parent, Consumer<ProfileInfo> onProfileChanged, Runnable onEditionChanged) {
        super(parent, "Your account and the licenses of this installation.");
        this.onProfileChanged = onProfileChanged;
        this.onEditionChanged = onEditionChanged;
    }

    @Override
    protected void createControls(Composite page) {
        account = new Label(page, SWT.NONE);
        account.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT));
        account.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).build());
        cards = new Composite(page, SWT.NONE);
        cards.setLayout(LayoutBuilder.fillDefaults().spacing(10, 10).build());
        cards.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).build());
    }

    @Override
    protected void doRefresh() {
        // Removal matches by equal text and control, so exactly the pairs added last time are
        // removed and unhighlighted.
        shown.forEach(searchable -> removeSearchable(() -> searchable));
        shown.clear();
        ProfileInfo profile = LicenseManager.buildSummary();
        // With an empty full name the text would be " <email>", which trim turns into "<email>".
        account.setText(profile.isSignedIn()
                ? (profile.getFullName() + " <" + profile.getDetails() + ">").trim()
                : "Not signed in");
        shown.add(new Pair<>(account.getText(), account));

        // Disposing every child also removes the "No license is installed." label of an earlier
        // refresh.
        for (Control card : cards.getChildren()) {
            card.dispose();
        }
        List<License> licenses = LicenseManager.collectLicenses(true);
        for (License license : licenses) {
            LicensePanel panel = LicensePanel.create(cards, license, this::licenseChanged);
            shown.add(new Pair<>(license.getDisplayName(), panel));
        }
        // This label is not registered for search.
        if (licenses.isEmpty()) {
            new Label(cards, SWT.NONE).setText("No license is installed.");
        }
        shown.forEach(searchable -> addSearchable(() -> searchable));
        // A deep layout is needed because the children of cards were replaced.
        pageComposite.layout(true, true);
    }

    /** Runs after the action's event, as it rebuilds the card whose button was pressed. */
    private void licenseChanged() {
        // Deferred so the card whose button fired is not disposed inside its own event. The dialog
        // may be closed by the time the runnable runs, hence the disposal check.
        pageComposite.getDisplay().asyncExec(() -> {
            if (!pageComposite.isDisposed()) {
                refresh();
                onProfileChanged.accept(LicenseManager.buildSummary());
                onEditionChanged.run();
            }
        });
    }
}
