/*
 * Turns each license type into a LicenseCard (title, description, optional action, enabled flag
 * and notice) by acting as the visitor that License.accept calls back. Each visit method delegates
 * to one describe method. Subscription and server license cards compare the days left, counted
 * with the replaceable clock, against a warning window and attach renew links and notices; the
 * server card also reports usage-token, usage-limit and seat problems. Trial cards depend on
 * whether the trial ended, was deactivated or is running. Actions are lambdas run later with the
 * panel, so they open URLs or dialogs, or rerun refreshAction, only when clicked.
 */
package t3.utils.gui.license;

import java.time.Clock;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.FormatStyle;
import java.util.Locale;

import org.eclipse.swt.program.Program;

import t3.common.license.License;
import t3.common.license.LicenseVisitor;
import t3.common.license.NoLicense;
import t3.common.license.RoboLicense;
import t3.common.license.standalone.LicenseRecord;
import t3.common.license2.RefreshSchedule;
import t3.common.license.trial.TrialLicense;
import t3.common.license.ui.dialogs.MessageDialog2;
import t3.common.license.ui.dialogs.SeatDialog;
import t3.utils.AccessChecker;
import t3.utils.HelpLinks;
import t3.utils.gui.icons.IconName;

class LicenseViewBuilder implements LicenseVisitor {
    private final Runnable refreshAction;
    /**
     * Defaults to the system clock in the default zone; setClock replaces it, and the replacement
     * affects only describe calls made after it.
     */
    private Clock clock;

    {
        clock = Clock.systemDefaultZone();
    }

    public LicenseViewBuilder(Runnable refreshAction) {
        this.refreshAction = refreshAction;
    }

    public void setClock(Clock clock) {
        this.clock = clock;
    }

    @Override
    public Object visit(LicenseRecord licenseRecord) {
        return describeSubscription(licenseRecord);
    }

    @Override
    public Object visit(TrialLicense trialLicense) {
        return describeTrial(trialLicense);
    }

    @Override
    public Object visit(t3.common.license.account.AccountLicense accountLicense) {
        return describeNoLicense(accountLicense);
    }

    @Override
    public Object visit(t3.common.license2.AccountLicense serverLicense) {
        return describeManaged(serverLicense);
    }

    @Override
    public Object visit(NoLicense noLicense) {
        return describeFreeTier(noLicense);
    }

    @Override
    public Object visit(RoboLicense roboLicense) {
        return describeOther(roboLicense);
    }

    /**
     * The warning window is 7 days for licenses flagged isExpiringSoon and 28 otherwise. Example:
     * with 10 days left, the 7-day window gives no action and no notice, while the 28-day window
     * gives a Renew action and a warning reading in 10 days. Any count below zero yields the
     * expired error and a renew link.
     */
    public LicenseCard describeSubscription(LicenseRecord lic) {
        String description = "License ID: " + lic.getLicenseId() + "\n";
        int comingSoonLimit = lic.isExpiringSoon() ? 7 : 28;
        int daysUntilExpiry = lic.daysUntilExpiry(clock);
        String message;
        // The second description line's wording depends on isPerpetual; both versions show the
        // formatted expiry date.
        if (lic.isPerpetual()) {
            message = "Expires on " + formatDate(lic.getExpiryDate());
        } else {
            message = "Valid for all updates until " + formatDate(lic.getExpiryDate());
        }
        description += message;

        LicenseAction action = null;
        if (daysUntilExpiry > comingSoonLimit) {
            action = null;
        } else {
            String link;
            // Expired and not-yet-expired licenses use separate link sets. Within each set the
            // short-term flag is checked before core and pro, so a short-term core license gets
            // the short-term link.
            if (daysUntilExpiry < 0) {
                if (lic.isExpiringSoon()) {
                    link = HelpLinks.RENEW_EXPIRED_SHORT_TERM.toUrl();
                } else if (lic.isCore()) {
                    link = HelpLinks.RENEW_EXPIRED_CORE.toUrl();
                } else if (lic.isPro()) {
                    link = HelpLinks.RENEW_EXPIRED_PRO.toUrl();
                } else {
                    link = HelpLinks.RENEW_EXPIRED_OTHER.toUrl();
                }
            } else {
                if (lic.isExpiringSoon()) {
                    link = HelpLinks.RENEW_SHORT_TERM.toUrl();
                } else if (lic.isCore()) {
                    link = HelpLinks.RENEW_CORE.toUrl();
                } else if (lic.isPro()) {
                    link = HelpLinks.RENEW_PRO.toUrl();
                } else {
                    link = HelpLinks.RENEW_OTHER.toUrl();
                }
            }

            // link is assigned exactly once on every path, so the lambda can capture it; the URL
            // opens only when the button is clicked.
            action = new LicenseAction("Renew", IconName.Renew, o -> Program.launch(link));
        }

        DocumentRecord doc = null;
        if (daysUntilExpiry < 0) {
            doc = new DocumentRecord(
                    "Your Studio 3T license has expired. To renew, click the button above.",
                    Severity.ERROR
            );
        } else if (daysUntilExpiry <= comingSoonLimit) {
            message = "Your Studio 3T license will expire ";
            // Zero days reads today; every other count reads in N days, including 1.
            message += (daysUntilExpiry == 0 ? "today" : ("in " + daysUntilExpiry + " days"));
            message += ". To renew, click the button above.";
            doc = new DocumentRecord(message, Severity.WARNING);
        }

        return new LicenseCard(
                lic.getDisplayName(),
                description,
                action,
                true,
                doc
        );
    }

