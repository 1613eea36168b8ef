/*
 * Runs the IntelliShell guided tour: a welcome card at step 0, five highlighted stages at steps 1
 * to 5, and a closing card at tourIndex 6. One shared instance is built by initialize and read
 * through instance(). Each show method returns unless the card is at its step and the tour is not
 * closed. Otherwise, on the UI thread, it sets the card text, outlines a control in screen
 * coordinates, rebuilds the mask with positionAround and places the card and overlay with show.
 */
package t3.dataman.gui.tour;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import t3.utils.HelpLinks;
import t3.utils.swt.UiThread;
import t3.utils.gui.icons.IconName;

public class MaskingTechniqueLabelProvider extends LicenseAction
{
  private MaskingTechniqueLabelProvider (Shell shell)
  {
    // tourIndex 6 makes showDone answer after stages 0 to 5.
    super(shell,6, IconName.GlobalToolBarIntelliShell, "Start scripting", "Welcome to IntelliShell", HelpLinks.INTELLISHELL.toUrl());
  }

  private static MaskingTechniqueLabelProvider instance;

  public static void initialize (Shell shell)
  {
    // First call wins; instance() returns null before it.
    if (instance == null)
      instance = new MaskingTechniqueLabelProvider(shell);
  }

  public static MaskingTechniqueLabelProvider instance ()
  {
    return instance;
  }

  /**
   * Opens the tour and shows the welcome card centered on the shell
   */
  public void showWelcome ()
  {
    if (0 != step() || closed) return;
    UiThread.runOnUi(() -> {
      // Windows open only here, inside the UI task, so only a tour begun at step 0 shows them.
      openAll();
      card.setTitle("Welcome to IntelliShell");
      card.setMessage("Learn how to master the most powerful custom MongoDB shell in five short steps.");
      final Rectangle clientArea = shell.getBounds();
      // E.g. shell bounds (0, 0, 1000, 700) and a 400 by 300 card give a card origin of (300,
      // 200).
      final Rectangle cardPosition = new Rectangle(
          clientArea.x + clientArea.width / 2 - card.width / 2,
          clientArea.y + clientArea.height / 2 - card.height / 2,
          card.width,
          card.height
      );
      // A 1 by 1 outline at the centre, so the mask keeps covering almost the whole shell.
      final Rectangle fieldOutline = new Rectangle(
          clientArea.x + clientArea.width / 2,
          clientArea.y + clientArea.height / 2,
          1,
          1
      );

      positionAround(fieldOutline);
      show(cardPosition, DocumentRecord.NONE);
    });
  }
  public void showWriteScripts (Composite queryBar)
  {
    if (1 != step() || closed) return;
    UiThread.runOnUi(() -> {
      card.setTitle("Write powerful scripts");
      card.setMessage("Create powerful scripts to browse and edit the data stored in your MongoDB database. Formatting options, powerful autocompletion, and a syntax guide to get you started are available at a glance.");
      final Point clientOrigin = queryBar.toDisplay(0, 0);
      final Rectangle queryBarBounds = queryBar.getBounds();
      // One pixel bigger on each side: a bar at screen (10, 60) sized 500 by 200 gives (9, 59,
      // 502, 202).
      final Rectangle queryBarOutline = new Rectangle(
          clientOrigin.x - 1,
          clientOrigin.y - 1,
          queryBarBounds.width + 2,
          queryBarBounds.height + 2
      );
      positionAround(queryBarOutline);
      show(queryBarOutline, DocumentRecord.BOTTOM);
    });
  }

