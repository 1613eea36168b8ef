package t3.utils;

import t3.utils.state.State;

/**
 * Something whose state is saved with the session and restored from it.
 */
public interface Stateful {

    State getState();
}
