/*
 * Hosts a welcome page in an SWT browser. Construction fills an HTML template from classpath
 * resources and loads it, and content is then pushed in by building JavaScript calls as strings
 * and evaluating them. Each append method adds the calls for one page section to a shared
 * StringBuilder. PageLoadListener sends all sections once loading completes, and refresh sends
 * them again as three scripts whenever the tab is shown. runScript and isPageLoaded check disposal
 * and move to the UI thread before touching the browser, and QuickstartTabFactory lets the tab be
 * rebuilt from saved state.
 */
package t3.dataman.gui.quickstart;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.Month;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Collectors;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.text.StringEscapeUtils;
import org.apache.commons.text.StringSubstitutor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.events.ControlListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;
import org.pmw.tinylog.Logger;

import t3.common.account.AccountDetails;
import t3.common.account.AccountManager;
import t3.common.license.License;
import t3.common.license2.AccountLicense;
import t3.connections.api.ConnectionService;
import t3.utils.AccessChecker;
import t3.utils.BrowserFactory;
import t3.utils.Edition;
import t3.utils.OsUtils;
import t3.utils.achievements.Achievement;
import t3.utils.achievements.AchievementTracker;
import t3.utils.achievements.EditionAchievements;
import t3.utils.connman.RecentConnection;
import t3.utils.gui.dialogs.ErrorDialog;
import t3.utils.gui.preferences.PreferencesDialog;
import t3.utils.gui.preferences2.SettingsCategory;
import t3.utils.gui.license.LicenseManager;
import t3.utils.gui.theming.FieldNameLabelProvider;
import t3.utils.gui.theming.Theme;
import t3.utils.preferences.AppPreferences;
import t3.utils.state.State;
import t3.utils.state.StateParams;
import t3.utils.telemetry.UpdateStatistics;
import t3.utils.widgets.WidgetUtils;

/**
 * Welcome tab powered by an SWT Browser.
 */
public final class QuickstartTab extends BrowserTabBase {

    /**
     * The embedded page; scripts, focus and visibility changes all go through this one instance.
     */
    private final Browser browser;

    /**
     * Passed as the first argument of each updateRecentConnection call, so the page receives the
     * last show or hide state set by onShow and onHide.
     */
    private boolean recentConnectionsShown = true;

    /**
     * Same string that QuickstartTabFactory returns from getType.
     */
    private static final String typeName = "WelcomeTabWeb";

    /**
     * Creates a QuickstartTab on the given parent and initializes it.
     *
     * @param parent the parent in which the tab will appear.
     * @return the new QuickstartTab.
     */
    public static QuickstartTab create(Composite parent) {
        // Construction already creates the browser and loads the template; initialize comes from
        // the base class and runs only after that.
        QuickstartTab tab = new QuickstartTab(parent);
        tab.initialize();
        return tab;
    }

    /**
     * Constructor called to create a QuickstartTab.
     *
     * @param parent the parent in which the tab will be created.
     */
    private QuickstartTab(Composite parent) {
        super(parent, SWT.NONE);
        this.setLayout(t3.utils.swt.GridLayoutBuilder.create().build());
        // Theme colour for the page background, falling back to the system white.
        this.setBackground(Theme.getColor("quickstart-background", getDisplay().getSystemColor(SWT.COLOR_WHITE)));

        // Must be assigned before loadPageHtml, which writes the template into this browser.
        browser = createBrowser();

        loadPageHtml();
        // Shown again, its tab selected: the page gets the recent connections anew.
        addListener(SWT.Show, event -> {
            onShow();
            refresh();
        });
    }

