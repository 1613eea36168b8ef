/*
 * Runs the Collection Viewer guided tour: a welcome card at step 0, four highlighted stages at
 * steps 1 to 4, and a closing card when the step reaches tourIndex 5. One shared instance is built
 * by initialize and read through instance(). Each show method returns at once unless the card is
 * at its step and the tour is not closed. Otherwise it outlines a control in screen coordinates,
 * calls positionAround to rebuild the mask, then calls show to place the card and overlay.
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

public class CollectionTour extends LicenseAction
{
  private CollectionTour (Shell shell)
  {
    // Passing 5 as tourIndex makes showDone answer once the card reaches step 5.
    super(shell,5, IconName.GlobalToolBarCollection, "Start querying", "Welcome to the Collection Viewer", HelpLinks.COLLECTION.toUrl());
  }

  private static CollectionTour instance;

  /**
   * Only the first call builds the tour; later calls, even with another shell, keep that one, and
   * instance() returns null until then.
   */
  public static void initialize (Shell shell)
  {
    if (instance == null)
      instance = new CollectionTour(shell);
  }

  public static CollectionTour instance ()
  {
    return instance;
  }

  /**
   * Opens the tour and shows the welcome card centered on the shell
   */
  public void showWelcome ()
  {
    // Only this step calls openAll, so the windows open only if the tour starts at step 0.
    if (0 != step() || closed) return;
    UiThread.runOnUi(() -> {
      openAll();
      card.setTitle("Welcome to the Collection Viewer");
      card.setMessage("Learn how to explore collections and manage your data in four short steps.");
      // Centring example: shell bounds (100, 50, 800, 600) and a 400 by 200 card put the card at
      // (300, 250), which is the shell centre (500, 350) less half the card.
      final Rectangle clientArea = shell.getBounds();
      final Rectangle cardPosition = new Rectangle(
          clientArea.x + clientArea.width / 2 - card.width / 2,
          clientArea.y + clientArea.height / 2 - card.height / 2,
          card.width,
          card.height
      );
      // A 1 by 1 outline at the centre, so the mask loses one pixel and stays over almost the
      // whole shell.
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
  public void showFilter (Composite queryBar)
  {
    if (1 != step() || closed) return;
    card.setTitle("Filter your data");
    card.setMessage("Browse the entire collection, or write your own query to filter the data you need. Custom JavaScript and parameters are supported for advanced use.");
    UiThread.runOnUiFor(queryBar, (Runnable) () -> {
      final Point clientOrigin = queryBar.toDisplay(0, 0);
      final Rectangle queryBarBounds = queryBar.getBounds();
      // toDisplay gives the bar's screen origin, matching the screen-based shell bounds; e.g. a
      // bar at (120, 90) sized 600 by 30 gives (119, 89, 602, 32).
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

  public void showQueryBuilder(Composite generateButton)
  {
    if (2 != step() || closed) return;
    card.setTitle("Create and run complex queries in minutes");
    card.setMessage("Visual Query Builder helps you to create complex queries in minutes.");
    UiThread.runOnUiFor(generateButton, (Runnable) () -> {
      final Point clientOrigin = generateButton.toDisplay(0, 0);
      final Rectangle generateButtonBounds = generateButton.getBounds();
      // Only the height grows by two; the width is the button's own.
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

  public void showRunSave(ToolBar mainToolBar)
  {
    if (3 != step() || closed) return;
    card.setTitle("Run, save, and manage your queries");
    card.setMessage("Run your queries, save, and load your most used queries, and copy and paste them for use in other tools.");
    UiThread.runOnUiFor(mainToolBar, (Runnable) () -> {
      final Point clientOrigin = mainToolBar.toDisplay(0, 0);
      final int height = mainToolBar.getBounds().height;
      // Sums the tool items' widths instead of using the bar's width, so the outline ends at the
      // last item; items 24, 24 and 40 wide give 88 and an outline 90 wide.
      int width = 0;
      for (ToolItem mainToolItem : mainToolBar.getItems())
        width += mainToolItem.getBounds().width;
      final Rectangle queryBarOutline = new Rectangle(
          clientOrigin.x - 1,
          clientOrigin.y - 1,
          width + 2,
          height + 2
      );
      positionAround(queryBarOutline);
      show(queryBarOutline, DocumentRecord.BOTTOM);
    });
  }

  public void showResults(Composite common)
  {
    if (4 != step() || closed) return;
    card.setTitle("Explore the results");
    card.setMessage("Explore your data and customize the way you browse it. Add data, remove data, or edit data. Access data using ready-made code for the most popular scripting languages.");
    UiThread.runOnUiFor(common, (Runnable) () -> {
      final Point clientOrigin = common.toDisplay(0, 0);
      final Rectangle common1 = common.getBounds();
      final Rectangle resultsViewOutline = new Rectangle(
          clientOrigin.x - 1,
          clientOrigin.y - 1,
          common1.width + 2,
          common1.height + 2
      );
      positionAround(resultsViewOutline);
      show(resultsViewOutline, DocumentRecord.TOP);

    });
  }
  public void showDone()
  {
    // Runs when the card reports step 5, one past the last stage.
    if (tourIndex != step() || closed) return;
    UiThread.runOnUi(() -> {
      card.setTitle("All set!");
      card.setMessage("You are ready to start querying. Learn more about how to use this tool in our Knowledge Base.");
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
    return TourKind.COLLECTION;
  }
}
