package t3.utils.crypto.password;

import java.security.SecureRandom;

import t3.utils.crypto.StringEncryptor;
import t3.utils.preferences.AppPreferences;

/**
 * A password kept encrypted under the master key with the app's encryption algorithm, with its IV.
 * The default one is empty.
 */
public class EncryptedPassword {
    private final byte[] encrypted;
    private final byte[] iv;

    public EncryptedPassword() {
        this(new byte[0], new byte[0]);
    }

    public EncryptedPassword(byte[] encrypted, byte[] iv) {
        this.encrypted = encrypted;
        this.iv = iv;
    }

    /** Encrypts the password with the app's algorithm under a new IV. */
    public static EncryptedPassword of(String password) {
        return encrypt(password, StringEncryptor.forAlgorithm(AppPreferences.getInstance().getEncryptionAlgorithm()));
    }

    static EncryptedPassword encrypt(String password, StringEncryptor encryptor) {
        if (password == null || password.isEmpty()) {
            return new EncryptedPassword();
        }
        byte[] iv = new byte[16];
        new SecureRandom().nextBytes(iv);
        return new EncryptedPassword(encryptor.encrypt(password.toCharArray(), iv), iv);
    }

    public byte[] getEncrypted() {
        return encrypted;
    }

    public byte[] getIv() {
        return iv;
    }

    /** The password, decrypted with the app's algorithm; "" for the empty one. */
    public String decrypt() {
        return decrypt(StringEncryptor.forAlgorithm(AppPreferences.getInstance().getEncryptionAlgorithm()));
    }

    String decrypt(StringEncryptor encryptor) {
        if (encrypted.length == 0) {
            return "";
        }
        char[] chars = encryptor.decrypt(encrypted, iv);
        if (chars == null) {
            throw new IllegalStateException("The password was not encrypted with this key and algorithm");
        }
        return new String(chars);
    }
}
