/*
 * Checked exception wrapping failures from key loading, decryption or key rotation.
 */
package app.db.secure;

public class CryptoException extends Exception {
    public CryptoException(Throwable cause) {
        super(cause);
    }
}