    @NotNull
    private Browser createBrowser() {
        Browser browser = BrowserFactory.create(this);
        // Stays hidden until runScript makes it visible after a script has been evaluated, so the
        // unfilled template is not seen.
        if (FieldNameLabelProvider.INSTANCE.isBrowserHiddenUntilLoaded()) {
            // hide the browser until the page scripts have run
            browser.setVisible(false);
        }
        // On Windows the two listeners work as a pair: resizing the tab hides the browser, and the
        // browser's own resize shows it again.
        if (OsUtils.isWindows()) {
            ControlListener resizeHideBrowser = new ResizeHideBrowser(this, browser);
            this.addControlListener(resizeHideBrowser);
            ControlListener resizeShowBrowser = new ResizeShowBrowser(this, browser);
            browser.addControlListener(resizeShowBrowser);
        }

        browser.setLayoutData(t3.utils.swt.GridDataBuilder.create().grab(true, true).build());
        browser.setJavascriptEnabled(true);
        // Setting doit to false suppresses the browser's context menu.
        browser.addMenuDetectListener(e -> e.doit = false);

        // Load completion triggers the first full content update; location changes are handed to
        // LicenseSummary together with this tab.
        browser.addProgressListener(new PageLoadListener(this));
        browser.addLocationListener(new LicenseSummary(this));
        return browser;
    }

    /**
     * Opens a link from the page with the system's default program.
     */
    final void openLink(String url) {
        // A failed launch is logged and swallowed, so the caller never sees the exception.
        try {
            Program.launch(url);
        } catch (Exception e) {
            Logger.error(e, "Failed to open a link from the quickstart page.");
        }
    }

    /**
     * Restore path used by QuickstartTabFactory; the parent composite is read from the "parent"
     * entry of the state parameters.
     */
    QuickstartTab(QuickstartTabFactory type, StateParams stateParams) {
        this((Composite) stateParams.get("parent"));
    }

    /**
     * Looked up from the main window on every call; appendRecentConnections checks the result for
     * null.
     */
    public ConnectionService getConnectionService() {
        return t3.dataman.gui.MainWindow
                .getInstance()
                .getConnectionService();
    }

    private void loadPageHtml() {
        // Any exception while reading or filling the template, including a missing resource, is
        // caught and logged rather than thrown out of the constructor.
        try (InputStream inputStream = QuickstartTab.class.getResourceAsStream("/t3/dataman/quickstart/index.html")) {
            String html = IOUtils.toString(inputStream, StandardCharsets.UTF_8);

            Map<String, String> values = new HashMap<>();
            values.put("STYLING", FieldNameLabelProvider.INSTANCE.getStyling());
            values.put("OS_STYLING", readOsStyles());
            values.put("JQUERY", readJquery());
            // Each {{NAME}} marker is replaced by its map value, so {{JQUERY}} becomes the whole
            // library text; markers with no entry are left as they are by StringSubstitutor.
            String fullHtml = StringSubstitutor.replace(html, values, "{{", "}}");

            if (!WidgetUtils.isDisposed(browser)) {
                browser.setText(fullHtml);
            }
        } catch (Exception e) {
            Logger.error(e, "Unable to initialize quickstart page.");
        }
    }

    /**
     * The library text is inlined into the page through the JQUERY placeholder rather than
     * referenced by a path.
     */
    private String readJquery() throws IOException {
        try (InputStream inputStream = QuickstartTab.class.getResourceAsStream("/t3/dataman/quickstart/scripts/jquery.js")) {
            return IOUtils.toString(inputStream, StandardCharsets.UTF_8);
        }
    }

    private String readOsStyles() throws IOException {
        // When OS styling is off, the empty string makes the OS_STYLING placeholder vanish;
        // otherwise macOS gets its own stylesheet and every other system the default one.
        if (FieldNameLabelProvider.INSTANCE.isOsStylingEnabled()) {
            String file = OsUtils.isMac()
                    ? "/t3/dataman/quickstart/styles/os-style-mac.css"
                    : "/t3/dataman/quickstart/styles/os-style-default.css";

            try (InputStream inputStream = QuickstartTab.class.getResourceAsStream(file)) {
                return IOUtils.toString(inputStream, StandardCharsets.UTF_8);
            }
        } else {
            return "";
        }
    }

