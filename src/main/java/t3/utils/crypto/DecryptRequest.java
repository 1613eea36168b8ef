package t3.utils.crypto;

/**
 * What to decrypt with AES: the data, the key and the 16-byte IV.
 */
public final class DecryptRequest {
    byte[] data;
    byte[] iv;
    byte[] key;

    public DecryptRequest data(byte[] data) {
        this.data = data;
        return this;
    }

    public DecryptRequest iv(byte[] iv) {
        this.iv = iv;
        return this;
    }

    public DecryptRequest key(byte[] key) {
        this.key = key;
        return this;
    }
}
