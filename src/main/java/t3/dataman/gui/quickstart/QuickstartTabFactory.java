/*
 * Saved-state record for the quickstart tab: it carries only its type string and version 1.
 * restore builds a new QuickstartTab whose parent comes from the "parent" entry of the given
 * parameters.
 */
package t3.dataman.gui.quickstart;

import java.util.Map;

import t3.utils.state.State;
import t3.utils.state.StateParams;
import t3.utils.state.StateRegistry;

/**
 * State type that restores a QuickstartTab.
 */
public class QuickstartTabFactory extends State {

    public QuickstartTabFactory() { }

    public QuickstartTabFactory(Map hints) {
        super(hints);
    }

    public QuickstartTab createTab(StateParams param) {
        return new QuickstartTab(this, param);
    }

    @Override
    public int getVersion() {
        return 1;
    }

    @Override
    public String getType() {
        return "WelcomeTabWeb";
    }

    @Override
    public StateRegistry restore(StateParams stateParams) {
        return createTab(stateParams);
    }
}
