/*
 * Declares the single method that applies a component's edited settings.
 */
package t3.utils;

/**
 * Something whose edited settings can be applied.
 */
public interface Applicable {

    void apply();
}
