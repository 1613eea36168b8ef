/*
 * Immutable pair that KeyStore reads from, and merges into, its single KEYS row; both arrays are
 * kept and returned as the same references.
 */
package t3.capture.db.model;

/**
 * The data key of the history store, encrypted with the master key, and its IV.
 */
public final class KeyRecord {
    private final byte[] encryptedKey;
    private final byte[] initVector;

    public KeyRecord(byte[] encryptedKey, byte[] initVector) {
        this.encryptedKey = encryptedKey;
        this.initVector = initVector;
    }

    public byte[] getEncryptedKey() {
        return encryptedKey;
    }

    public byte[] getInitVector() {
        return initVector;
    }
}
