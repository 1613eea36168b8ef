package app.utils.document;

/**
 * Anything that can produce a human-readable display string.
 */
@FunctionalInterface
public interface DisplayStringProvider {

    /**
     * One abstract method, so a lambda or method reference can implement it.
     */
    public String getHumanReadableDisplayString();
}
