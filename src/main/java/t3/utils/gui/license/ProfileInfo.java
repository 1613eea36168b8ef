/*
 * Immutable account summary for the profile page. Null name and email parts become empty strings,
 * so getFullName and getDetails never return null. getFullName trims the joined name: a first name
 * "Ada" with a null last name gives "Ada", and both null give "". The licence list is kept as
 * given.
 */
package t3.utils.gui.license;

import java.util.List;

import t3.common.license.License;

/**
 * The signed-in user's name and email and the licences listed for them.
 */
public class ProfileInfo {
    private final String firstName;
    private final String lastName;
    private final String email;
    private final boolean signedIn;
    private final List<License> licenses;

    public ProfileInfo(String firstName, String lastName, String email, boolean signedIn, List<License> licenses) {
        this.firstName = firstName == null ? "" : firstName;
        this.lastName = lastName == null ? "" : lastName;
        this.email = email == null ? "" : email;
        this.signedIn = signedIn;
        this.licenses = licenses;
    }

    public String getFullName() {
        return (firstName + " " + lastName).trim();
    }

    /** The email of the account. */
    public String getDetails() {
        return email;
    }

    public List<License> getLicenses() {
        return licenses;
    }

    public boolean isSignedIn() {
        return signedIn;
    }
}
