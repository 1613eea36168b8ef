/*
 * Each start method initializes a tour singleton for the shell, fetches it, registers numbered
 * steps with an action and the control each points at, then shows the welcome card, so every step
 * exists before the first one runs. Steps passed over are registered with card::next and no
 * control, so reaching one moves the card straight on and the numbering still ends at the done
 * step.
 */
package t3.dataman.gui.tour;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

/**
 * Starts the guided tours over the tabs they explain, registering each step's control. A step
 * whose control the tab does not have is passed over. A tour runs once a session: once closed, it
 * stays closed.
 */
public final class Tours {

  private Tours() {
  }

  /**
   * The IntelliShell tour over the script job's editor and its list of units; the script job has
   * no visual builder, code generator or run toolbar, so those steps are passed over.
   */
  public static void startIntelliShellTour(Shell shell, Composite editor, Composite results) {
    // initialize runs before instance, which returns the tour the register calls below fill.
    MaskingTechniqueLabelProvider.initialize(shell);
    MaskingTechniqueLabelProvider tour = MaskingTechniqueLabelProvider.instance();
    tour.register(1, () -> tour.showWriteScripts(editor), editor);
    // Steps 2 to 4 only advance the card and point at no control.
    for (int step = 2; step <= 4; step++) {
      tour.register(step, tour.card::next, null);
    }
    tour.register(5, () -> tour.showResults(results), results);
    tour.register(6, tour::showDone, null);
    tour.showWelcome();
  }

  /**
   * The collection tour over a documents tab: its query fields and its results; the tab has no
   * visual query builder and no run toolbar, so those steps are passed over.
   */
  public static void startCollectionTour(Shell shell, Composite queryBar, Composite results) {
    CollectionTour.initialize(shell);
    CollectionTour tour = CollectionTour.instance();
    tour.register(1, () -> tour.showFilter(queryBar), queryBar);
    // Only steps 2 and 3 are passed over here, so the done step is number 5 rather than 6.
    tour.register(2, tour.card::next, null);
    tour.register(3, tour.card::next, null);
    tour.register(4, () -> tour.showResults(results), results);
    tour.register(5, tour::showDone, null);
    tour.showWelcome();
  }
}
