package t3.utils.crypto;

/**
 * What to encrypt with AES: the data, the key and the 16-byte IV.
 */
public final class EncryptRequest {
    byte[] data;
    byte[] iv;
    byte[] key;

    public EncryptRequest data(byte[] data) {
        this.data = data;
        return this;
    }

    public EncryptRequest iv(byte[] iv) {
        this.iv = iv;
        return this;
    }

    public EncryptRequest key(byte[] key) {
        this.key = key;
        return this;
    }
}