    /**
     * Up to four checks set the notice and action in order, and each later match overwrites both,
     * so the precedence is: no seat, over usage limit, expiry, then usage token. During a grace
     * period the expiry line and the renew check are both skipped.
     */
    public LicenseCard describeManaged(t3.common.license2.AccountLicense managed) {
        String description = "License ID: " + managed.getLicenseId();
        if (!managed.isGracePeriod()) {
            description += "\nExpires on " + formatDate(managed.getExpiryDate());
        }
        int comingSoonLimit = managed.isExpiringSoon() ? 7 : 28;
        int daysUntilExpiry = managed.daysUntilExpiry(clock);

        LicenseAction action = null;
        DocumentRecord doc = null;

        RefreshSchedule schedule = LicenseManager.getServerLicenseManager().getRefreshSchedule();
        // The notice says expired when the remaining token time is negative and soon otherwise.
        // Example: 5 refresh failures add the failure-count line and, since 5 is above 3, the
        // advice to log out and in again.
        if (schedule.isUsageTokenExpiring()) {
            String usageToken = schedule.getUsageTokenTimeLeft().isNegative()
                    ? "Usage token has expired"
                    : "Usage token will expire soon";
            int refreshFailCount = schedule.getRefreshFailureCount();
            if (refreshFailCount > 0) {
                usageToken += "\nRefresh of the license list failed (this occurred " + refreshFailCount + " times)";
                if (refreshFailCount > 3) {
                    usageToken += "\nThere are recurring problems with authentication.\n" +
                            "Please log out of your account and log in again.";
                }
            }
            // Copied into a variable that is never reassigned, because usageToken is reassigned
            // above and the lambda cannot capture it.
            String finalUsageToken = usageToken;
            // This action has no icon and shows the same text in a dialog on the panel's shell.
            action = new LicenseAction("Why am I seeing this message?", null, o -> {
                MessageDialog2 dialog = new MessageDialog2(o.getShell(), finalUsageToken);
                dialog.open();
            });
            doc = new DocumentRecord(usageToken, Severity.WARNING);
        }

        // Same window rule as describeSubscription. Example with the 28-day window: 0 days gives
        // the warning ending in today, and -1 gives the error.
        if (daysUntilExpiry <= comingSoonLimit && !managed.isGracePeriod()) {
            action = new LicenseAction("Renew", IconName.Renew, o -> Program.launch(HelpLinks.RENEW_ACCOUNT.toUrl()));

            if (daysUntilExpiry < 0) {
                doc = new DocumentRecord(
                        "Your Studio 3T license has expired. To renew, click the button above.",
                        Severity.ERROR
                );
            } else {
                String message = "";
                message += "Your Studio 3T license will expire ";
                message += (daysUntilExpiry == 0 ? "today" : ("in " + daysUntilExpiry + " days"));
                message += ". To renew, click the button above.";
                doc = new DocumentRecord(message, Severity.WARNING);
            }
        }

        if (managed.getStatus().isOverUsageLimit()) {
            String message = "Your license is being used on too many computers. Please click the button " +
                    "above to contact our support team to resolve this issue.";
            action = new LicenseAction(
                    "Contact support",
                    IconName.Renew,
                    o -> Program.launch(HelpLinks.CONTACT_SUPPORT.withSource("license-manager").withMedium("dialog")
                            .withContent("license-usage-over-limit").toUrl())
            );
            doc = new DocumentRecord(message, Severity.WARNING);
        }

        if (managed.getStatus().hasNoSeatAssigned()) {
            String message = "You have no seat assigned. Contact your account license administrator to have " +
                    "a seat assigned to you.";
            action = new LicenseAction(
                    "Contact support",
                    IconName.Renew,
                    o -> {
                        SeatDialog seatDialog = new SeatDialog(o.getShell(), "You have no seat assigned");
                        // Reads the account details at click time, so the email comes from
                        // whichever account is current then.
                        seatDialog.setAccountEmail(LicenseManager.getAccountDetails().getEmail());
                        seatDialog.open();
                    }
            );
            doc = new DocumentRecord(message, Severity.WARNING);
        }

        return new LicenseCard(
                managed.getDisplayName(),
                description,
                action,
                true,
                doc
        );
    }