    /**
     * Counts the page as loaded as soon as the browser holds any text. syncExec blocks the caller
     * until the check has run on the UI thread; when called on the UI thread itself, SWT runs it
     * at once. An exception goes to showError and the result stays false.
     */
    final boolean isPageLoaded() {
        if (isDisposed()) {
            return false;
        }
        Display display = getDisplay();
        if (display.isDisposed()) {
            return false;
        }

        // Carries the answer out of the lambda, whose captured locals must be effectively final.
        AtomicBoolean isLoaded = new AtomicBoolean(false);
        display.syncExec(() -> {
            try {
                if (!WidgetUtils.isDisposed(browser) && StringUtils.isNotEmpty(browser.getText())) {
                    isLoaded.set(true);
                }
            } catch (Exception e) {
                showError(e);
            }
        });
        return isLoaded.get();
    }

    /**
     * Returns at once; the script is only queued with asyncExec, so a disposal between queuing and
     * running is caught by the check inside the task.
     */
    final void runScript(String script) {
        if (isDisposed()) {
            return;
        }
        Display display = getDisplay();
        if (display.isDisposed()) {
            return;
        }

        display.asyncExec(() -> {
            try {
                if (!WidgetUtils.isDisposed(browser)) {
                    browser.evaluate(script);
                    // The first successful evaluation reveals the browser hidden in createBrowser.
                    if (FieldNameLabelProvider.INSTANCE.isBrowserHiddenUntilLoaded()) {
                        browser.setVisible(true);
                    }
                }
            } catch (Exception e) {
                showError(e);
            }
        });
    }

    /**
     * Title, subtitle, license and highlights only; refresh sends the recent connections and the
     * achievements as separate scripts.
     */
    private void sendFullUpdate() {
        StringBuilder scripts = new StringBuilder();
        appendTitle(scripts);
        appendSubtitle(scripts);
        appendLicense(scripts);
        appendHighlights(scripts);
        runScript(scripts.toString());
    }

    /**
     * Also reused after the recent list is cleared, so the page drops the removed entries.
     */
    private void sendRecentConnections() {
        StringBuilder scripts = new StringBuilder();
        appendRecentConnections(scripts);
        runScript(scripts.toString());
    }

    /**
     * The subtitle is sent with the achievements because both show the same completed count.
     */
    private void sendAchievements() {
        StringBuilder scripts = new StringBuilder();
        appendAchievements(scripts);
        appendSubtitle(scripts);
        runScript(scripts.toString());
    }

    /**
     * Builds one updateHighlights(true, [...]) call with a video entry and a knowledge base entry,
     * plus a survey entry while the date check holds. Each entry ends with a comma, which a
     * JavaScript array literal accepts before the closing bracket.
     */
    final void appendHighlights(StringBuilder scripts) {
        StringBuilder highlightScript = new StringBuilder();
        highlightScript.append("updateHighlights(")
                .append("true,")
                .append("[")
                .append("{ type: \"video\", thumbnail: \"https://links.vendor.example/quickstart-video-starthere-vimeo-thumbnail\", url: \"https://links.vendor.example/quickstart-video-starthere-vimeo\", text: \"Getting Started\" },")
                .append("{ type: \"action\", url: \"https://www.vendor.example/knowledge-base/?utm_medium=quickstarttab&utm_campaign=inapp\", text: \"Browse our Knowledge Base\" },");

        // Customer survey highlight, shown until 1 September 2024.
        if (LocalDate.now().isBefore(LocalDate.of(2024, Month.SEPTEMBER, 1))) {
            final AccountDetails accountDetails = LicenseManager.getAccountDetails();
            final License license = AccessChecker.getLicense();
            // The account email is escaped for a JavaScript string, with NA used when there are no
            // account details, and the edition is sent as Trial or the edition's display name.
            String surveyUrl = "https://survey.vendor.example/to/FORM_ID#email=" + (accountDetails != null ? StringEscapeUtils.escapeEcmaScript(accountDetails.getEmail()) : "NA") + "&edition=" + (license.isTrial() ? "Trial" : license.getEdition().displayString());
            highlightScript.append("{ type: \"announcement\", url: \"" + surveyUrl + "\", text: \"Take our Studio 3T Customer Survey for a chance to win earbud headphones\" },");
        }

        highlightScript.append("]);");
        scripts.append(highlightScript);
    }

