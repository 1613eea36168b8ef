package t3.utils;

/**
 * Marks a component that the application creates once and keeps for the whole run.
 */
public interface ManagedComponent {
}