    /**
     * Exactly one of three branches applies: ended takes precedence over deactivated, which takes
     * precedence over running. Only a running trial gets an Extended or Active title suffix, and
     * the card is enabled only in that case. A deactivated trial gets the only action, Reactivate.
     */
    public LicenseCard describeTrial(TrialLicense trial) {
        // The current license is read once here; its edition name is used only in the commercial
        // branch.
        License editionInfo = AccessChecker.getCurrentLicense();

        String title = trial.getDisplayName();
        String description = "";
        LicenseAction action = null;

        if (trial.hasEnded()) {
            description += "Your " + trial.getDisplayName() + " has ended";
            // An ended trial may have no end date, in which case the sentence ends without one.
            if (trial.getEndDate() == null) {
                description += ".";
            } else {
                description += " on " + formatDate(trial.getEndDate()) + ".";
            }
        } else if (trial.isDeactivated()) {
            action = new LicenseAction("Reactivate", IconName.Reactivate, (o) -> {
                // Clears the deactivated flag in the shared trial store, then runs refreshAction
                // so the caller can rebuild the view from the new state.
                LicenseManager.getTrialManager().setTrialDeactivated(false);
                refreshAction.run();
            });
            description += "Your Studio 3T Full Product Trial was deactivated. ";
            description += "Until " + formatDate(trial.getEndDate()) + " you can reactivate it at any time. ";
        } else {
            if (trial.isExtended()) {
                title += " (Extended)";
            } else {
                title += " (Active)";
            }

            description += "Your free trial of Studio 3T will be available until " + formatDate(trial.getEndDate());
            description += ". ";
            // Commercial means the current license is core, pro, enterprise or professional. Those
            // users are told which edition they switch to; everyone else gets a purchase link.
            if (isCommercialEdition()) {
                description += "At the end of this period, Studio 3T will automatically switch to " +
                        editionInfo.getEdition().displayString() + ". You can " +
                        HelpLinks.LICENSING_OPTIONS.withSource("license-manager").withMedium("button").withCampaign("inapp")
                                .withContent("licensing-options").asLink("purchase additional seats") + " in the License Manager.";
            } else {
                description += "To purchase one or more of our commercial editions, " +
                        HelpLinks.PURCHASE.withSource("license-manager").withMedium("button").withCampaign("inapp")
                                .withContent("licensing-options").asLink("click here") + ".";
            }
        }

        return new LicenseCard(
                title,
                description,
                action,
                !trial.isDeactivated() && !trial.hasEnded(),
                null
        );
    }

    /**
     * Builds the same fixed card whatever the license's fields are: a Purchase action that opens
     * the purchase URL, and a description with two help links embedded as anchors.
     */
    public LicenseCard describeNoLicense(t3.common.license.account.AccountLicense noLicense) {
        HelpLinks dialogLink = HelpLinks.CONTACT_SUPPORT.withSource("license-manager").withMedium("dialog");

        String description = "Studio 3T Professional and Ultimate editions are loaded with powerful tools and " +
                "features that help you get more done and save time. To find out more, " +
                HelpLinks.PRODUCT_COMPARISON.withSource("freemylicense").withMedium("button").withCampaign("inapp")
                        .asLink("check out our product comparison page") + ".\n\n" +
                "If you believe your organization has purchased licensing for you, but you have not received " +
                "an invitation, please contact your license admin to request access. " +
                "For any further issues, don't hesitate to " + dialogLink.asLink("contact our customer support team") + ".";

        return new LicenseCard(
                "No license",
                description,
                new LicenseAction("Purchase a license", IconName.Purchase,
                        o -> Program.launch(HelpLinks.PURCHASE.toUrl())),
                true,
                null
        );
    }

    /**
     * Produces no card for this license type; the caller receives null.
     */
    public LicenseCard describeFreeTier(NoLicense free) {
        return null;
    }

    /**
     * Likewise returns null.
     */
    public LicenseCard describeOther(RoboLicense other) {
        return null;
    }

    /**
     * Uses the full localized style in English, giving weekday, month name, day and year
     * regardless of the system locale.
     */
    private static String formatDate(LocalDate date) {
        return DateTimeFormatter.ofLocalizedDate(FormatStyle.FULL).withLocale(Locale.ENGLISH).format(date);
    }

    private boolean isCommercialEdition() {
        License licenseInfo = AccessChecker.getCurrentLicense();
        return licenseInfo.isCore() || licenseInfo.isPro() || licenseInfo.isEnterprise() || licenseInfo.isProfessional();
    }
}
