package t3.utils;

import t3.utils.state.StateRegistry;

/**
 * Something whose state is saved with the session and restored from it.
 */
public interface Stateful extends StateRegistry {
}