    /**
     * Produces one updatePageText call for the title. A trial adds a trial suffix, and any other
     * non-FREE edition adds its display name. An AccountLicense with a licensee appends ",
     * licensee", escaped because it lands inside a single-quoted script string.
     */
    final void appendTitle(StringBuilder scripts) {
        StringBuilder script = new StringBuilder();
        script.append("updatePageText('page-title', true, 'Welcome to ");
        script.append(AccessChecker.getProductName()).append(' ');
        if (AccessChecker.getLicense().isTrial()) {
            script.append(" - Full Product Trial");
        } else if (AccessChecker.getLicense().getEdition() != Edition.FREE) {
            script.append(' ').append(AccessChecker.getLicense().getEdition().displayString());
        }
        License license = AccessChecker.getLicense();
        if (license instanceof AccountLicense) {
            AccountLicense accountLicense = (AccountLicense) license;
            if (accountLicense.getLicensee() != null) {
                script.append(", ").append(StringEscapeUtils.escapeEcmaScript(accountLicense.getLicensee()));
            }
        }
        script.append("');");
        scripts.append(script);
    }

    /**
     * Writes the "explored N essential features out of M" texts, or hides the subtitle for the
     * editions isFreeEdition picks out.
     */
    final void appendSubtitle(StringBuilder scripts) {
        StringBuilder script = new StringBuilder();

        // Free (non-trial) and community editions hide the feature progress subtitle.
        if (isFreeEdition()) {
            script.append("updatePageText('page-subtitle', false, '');");
            script.append("updatePageText('page-subtitle-learnmore', false, 'Learn more');");
            scripts.append(script);
            return;
        }

        Set<Achievement> achievements = AchievementTracker.INSTANCE.getProgress();

        // Copied because retainAll below removes elements, and the tracker's own set must not
        // change.
        achievements = new HashSet<>(achievements);

        Set<Achievement> achievementSet = new HashSet<>();
        if (AccessChecker.getLicense().isTrial()) {
            achievementSet = EditionAchievements.TRIAL_ACHIEVEMENTS;
        } else {
            // An edition that no case names keeps the empty set, which gives a count of 0 out of
            // 0.
            switch (AccessChecker.getLicense().getEdition()) {
                case CORE:
                    achievementSet = EditionAchievements.CORE_ACHIEVEMENTS;
                    break;
                case PROFESSIONAL:
                case PRO:
                    achievementSet = EditionAchievements.PRO_ACHIEVEMENTS;
                    break;
                case ENTERPRISE:
                    achievementSet = EditionAchievements.ENTERPRISE_ACHIEVEMENTS;
                    break;
            }
        }

        // Example: progress {A, B, X} and edition set {A, B, C, D} leave {A, B}, so the text reads
        // 2 out of 4.
        achievements.retainAll(achievementSet);
        int completedAchievements = achievements.size();
        int totalAchievements = achievementSet.size();

        script.append("updatePageText('page-subtitle', true, 'You have explored <strong>").append(completedAchievements)
                .append(" essential features out of ").append(totalAchievements).append(".</strong>');");
        script.append("updatePageText('page-subtitle-learnmore', true, 'Learn more');");
        script.append("updatePageText('achievements-title', true, 'Discover the most useful Studio 3T features');");
        script.append("updatePageText('achievements-description', true, 'You have explored <strong>").append(completedAchievements)
                .append(" essential features out of ").append(totalAchievements).append(".</strong>")
                .append(" Keep using Studio 3T to become an expert.');");
        scripts.append(script);
    }

