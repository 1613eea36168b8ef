/*
 * Builds a closing page for an activation that succeeded with a warning: an icon, a heading, a
 * link that opens a support mail address, a separator, and a footer with purchase and free-edition
 * links. The footer text is composed once in createContents by buildFooterText from the trial
 * license state. This class does not override refresh, so the texts keep their creation-time
 * state. Both neighbour pages are null, which makes this an end point of the wizard.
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
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;

import t3.utils.AccessChecker;
import t3.utils.HelpLinks;
import t3.utils.gui.icons.IconLoader;
import t3.utils.gui.icons.IconName;

public class ActivationWarningPage extends BasePage {

  public ActivationWarningPage(String name) {
    super(name);
  }

  @Override
  void createContents(Composite parent) {
    // region HEADING LABELS
    final Composite rootComposite = new Composite(parent, SWT.NONE);
    rootComposite.setLayout(gridLayout().margins(30, 30, 30, 0).spacing(0, 15).toLayout());
    rootComposite.setLayoutData(gridData().grab(true, false).toLayoutData());

    final Composite headingComp = new Composite(rootComposite, SWT.NONE);
    headingComp.setLayout(gridLayout().numColumns(2).toLayout());
    headingComp.setLayoutData(gridData().grab(true, false).toLayoutData());

    // icon
    final Composite iconComp = new Composite(headingComp, SWT.NONE);
    iconComp.setLayout(gridLayout().toLayout());
    iconComp.setLayoutData(gridData().align(SWT.CENTER, 128).toLayoutData());
    final Label iconLabel = new Label(iconComp, SWT.NONE);
    iconLabel.setImage(IconLoader.getImage(IconName.RegistrationWarningWithOk));

    // title and text
    final Composite headingTextComp = new Composite(headingComp, SWT.NONE);
    headingTextComp.setLayout(gridLayout().toLayout());
    headingTextComp.setLayoutData(gridData().grab(true, true).toLayoutData());

    final Label title = (Label) createWrappingLabel(headingTextComp, false);
    title.setText("Activation completed with warning");
    title.setFont(getHeadingFont());

    // true makes createWrappingLabel return a Link, so the anchor in the text becomes clickable.
    Link link = (Link) createWrappingLabel(headingTextComp, true);
    link.setText("Your license is being used on too many computers. Please <a href=\"mailto:" + HelpLinks.SUPPORT_EMAIL
       + "\">contact our customer support</a> to resolve this issue. ");
    openLinksInBrowser(link);
    // endregion

    createSeparator(rootComposite);

    // region FOOTER
    final Composite footerComp = new Composite(rootComposite, SWT.NONE);
    footerComp.setLayout(gridLayout().toLayout());
    footerComp.setLayoutData(gridData().grab(true, true).toLayoutData());

    // Computed only once, when the page is built, so later changes in the trial state do not alter
    // the footer.
    String text = ActivationWarningPage.buildFooterText();

    Link footerLabel = (Link) createWrappingLabel(footerComp, true);
    footerLabel.setLayoutData(gridData().grab(true, false).toLayoutData());
    footerLabel.setText(text);
    // Needed so that both anchors in the footer open their targets when chosen.
    openLinksInBrowser(footerLabel);
    // endregion
  }

  /**
   * Joins an optional trial-ending sentence with a fixed purchase sentence that holds two anchors.
   * Example: if the trial license reports expired, the text opens with the trial sentence;
   * otherwise it starts directly with the purchase sentence. The trial state is read from
   * AccessChecker on every call.
   */
  private static String buildFooterText() {
    String text = "";
    if (AccessChecker.getTrialLicense().isAccountExpired()) {
      text += "When your free trial ends, you won't be able to use the application unless you purchase a Acme Workbench license. ";
    }
    // The href values come from HelpLinks constants, and the whole string is link markup, so it
    // has to be shown in a Link and not in a Label.
    text += "To continue enjoying all the features you've experienced, please visit the <a href=\"" + HelpLinks.LICENSE_MANAGER_URL
       + "\">License Manager</a> to buy your license. If you're looking for a free tool, you can download <a href=\""
       + HelpLinks.COMMUNITY_EDITION_URL + "\">Acme Workbench Community Edition</a>.";
    return text;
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
