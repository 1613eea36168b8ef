/*
 * Shows the license agreement heading and a pair of agree and decline radio buttons, with decline
 * preselected so the page starts incomplete. AgreeSelectionListener sets the page complete
 * whenever the agree button's selection changes. canFlipToNextPage and canFinish read that same
 * button directly, so Next and finishing are both possible only while agree is selected.
 */
package t3.dataman.gui.activation;

import static t3.utils.swt.GridDataBuilder.gridData;
import static t3.utils.swt.GridLayoutBuilder.gridLayout;
import static t3.utils.swt.UiThread.createSeparator;

import javax.annotation.Nonnull;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import t3.utils.gui.styles.ControlStyles;

public class EulaPage extends BasePage {

  Button agreeButton;

  public EulaPage(String name) {
    super(name);
  }


  @Override
  void createContents(Composite parent) {

    // region HEADING
    final Composite headingComp = new Composite(parent, SWT.NONE);
    headingComp.setLayout(gridLayout().margins(30, 20, 30, 0).toLayout());
    headingComp.setLayoutData(gridData().grab(true, true).toLayoutData());

    final Label heading = new Label(headingComp, SWT.NONE);
    heading.setText("End user license agreement");
    heading.setFont(getHeadingFont());

    // Styles are applied to the heading composite's tree only, so the separator and the button row
    // created afterwards are not covered by this call.
    ControlStyles.getInstance().apply(headingComp);

    // Added to parent rather than to the heading composite, so the separator sits between the
    // heading and the button row.
    createSeparator(parent);
    // endregion

    // region AGREE/DON'T AGREE BUTTONS
    final Composite buttonsComp = new Composite(parent, SWT.NONE);
    buttonsComp.setLayout(gridLayout().numColumns(2).margins(30, 30, 10, 20).toLayout());
    buttonsComp.setLayoutData(gridData().align(SWT.LEFT, SWT.FILL).grab(true, false).toLayoutData());

    // Both radios share buttonsComp, so SWT treats them as one group and selecting one deselects
    // the other.
    agreeButton = new Button(buttonsComp, SWT.RADIO);
    agreeButton.setText("I agree \t");
    final Button dontAgreeButton = new Button(buttonsComp, SWT.RADIO);
    dontAgreeButton.setText("I don't agree");
    // Starting on decline keeps canFlipToNextPage and canFinish false until the user actively
    // agrees.
    dontAgreeButton.setSelection(true);
    buttonsComp.forceFocus();

    agreeButton.addSelectionListener(new AgreeSelectionListener(this));
    // endregion

    finishContents(parent);
  }

  @Nonnull
  @Override
  public PageId getPageId() {
    return PageId.Eula;
  }

  @Override
  public boolean canFlipToNextPage() {
    return agreeButton.getSelection();
  }

  public boolean canFinish() {
    return agreeButton.getSelection();
  }

}
