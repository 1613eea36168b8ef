/*
 * Builds the wizard's closing success page: a heading with an icon, a title and a trial notice, a
 * separator, and a wrapping link whose anchor opens a support mail address. createContents builds
 * the widgets once and keeps the changeable labels and the root composite in fields. refresh later
 * rewrites those texts from the current license and trial state, and then lays the root out again.
 * The page reports the finish id and returns null for both neighbours, so it is an end point of
 * the wizard.
 */
package t3.dataman.gui.activation;

import static t3.utils.swt.GridDataBuilder.gridData;
import static t3.utils.swt.GridLayoutBuilder.gridLayout;
import static t3.utils.swt.UiThread.createSeparator;
import static t3.utils.swt.UiThread.createWrappingLabel;
import static t3.utils.swt.UiThread.openLinksInBrowser;

import javax.annotation.Nonnull;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;

import t3.common.license.License;
import t3.utils.AccessChecker;
import t3.utils.HelpLinks;
import t3.utils.gui.icons.IconLoader;
import t3.utils.gui.icons.IconName;

public class ActivatedPage extends BasePage {

  /**
   * Kept so refresh can lay out the whole tree again after texts change length or the trial notice
   * is excluded.
   */
  private Composite rootComposite;
  private Label titleLabel;
  private Label trialNoticeLabel;
  private Link limitLink;

  public ActivatedPage(String name) {
    super(name);
  }

  @Override
  void createContents(Composite parent) {

    rootComposite = new Composite(parent, SWT.NONE);
    rootComposite.setLayout(gridLayout().margins(30, 30, 30, 0).spacing(0, 15).toLayout());
    rootComposite.setLayoutData(gridData().grab(true, true).toLayoutData());

    // region HEADING LABELS
    final Composite headingComp = new Composite(rootComposite, SWT.NONE);
    headingComp.setLayout(gridLayout().numColumns(2).toLayout());
    headingComp.setLayoutData(gridData().align(SWT.FILL, SWT.BEGINNING).grab(true, false).toLayoutData());

    // icon
    final Composite iconComp = new Composite(headingComp, SWT.NONE);
    iconComp.setLayout(gridLayout().toLayout());
    iconComp.setLayoutData(gridData().align(SWT.CENTER, 128).toLayoutData());
    final Label iconLabel = new Label(iconComp, SWT.NONE);
    iconLabel.setImage(IconLoader.getImage(IconName.RegistrationSuccessWithWarning));

    // title and text
    final Composite headingTextComp = new Composite(headingComp, SWT.NONE);
    headingTextComp.setLayout(gridLayout().toLayout());
    headingTextComp.setLayoutData(gridData().grab(true, true).toLayoutData());

    // The boolean chooses the widget kind: false yields a plain Label and true a Link (see
    // limitLink below), so each cast has to match the flag passed.
    titleLabel = (Label) createWrappingLabel(headingTextComp, false);
    // Provisional text only; refresh replaces it with a title that may carry the edition name.
    titleLabel.setText("Thank you for activating Acme Workbench");
    titleLabel.setFont(getHeadingFont());

    trialNoticeLabel = (Label) createWrappingLabel(headingTextComp, false);
    trialNoticeLabel.setText("Your 14-day full product trial is now active. Switch to Free at any time by disabling your trial in the profile area of the Preferences.");
    // endregion

    createSeparator(rootComposite);

    // region LIMIT COMPLAINT LINK
    final Composite limitComp = new Composite(rootComposite, SWT.NONE);
    limitComp.setLayout(gridLayout().toLayout());
    limitComp.setLayoutData(gridData().grab(true, true).toLayoutData());

    // Passing true makes this a Link, so the anchor markup in the text is rendered as a clickable
    // link rather than shown literally.
    limitLink = (Link) createWrappingLabel(limitComp, true);
    limitLink.setText("You have activated your last Acme Workbench instance. Please note that logging into a further VM or machine will mean you are limited to using the Free edition only. Please <a href=\"mailto:"
       + HelpLinks.SUPPORT_EMAIL + "\">contact us</a> if you have any questions.");
    // Hooks the link so that choosing "contact us" opens the mailto address instead of doing
    // nothing.
    openLinksInBrowser(limitLink);
    // endregion

  }

  @Override
  public void refresh() {
    final License license = AccessChecker.getLicense();

    // The edition name is appended only when the license account is not expired; for an expired
    // account the title ends in a trailing space followed by the empty string.
    titleLabel.setText("Thank you for activating Acme Workbench " +
       (license.isAccountExpired()
          ? ""
          : license.getEdition().displayString()));

    final License trialInfo = AccessChecker.getTrialLicense();
    // When the trial license reports expired, the notice gets new text; otherwise it is hidden and
    // excluded from the grid.
    if (trialInfo.isAccountExpired()) {
      trialNoticeLabel.setText("Your 14-day trial is now active and you will get to experience all the features of Acme Workbench for the duration of the trial.");
    } else {
      trialNoticeLabel.setVisible(false);
      // Setting exclude as well as hiding matters because GridLayout still reserves room for an
      // invisible control unless its GridData is excluded; the cast relies on the label's layout
      // data being a GridData.
      GridData gridData = (GridData) trialNoticeLabel.getLayoutData();
      gridData.exclude = true;
    }

    // Each refresh overwrites the link text set in createContents, so the creation-time text is
    // only seen before the first refresh.
    limitLink.setText("You have reached the limit of machines Acme Workbench can be used on. Please note that logging into a new VM or machine will not work. Please <a href=\"mailto:"
       + HelpLinks.SUPPORT_EMAIL + "\">contact us</a> if you have any questions.");
    // Both flags true make the layout recompute cached sizes for every descendant, which the
    // changed texts and the excluded label need.
    rootComposite.layout(true, true);
  }

  @Nonnull
  @Override
  public PageId getPageId() {
    return PageId.Finish;
  }

  @Override
  public IWizardPage getPreviousPage() {
    return null;
  }

  @Override
  public IWizardPage getNextPage() {
    return null;
  }
}
