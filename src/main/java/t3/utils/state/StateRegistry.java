/*
 * Declares the one method that hands out the State to be saved for an object that can be restored.
 */
package t3.utils.state;

/**
 * What a state restores, such as a tab; it gives its current state to be saved with the session.
 */
public interface StateRegistry {
    State getState();
}
