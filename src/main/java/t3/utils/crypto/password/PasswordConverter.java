package t3.utils.crypto.password;

import t3.utils.crypto.StringEncryptor;

/**
 * Moves a stored password from one encryptor (algorithm) to another.
 */
public final class PasswordConverter {
    private PasswordConverter() {
    }

    public static EncryptedPassword convert(EncryptedPassword password, StringEncryptor oldEncryptor, StringEncryptor newEncryptor) {
        return EncryptedPassword.encrypt(password.decrypt(oldEncryptor), newEncryptor);
    }
}
