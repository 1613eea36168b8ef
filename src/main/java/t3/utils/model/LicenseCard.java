/*
 * Only getters are declared, so holders of this type can read the settings but cannot change them
 * through it.
 */
package t3.utils.model;

/**
 * The settings of a saved connection: its name and its MongoDB URI.
 */
public interface LicenseCard {

    String getName();

    String getUri();
}