    /**
     * The primary list is the edition's achievement set, with each entry marked complete when the
     * tracker's progress contains it. CORE and PRO also get a teaser list drawn from the next
     * higher edition's set. Trial and ENTERPRISE have no such set, so the other list is sent
     * hidden and empty.
     */
    final void appendAchievements(StringBuilder scripts) {
        StringBuilder script = new StringBuilder();

        // Free (non-trial) and community editions hide the achievements.
        if (isFreeEdition()) {
            script.append("updateAchievements( false,'achievements-primary',[] );");
            script.append("updateAchievements( false,'achievements-other',[] );");
            script.append("updatePageProgress(false, countCompleteAchievementsPercentage());");
            scripts.append(script);
            return;
        }

        Set<Achievement> primaryAchievements = new HashSet<Achievement>();
        Set<Achievement> otherAchievements = null;
        if (AccessChecker.getLicense().isTrial()) {
            primaryAchievements = EditionAchievements.TRIAL_ACHIEVEMENTS;
        } else {
            switch (AccessChecker.getLicense().getEdition()) {
                case CORE:
                    primaryAchievements = EditionAchievements.CORE_ACHIEVEMENTS;
                    otherAchievements = EditionAchievements.PRO_ACHIEVEMENTS;
                    break;
                case PROFESSIONAL:
                case PRO:
                    primaryAchievements = EditionAchievements.PRO_ACHIEVEMENTS;
                    otherAchievements = EditionAchievements.ENTERPRISE_ACHIEVEMENTS;
                    break;
                case ENTERPRISE:
                    primaryAchievements = EditionAchievements.ENTERPRISE_ACHIEVEMENTS;
                    break;
            }
        }

        // Used only for contains checks, so the tracker's set is read without copying.
        Set<Achievement> completedAchievements = AchievementTracker.INSTANCE.getProgress();
        script.append("updateAchievements( true,'achievements-primary',[");
        for (Achievement primaryAchievement : primaryAchievements) {
            script.append("{ title:\"").append(primaryAchievement.getTitle())
                    .append("\", description: \"").append(primaryAchievement.getDescription())
                    .append("\", complete: ").append(completedAchievements.contains(primaryAchievement)).append(" },");
        }
        script.append("] );");

        if (otherAchievements != null) {
            appendOtherAchievements(primaryAchievements, otherAchievements, script, completedAchievements);
        } else {
            script.append("updateAchievements( false,'achievements-other',[] );");
        }
        scripts.append(script);
        // The page computes the percentage itself with its own function from the lists it has just
        // received.
        scripts.append("updatePageProgress(true, countCompleteAchievementsPercentage());");
    }

    /**
     * Keeps only achievements of the other set that are not in the primary set. When none remain,
     * the section description is hidden while an empty list is still sent.
     */
    private static void appendOtherAchievements(Set<Achievement> primaryAchievements,
                                                 Set<Achievement> otherAchievements, StringBuilder script,
                                                 Set<Achievement> completedAchievements) {
        Set<Achievement> fewerAchievements =
                otherAchievements.stream().filter(a -> !primaryAchievements.contains(a)).collect(Collectors.toSet());
        if (!fewerAchievements.isEmpty()) {
            script.append(
                    "updatePageText('achievements-other-description',true,'Explore all the Studio 3T essential features and unlock new ways to become an expert:');");
        } else {
            script.append("updatePageText('achievements-other-description',false,'');");
        }
        script.append("updateAchievements( true,'achievements-other',[");

        int toShow = 3; // show a given number of achievements as teaser

        for (Achievement achievement : fewerAchievements) {
            if (--toShow == 0) {
                break;
            }
            script.append("{ title:\"").append(achievement.getTitle())
                    .append("\", description: \"").append(achievement.getDescription())
                    .append("\", complete: ").append(completedAchievements.contains(achievement)).append(" },");
        }
        script.append("] );");
    }

    /**
     * A free license that is in trial does not count, so trial users still see progress; community
     * licenses always count.
     */
    private static boolean isFreeEdition() {
        return (AccessChecker.getLicense().isFree() && !AccessChecker.getLicense().isTrial()
                || AccessChecker.getLicense().isCommunity());
    }

