/*
 * Holds the proxy selection method with a basic-auth username and an encrypted password, and
 * converts them to and from a raw Map for storage. toMap writes the method by name and the
 * password as a nested map of Base64 ciphertext and IV. fromMap reverses this and keeps the
 * defaults for absent credential keys. getProxySelector and getProxy translate the method into JDK
 * objects, and equality looks only at the method.
 */
package t3.common.proxy;

import java.net.Proxy;
import java.net.ProxySelector;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.pmw.tinylog.Logger;

import t3.utils.crypto.StringEncryptor;
import t3.utils.crypto.password.EncryptedPassword;
import t3.utils.crypto.password.PasswordConverter;

public class ProxySettings {

    private ProxySelectionMethod method = ProxySelectionMethod.NO_PROXY;
    private String username = "";
    private EncryptedPassword password = new EncryptedPassword();

    public ProxySettings() {
    }

    public ProxySettings(ProxySelectionMethod method) {
        this.method = method;
    }

    public ProxySelectionMethod getMethod() {
        return method;
    }

    public void setMethod(ProxySelectionMethod method) {
        this.method = method;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public EncryptedPassword getPassword() {
        return password;
    }

    public void setPassword(EncryptedPassword password) {
        this.password = password;
    }

    public ProxySelector getProxySelector() {
        // NO_PROXY gives a selector built from a null address, which in the JDK always answers
        // NO_PROXY. SYSTEM gives null, and the default branch runs only for a constant added
        // without a case here.
        switch (this.method) {
            case NO_PROXY:
                return ProxySelector.of(null);
            case SYSTEM:
                return null;
            default:
                Logger.warn("Unimplemented proxy selection method");
                return null;
        }
    }

    public Proxy getProxy() {
        // Same mapping for a single Proxy: NO_PROXY gives Proxy.NO_PROXY, and SYSTEM gives null.
        switch (this.method) {
            case NO_PROXY:
                return Proxy.NO_PROXY;
            case SYSTEM:
                return null;
            default:
                Logger.warn("Unimplemented proxy selection method");
                return null;
        }
    }

    public Map toMap() {
        Map map = new HashMap<>();
        map.put("selectionMethod", method.name());
        map.put("basicAuthUsername", username);
        map.put("basicAuthPassword", passwordToMap(password));
        return map;
    }

    public static ProxySettings fromMap(Map map) {
        ProxySettings settings = new ProxySettings();
        // A missing selectionMethod key makes valueOf throw NullPointerException, and an unknown
        // name throws IllegalArgumentException; the credential keys are optional.
        settings.setMethod(ProxySelectionMethod.valueOf((String) map.get("selectionMethod")));
        if (map.containsKey("basicAuthUsername")) {
            settings.username = (String) map.get("basicAuthUsername");
        }
        if (map.containsKey("basicAuthPassword")) {
            settings.password = passwordFromMap((Map) map.get("basicAuthPassword"));
        }
        return settings;
    }

    private static Map passwordToMap(EncryptedPassword p) {
        Map map = new HashMap<>();
        map.put("encryptedPassword", toBase64(p.getEncrypted()));
        map.put("iv", toBase64(p.getIv()));
        return map;
    }

    private static EncryptedPassword passwordFromMap(Map map) {
        // Both keys must be present and hold valid Base64, or decoding throws.
        byte[] encryptedPassword = fromBase64((String) map.get("encryptedPassword"));
        byte[] iv = fromBase64((String) map.get("iv"));
        return new EncryptedPassword(encryptedPassword, iv);
    }

    public void convertPasswords(final StringEncryptor oldEncryptor, final StringEncryptor newEncryptor) {
        // Replaces the stored password with PasswordConverter's result for the old and new
        // encryptors; the method and username stay as they are.
        password = PasswordConverter.convert(password, oldEncryptor, newEncryptor);
    }

    private static String toBase64(byte[] bytes) {
        return Base64.getEncoder().encodeToString(bytes);
    }

    private static byte[] fromBase64(String base64) {
        return Base64.getDecoder().decode(base64);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null || getClass() != obj.getClass())
            return false;
        ProxySettings other = (ProxySettings) obj;
        // Only the method is compared, so settings that differ in username or password are equal;
        // hashCode uses the same single field, which keeps the two consistent.
        return new EqualsBuilder()
                .append(method, other.method)
                .isEquals();
    }

    @Override
    public int hashCode() {
        return new HashCodeBuilder(17, 37)
                .append(method)
                .toHashCode();
    }
}
