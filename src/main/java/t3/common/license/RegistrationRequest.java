/*
 * Sends a registration for the given user together with details of the license being replaced.
 * register stores the name and email in UserPreferences and lets the old license accept a
 * FieldGroup built around this request. It then serializes the user data plus the package-private
 * fields into indented JSON. That JSON is URL-encoded as the form value lr and handed to a
 * RegistrationTask on a new thread, so register returns before anything is sent.
 */
package t3.common.license;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Date;

import org.bson.Document;
import org.bson.json.JsonWriterSettings;
import org.pmw.tinylog.Logger;

import t3.utils.AccessChecker;
import t3.utils.preferences.UserPreferences;

/**
 * Builder class for a registration request. Includes user details and license
 * information
 */
public class RegistrationRequest {

    /**
     * Defaults are empty strings, zero and the object's creation time; whatever the FieldGroup
     * pass leaves in these fields is sent as is.
     */
    String customerName = "";
    String companyName = "";
    String edition = "";
    int numberUsers = 0;
    String licenseKey = "";
    Date validFrom = new Date();
    Date validUntil = new Date();

    public void register(String firstName, String lastName, String email, License oldLicense) {
        applyUserDetails(firstName, lastName, email);
        acceptLicenseVisitor(oldLicense);

        // construct
        final Document licenseRecordDocument = new Document();
        licenseRecordDocument
            .append("firstName", firstName)
            .append("lastName", lastName)
            .append("email", email)
            .append("version", AccessChecker.getAppVersion().toFullString())
            .append("customerName", customerName)
            .append("companyName", companyName)
            .append("edition", edition)
            .append("numberUsers", numberUsers)
            .append("validFrom", validFrom)
            .append("validUntil", validUntil)
            .append("licenseKey", licenseKey);

        // need to encode the special characters like "{",...
        String registrationReason = licenseRecordDocument.toJson(JsonWriterSettings.builder().indent(true).build());
        // Java always supports UTF-8, so this catch is not expected to run; if it did, only a log
        // line is written and the unencoded JSON without the lr= prefix is passed on.
        try {
            registrationReason = "lr=" + URLEncoder.encode(registrationReason, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            Logger.error("Could not send Document due to unsupported encoding (UTF-8)\n" + e);
        }

        final Thread registerOnline = new Thread(new RegistrationTask(this, registrationReason));
        registerOnline.start();
    }

    private void acceptLicenseVisitor(License oldLicense) {
        oldLicense.accept(new FieldGroup(this));
    }

    private static void applyUserDetails(String firstName, String lastName, String email) {
        UserPreferences.getInstance().setFirstName(firstName);
        UserPreferences.getInstance().setLastName(lastName);
        UserPreferences.getInstance().setEmail(email);
        UserPreferences.getInstance().save();
    }
}
