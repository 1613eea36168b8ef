/*
 * Waits for the user to sign in through the browser and then decides where the wizard goes next.
 * refresh has three outcomes: it advances when both public flags are set, it uses up a one-time
 * skip, or it starts the spinner and waits on the start page's login request. When that request
 * succeeds, a recheck is scheduled 2.5 seconds later; when it fails, the error page is shown. The
 * flags are set from outside, for example by ActivationCodePage. getNextPage then picks the
 * upgrade, denied, warning, activated or error page from the current license state.
 */
package t3.dataman.gui.activation;

import static t3.utils.swt.GridDataBuilder.gridData;
import static t3.utils.swt.GridLayoutBuilder.gridLayout;
import static t3.utils.swt.UiThread.asyncExec;
import static t3.utils.swt.UiThread.createSeparator;
import static t3.utils.swt.UiThread.createWrappingLabel;

import java.time.Clock;
import java.util.Timer;

import javax.annotation.Nonnull;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.pmw.tinylog.Logger;

import t3.common.account.AccountManager;
import t3.common.license.License;
import t3.common.license.NoLicense;
import t3.common.license.account.AccountLicense;
import t3.common.license2.LicenseManager;
import t3.dataman.gui.activation.ActivationWizard;
import t3.utils.AccessChecker;
import t3.utils.AsyncRunner;
import t3.utils.gui.CompactLayouts;
import t3.utils.gui.ProgressSpinner;
import t3.utils.gui.SpinnerFactory;
import t3.utils.gui.SpinnerIcon;

public class BrowserLoginPage extends BasePage {

  /**
   * Set together with canProceed by the code page once a code is accepted, and cleared by
   * scheduleRecheck and resetFlags. getNextPage reads it to choose between a result page and the
   * error page.
   */
  public boolean codeAccepted = false;
  public boolean canProceed = false;
  /**
   * When true, the next refresh only clears it and does nothing else.
   */
  private boolean refreshSkipped = false;
  ProgressSpinner spinner;

  final AccountManager accountManager = AccountManager.INSTANCE;
  Link activationCodeLink;

  public BrowserLoginPage(String name) {
    super(name);
  }

  @Override
  void createContents(Composite parent) {
    // region HEADING
    final Composite headingComp = new Composite(parent, SWT.NONE);
    headingComp.setLayout(gridLayout().spacing(-1, 15).margins(30, 30, 30, 30).toLayout());
    headingComp.setLayoutData(gridData().grab(true, true).toLayoutData());

    final Label logo = (Label) createWrappingLabel(headingComp, false);
    logo.setText("Sign up or log in to your Acme Account");
    logo.setFont(this.getHeadingFont());

    final Label description = (Label) createWrappingLabel(headingComp, false);
    description.setText("Your default browser will launch to continue the product activation.\nPlease follow the steps on screen.");
    // endregion

    createSeparator(headingComp);

    // region SPINNER
    final Composite spinnerComp = new Composite(headingComp, SWT.NONE);
    spinnerComp.setLayout(CompactLayouts.withColumns(2));
    spinnerComp.setLayoutData(gridData().grab(true, false).toLayoutData());

    // Created stopped, so it only spins after refresh starts waiting for the login request.
    spinner = SpinnerFactory.createSpinner(spinnerComp, 0, SpinnerIcon.Spinner16x16);
    spinner.stop();

    Label spinnerText = (Label) createWrappingLabel(spinnerComp, false);
    spinnerText.setText("After successful login or registration, this window will automatically refresh.");
    // endregion

    // region LINK TO CODE FLOW
    final Composite linkComp = new Composite(headingComp, SWT.NONE);
    linkComp.setLayout(CompactLayouts.withColumns(1));
    linkComp.setLayoutData(gridData().grab(false, true).align(SWT.LEFT, SWT.BOTTOM).toLayoutData());
    activationCodeLink = createLink(
       linkComp,
       null,
       "Need to type an activation code?",
       () -> getContainer().showPage(getWizard().activationCodePage)
    );
    activationCodeLink.setVisible(false);
    // endregion

  }

  @Override
  public void refresh() {
    // Both flags are needed to move on; if only one is set, the code falls through to the skip or
    // waiting branches.
    if (canProceed && codeAccepted) {
      // user has signed in, go to the next page
      refreshSkipped = false;
      IWizardPage nextPage = this.getNextPage();
      if (nextPage != null) {
        getContainer().showPage(nextPage);
      }

    } else if (refreshSkipped) {
      refreshSkipped = false;

    } else {
      spinner.start();
      // The success handler arms a timed recheck. The failure handler logs the error and then, on
      // the UI thread, shows the error page only if this page is still displayed.
      AsyncRunner.onComplete(
         getWizard().startPage.loginRequest,
         (v) -> scheduleRecheck(),
         (e) -> {
           Logger.error(e);
           asyncExec(
              () -> {
                if (isShowing()) {
                  getContainer().showPage(getWizard().errorPage);
                }
              }
           );
         });
    }
  }


  /**
   * Clears both flags, then schedules a RecheckTask after 2500 ms on a new daemon Timer, so a
   * pending recheck does not keep the JVM alive.
   */
  private void scheduleRecheck() {
    canProceed = false;
    codeAccepted = false;

    new Timer(true)
       .schedule(
          new RecheckTask(this),
          2500L);
  }

  public void resetFlags() {
    canProceed = false;
    codeAccepted = false;
  }

  private static boolean isUsageBlocked(License trialInfo, License current) {
    // This instanceof checks the imported t3.common.license.account.AccountLicense, not the
    // license2 type tested in getNextPage. Example: a trial that is not expired combined with
    // NoLicense gives true.
    return !trialInfo.isAccountExpired()
       && (current instanceof NoLicense
       || current instanceof AccountLicense);
  }

  private static boolean isLicenseExpired(License trialInfo, t3.common.license2.AccountLicense current) {
    // A negative day count means the expiry date is already past in the system default time zone.
    // Example: days = -1 with a trial that is not expired gives true.
    final int days = current.daysUntilExpiry(Clock.systemDefaultZone());

    return !trialInfo.isAccountExpired() && days < 0;
  }

  @Override
  public boolean canFlipToNextPage() {
    return canProceed;
  }

  @Nonnull
  @Override
  public PageId getPageId() {
    return PageId.LoginPage;
  }

  @Override
  public IWizardPage getPreviousPage() {
    return getWizard().startPage;
  }

  @Override
  public IWizardPage getNextPage() {
    final ActivationWizard wizard = getWizard();

    // Without an accepted code, the route always goes to the error page, whatever the license
    // state is.
    if (codeAccepted) {
      final License current = LicenseManager.getInstance().getLicenseState();
      final License trialInfo = AccessChecker.getTrialLicense();
      if (current instanceof t3.common.license2.AccountLicense) {
        final t3.common.license2.AccountLicense l2 = (t3.common.license2.AccountLicense) current;

        // The order decides precedence: expiry wins over a denied status, and denied wins over a
        // warning. A warning without matching machine slots falls through to the activated page.
        if (isLicenseExpired(trialInfo, l2)) {
          return wizard.upgradePage;
        } else if (l2.getStatus().isDenied()) {
          return wizard.deniedPage;
        } else if (l2.getStatus().isWarning() && l2.hasMatchingMachineSlots()) {
          return wizard.warningPage;

        }
      } else {
        if (isUsageBlocked(trialInfo, current)){
          return wizard.upgradePage;
        }
      }

      return wizard.activatedPage;

    } else {
      return wizard.errorPage;
    }
  }

}
