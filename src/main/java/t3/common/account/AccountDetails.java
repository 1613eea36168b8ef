/*
 * Immutable holder of the signed-in account's fields. They are set once in the constructor without
 * checks, so any of them may be null.
 */
package t3.common.account;

/**
 * The signed-in account: email, user name and the holder's names.
 */
public class AccountDetails {

    private final String email;
    private final String username;
    private final String firstName;
    private final String lastName;

    public AccountDetails(String email, String username, String firstName, String lastName) {
        this.email = email;
        this.username = username;
        this.firstName = firstName;
        this.lastName = lastName;
    }

    public String getEmail() {
        return email;
    }

    public String getUsername() {
        return username;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }
}