    /**
     * With no connection service, nothing is appended, so the script carries no recent connection
     * call at all.
     */
    final void appendRecentConnections(StringBuilder scripts) {
        ConnectionService connectionService = getConnectionService();
        Collection<RecentConnection> connections = null;
        if (connectionService != null) {
            connections = connectionService.getRecentConnections();
        } else {
            return;
        }

        StringBuilder script = new StringBuilder();
        script.append("updateRecentConnection(");
        script.append(recentConnectionsShown).append(",[");

        if (connections != null) {
            for (RecentConnection connection : connections) {
                // The description and last-used text are escaped first for the single-quoted
                // script string and then for HTML.
                String encoded = t3.utils.text.Escapers.SCRIPT.escape(connection.getDescription());
                String encodedCopy = t3.utils.text.Escapers.SCRIPT.escape(connection.getLastUsed());
                String description = StringEscapeUtils.escapeHtml4(encoded);
                String tooltip = StringEscapeUtils.escapeHtml4(encodedCopy);

                // A tag without a colour is sent as "default"; otherwise the colour is sent as
                // rgb(r,g,b), for example rgb(255,0,0).
                Color color = connection.getColorTag().getColor();
                String colorStr = "default";
                if (color != null) {
                    colorStr = "rgb(" + color.getRed() + "," + color.getGreen() + "," + color.getBlue() + ")";
                }
                script.append(String.format("{guid:'%s', description:'%s', color: '%s', date: '%s', readonly: '%s'},",
                        connection.getId().toString(), description, colorStr, tooltip, connection.isReadOnly()));
            }
            // Trimming only when something was appended keeps the opening bracket intact for an
            // empty list.
            if (!connections.isEmpty()) {
                script.setLength(script.length() - 1); // trim out last comma
            }
        }
        script.append("]);");
        scripts.append(script);
    }

    /**
     * Free or trial licenses get management, compare and buy links. An AccountLicense lists its
     * ID, email and expiry date, each only when present. Community switches the page to a single
     * column and hides highlights, the license box and progress. Any other license is treated as
     * legacy.
     */
    final void appendLicense(StringBuilder scripts) {
        final AccountDetails accountDetails = AccountManager.INSTANCE.getAccountDetails();

        StringBuilder script = new StringBuilder();
        if (AccessChecker.getLicense().isFree() || AccessChecker.getLicense().isTrial()) {
            script.append("updatePageText('mylicense-description', true, 'Manage your license, or upgrade to a commercial license to unlock the tools to get more done.');");
            script.append("updateMyLicense(").append("true").append(", [")
                    .append(linkJson("three://license/manager", "Manage my license")).append(", ")
                    .append(linkJson("https://www.vendor.example/compare/?&utm_medium=quickstarttab&utm_campaign=inapp", "Compare editions")).append(", ")
                    .append(linkJson("https://www.vendor.example/buy/?&utm_medium=quickstarttab&utm_campaign=inapp", "Buy a license")).append("]);");
        } else {
            License license = AccessChecker.getLicense();
            if (license instanceof AccountLicense) {
                AccountLicense accountLicense = (AccountLicense) license;
                script.append("updatePageText('mylicense-description', true,'");
                if (StringUtils.isNotEmpty(accountLicense.getLicenseId())) {
                     script.append("<p><strong>License ID: ").append(StringEscapeUtils.escapeEcmaScript(accountLicense.getLicenseId())).append("</strong></p>");
                }
                if (accountDetails != null && StringUtils.isNotEmpty(accountDetails.getEmail())) {
                    script.append("<p>Email address: ").append(StringEscapeUtils.escapeEcmaScript(accountDetails.getEmail())).append("</p>");
                }
                if (accountLicense.getExpiryDate() != null) {
                    // The expiry date goes in through its toString form, without script escaping.
                    script.append("<p>Expiry date: ").append(accountLicense.getExpiryDate()).append("</p>");
                }
                script.append("');");
                script.append("updateMyLicense(").append("true").append(", [")
                        .append(linkJson("three://license/manager", "Manage my license")).append("]);");
            } else if (AccessChecker.getLicense().isCommunity()) {
                // Community edition: single column page without highlights, license box or progress.
                script.append("setSingleColumn(true);")
                        .append("updateHighlights(false);")
                        .append("updateMyLicense(false);")
                        .append("updatePageProgress(false);")
                        .append("updatePageText('page-title', true, 'Welcome to <br> Studio 3T Community Edition');")
                        .append("updatePageText('page-subtitle', false);")
                        .append("updatePageText('page-subtitle-learnmore', false);");
            } else {
                script.append("updatePageText('mylicense-description', true, 'Manage or renew your existing legacy license.');");
                script.append("updateMyLicense(").append("true").append(", [")
                        .append(linkJson("three://license/manager", "Manage my license")).append("]);");
            }
        }

        scripts.append(script);
    }