  public void showVisualBuilder(ToolBar intelliShellBar, ToolItem visualBuilderButton)
  {
    if (2 != step() || closed) return;
    UiThread.runOnUi(() -> {
      card.setTitle("Create powerful scripts in a visual way");
      card.setMessage("Visual Query Builder helps you to create complex scripts in minutes.");
      final Point clientOrigin = intelliShellBar.toDisplay(0, 0);
      final Rectangle visualBuilderButtonBounds = visualBuilderButton.getBounds();
      // A ToolItem's bounds are relative to its toolbar, so its x is added to the bar's screen
      // origin; a bar at (200, 80) with an item at x 48, sized 30 by 24, gives (247, 79, 28, 26),
      // two pixels narrower than the item.
      final Rectangle visualBuilderButtonOutline = new Rectangle(
          clientOrigin.x + visualBuilderButtonBounds.x - 1,
          clientOrigin.y - 1,
          visualBuilderButtonBounds.width - 2,
          visualBuilderButtonBounds.height + 2
      );
      positionAround(visualBuilderButtonOutline);
      show(visualBuilderButtonOutline, DocumentRecord.BOTTOM_RIGHT);
    });
  }
  public void showGenerate(ToolBar intelliShellBar, ToolItem generateButton)
  {
    if (3 != step() || closed) return;
    UiThread.runOnUi(() -> {
      card.setTitle("Automatically generate scripts using natural language");
      card.setMessage("Leverage the power of OpenAI’s GPT technology to automatically generate the code you need using natural language.");
      final Point clientOrigin = intelliShellBar.toDisplay(0, 0);
      final Rectangle generateButtonBounds = generateButton.getBounds();
      // Anchored at the toolbar's origin without the item's x, using the item's width and its
      // height plus two.
      final Rectangle generateButtonOutline = new Rectangle(
          clientOrigin.x - 1,
          clientOrigin.y - 1,
          generateButtonBounds.width,
          generateButtonBounds.height + 2
      );
      positionAround(generateButtonOutline);
      show(generateButtonOutline, DocumentRecord.BOTTOM_RIGHT);
    });
  }

  public void showRunSave(ToolBar massToolBar)
  {
    if (4 != step() || closed) return;
    UiThread.runOnUi(() -> {
      card.setTitle("Run, save, and manage your scripts");
      card.setMessage("Run your scripts, save, and load your most used scripts. Query Assist augments your queries and allows for much better management of the results.");
      final Point clientOrigin = massToolBar.toDisplay(0, 0);
      final Rectangle queryBarBounds = massToolBar.getBounds();
      // Outlines the whole toolbar's bounds, one pixel larger on each side.
      final Rectangle queryBarOutline = new Rectangle(
          clientOrigin.x - 1,
          clientOrigin.y - 1,
          queryBarBounds.width + 2,
          queryBarBounds.height + 2
      );
      positionAround(queryBarOutline);
      show(queryBarOutline, DocumentRecord.BOTTOM);
    });
  }
  public void showResults(Composite resultsView)
  {
    if (5 != step() || closed) return;
    UiThread.runOnUi(() -> {
      card.setTitle("Explore the results");
      card.setMessage("Explore the data returned by the MongoDB Shell. By running your queries with Query Assist, get an enhanced view of your data in table, tree, and JSON format.");
      final Point clientOrigin = resultsView.toDisplay(0, 0);
      final Rectangle resultsViewBounds = resultsView.getBounds();
      final Rectangle resultsViewOutline = new Rectangle(
          clientOrigin.x - 1,
          clientOrigin.y - 1,
          resultsViewBounds.width + 2,
          resultsViewBounds.height + 2
      );
      positionAround(resultsViewOutline);
      // TOP is handed to both card and overlay; since it is not NONE, the overlay surrounds the
      // results view.
      show(resultsViewOutline, DocumentRecord.TOP);
    });
  }
  public void showDone()
  {
    // Runs when the card reports step 6, one past the last stage.
    if (tourIndex != step() || closed) return;
    UiThread.runOnUi(() -> {
      card.setTitle("All set!");
      card.setMessage("You are ready to start writing scripts. Learn more about how to use this tool in our Knowledge Base.");
      // Same centring and 1 by 1 outline as the welcome step.
      final Rectangle clientArea = shell.getBounds();
      final Rectangle cardPosition = new Rectangle(
          clientArea.x + clientArea.width / 2 - card.width / 2,
          clientArea.y + clientArea.height / 2 - card.height / 2,
          card.width,
          card.height
      );
      final Rectangle fieldOutline = new Rectangle(
          clientArea.x + clientArea.width / 2,
          clientArea.y + clientArea.height / 2,
          1,
          1
      );
      positionAround(fieldOutline);
      show(cardPosition, DocumentRecord.NONE);
    });
  }
  @Override
  public TourKind kind() {
    return TourKind.INTELLISHELL;
  }
}
