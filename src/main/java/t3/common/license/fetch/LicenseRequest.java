/*
 * Immutable holder of the three values that LicenseInstaller.install(LicenseRequest) sends as the
 * form keys email, name and password. All three must be non-null, since that method URL-encodes
 * each of them.
 */
package t3.common.license.fetch;

/**
 * A request for a licence on an account: the account's email, the holder's name and the
 * account password.
 */
public class LicenseRequest {

    private final String email;
    private final String name;
    private final String password;

    public LicenseRequest(String email, String name, String password) {
        this.email = email;
        this.name = name;
        this.password = password;
    }

    public String getEmail() {
        return email;
    }

    public String getName() {
        return name;
    }

    public String getPassword() {
        return password;
    }
}