    /**
     * url and description are placed between single quotes without escaping; every caller here
     * passes fixed literals.
     */
    private String linkJson(String url, String description) {
        return "{ type: 'link', url: '" + url + "', text: '" + description + "' }";
    }

    /**
     * The failure is always logged. On macOS nothing more happens; elsewhere the user may turn off
     * the quickstart preference, which is saved at once.
     */
    private void showError(Throwable e) {
        Logger.error(e, "interaction with the browser component has failed.");
        // offer to disable the quickstart page, except on Mac
        if (OsUtils.isMac()) {
            return;
        }
        if (ErrorDialog.confirm(getShell(), "Quickstart Page Error",
                "An error has been encountered in attempting to display the Quickstart Page. If this error happens repeatedly, you may wish to disable the Quickstart Page by deselecting the \"Show 'Quickstart' page when "
                        + AccessChecker.getName() + " starts\" option in the 'Online' tab in Preferences.\n\n"
                        + "Would you like to disable the \"Show 'Quickstart' page when " + AccessChecker.getName()
                        + " starts\" option now?")) {
            AppPreferences.getInstance().setShowQuickstartPage(false);
            AppPreferences.getInstance().save();
        }
    }

    /**
     * "manager", "new" and "clear" are commands. "clear" empties the list and immediately sends
     * the new state to the page. Any other value is parsed as a connection UUID. The statistics
     * call comes before parsing, so a malformed id is still counted and only then logged.
     */
    final void handleAction(String connectionId) {
        switch (connectionId) {
            case "manager":
                WidgetUtils.execute(this, () -> {
                    getConnectionService().openConnectionManager(true);
                });
                break;
            case "new":
                WidgetUtils.execute(this, () -> {
                    getConnectionService().openNewConnectionDialog();
                });
                break;
            case "clear":
                getConnectionService().clearRecentConnections();
                sendRecentConnections();
                break;
            default:
                try {
                    UpdateStatistics.INSTANCE.logOpenedConnectionFromQuickstartPage();
                    getConnectionService().openConnection(UUID.fromString(connectionId), true);
                } catch (IllegalArgumentException e) {
                    Logger.error(e, "Failed to parse the connection target.");
                }
                break;
        }
    }

    /**
     * Only the "manager" request does anything; it opens preferences on the profile and license
     * category.
     */
    final void openPreferences(String what) {
        if (what.equals("manager")) {
            WidgetUtils.execute(this, () -> {
                PreferencesDialog.open(getShell(), SettingsCategory.PROFILE_AND_LICENSE);
            });
        }
    }

    /**
     * Called when the tab is hidden.
     */
    @Override
    public void onHide() {
        this.recentConnectionsShown = false;
    }

    /**
     * Called when the tab is shown.
     */
    @Override
    public void onShow() {
        this.recentConnectionsShown = true;
    }

    @Override
    public void refresh() {
        // Before the page has text, nothing is sent; PageLoadListener supplies the first content
        // instead.
        if (!isPageLoaded()) {
            return;
        }

        sendFullUpdate();
        sendRecentConnections();
        sendAchievements();
    }

    @Override
    public boolean setFocus() {
        super.setFocus();
        // Focus is passed to the browser so keyboard input reaches the page; true is returned
        // whether or not the browser still exists.
        if (!WidgetUtils.isDisposed(browser)) {
            browser.setFocus();
        }
        return true;
    }

    @Override
    public String getTitle() {
        return "Quickstart";
    }

    public QuickstartTabFactory newFactory() {
        return new QuickstartTabFactory();
    }

    /**
     * A fresh factory serves as the saved state; its restore builds a new tab of this type.
     */
    @Override
    public State getState() {
        return newFactory();
    }

}
