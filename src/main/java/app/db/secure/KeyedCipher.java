/*
 * Holds the data key and init vector for one database, and uses them with StringEncryptor to
 * encrypt and decrypt values and to HMAC collection names. The constructor loads the data key,
 * stored encrypted under the encryptor's master key, from a separate key collection, or generates
 * and stores a new one the first time. rotateKeys re-wraps that stored data key under a new master
 * key without changing the key itself, so data already encrypted stays readable.
 */
package app.db.secure;

import java.util.List;
import java.util.Optional;

import org.apache.commons.codec.digest.HmacUtils;
import org.pmw.tinylog.Logger;

import t3.capture.db.connection.factory.ConnectionFactory;
import t3.capture.db.model.KeyRecord;
import t3.capture.db.store.KeyStore;
import t3.capture.db.transaction.DatabaseConnection;
import t3.utils.crypto.DecryptRequest;
import t3.utils.crypto.EncryptRequest;
import t3.utils.crypto.StringEncryptor;

public class KeyedCipher {

    private static final String KEY_COLLECTION = "c";
    public static final String DATABASE_FILE = "c.db";

    private final byte[] key;
    private final byte[] initVector;

    /**
     * Every instance opens the key collection and reads or creates the key record before it can be
     * used.
     */
    public KeyedCipher() throws CryptoException {
        byte[][] keys = loadOrCreateKeys();
        key = keys[0];
        initVector = keys[1];
    }

    public byte[] encrypt(byte[] data) {
        EncryptRequest request = new EncryptRequest().data(data).iv(initVector).key(key);
        return StringEncryptor.getInstance().encrypt(request);
    }

    /**
     * Char values take a different encryptor path from byte values. Their ciphertext must be read
     * back with decryptToString, not decrypt.
     */
    public byte[] encryptChars(char[] value) {
        return StringEncryptor.getInstance().encryptChars(value, initVector, key);
    }

    public byte[] decrypt(byte[] data) throws CryptoException {
        try {

            DecryptRequest request = new DecryptRequest().data(data).iv(initVector).key(key);

            return StringEncryptor.getInstance().decrypt(request);
        } catch (Exception e) {
            throw new CryptoException(e);
        }
    }

    /**
     * Decrypts in two stages: first to bytes, then those bytes through decryptChars. This mirrors
     * encryptChars.
     */
    public String decryptToString(byte[] data) throws CryptoException {

        try {

            DecryptRequest request = new DecryptRequest().data(data).iv(initVector).key(key);

            byte[] decrypted = StringEncryptor.getInstance().decrypt(request);
            char[] chars = StringEncryptor.getInstance().decryptChars(decrypted);
            String value = new String(chars);

            return value;

        } catch (Exception e) {
            throw new CryptoException(e);
        }
    }

    /**
     * Returns the hex HMAC of the name keyed with the data key. It is the same for the same name
     * under one key, which lets it serve as the registry and cache key.
     */
    public String hashName(String name) {
        HmacUtils hmacUtils = new HmacUtils("HmacMD5", key);
        return hmacUtils.hmacHex(name);
    }

    // The data key is stored encrypted with the master key; a new one is generated on first use
    private byte[][] loadOrCreateKeys() throws CryptoException {

        try {

            DatabaseConnection connection = new DatabaseConnection(ConnectionFactory.open(KEY_COLLECTION));
            KeyStore keyStore = new KeyStore(connection);

            connection.execute(() -> {
                // The store is initialised before the load, so a fresh key collection yields an
                // empty Optional rather than an error.
                keyStore.init();
            });

            Optional keyRecord =
                    (Optional) connection.execute(() -> keyStore.loadKeyRecord());

            if (keyRecord.isPresent()) {

                KeyRecord record = (KeyRecord) keyRecord.get();
                byte[] encryptedKey = record.getEncryptedKey();
                // The stored init vector serves both to unwrap the data key and, afterwards, for
                // all data encryption by this cipher.
                byte[] initVector = record.getInitVector();

                DecryptRequest request = new DecryptRequest()
                                .data(encryptedKey)
                                .iv(initVector)
                                .key(StringEncryptor.getInstance().getMasterKey());

                byte[] key = StringEncryptor.getInstance().decrypt(request);

                return new byte[][] { key, initVector };
            } else {

                StringEncryptor encryptor = StringEncryptor.getInstance();
                byte[] key = encryptor.generateKey();
                byte[] initVector = encryptor.generateIv();

                byte[] encryptedKey = encryptor.encrypt(
                                new EncryptRequest().data(key).iv(initVector)
                                        .key(encryptor.getMasterKey()));

                // The new key is persisted before it is returned, so later instances load the same
                // key instead of generating another.
                connection.execute(() -> {
                    keyStore.store(new KeyRecord(encryptedKey, initVector));
                });

                return new byte[][] { key, initVector };
            }

        } catch (Exception e) {
            Logger.error(e);
            throw new CryptoException(e);
        }
    }

    // Re-encrypts the stored data key from the old master key to the new one
    public static void rotateKeys(StringEncryptor oldEncryptor, StringEncryptor newEncryptor) throws CryptoException {

        try {

            DatabaseConnection connection = new DatabaseConnection(ConnectionFactory.open(KEY_COLLECTION));
            KeyStore keyStore = new KeyStore(connection);

            List keys = (List) connection.execute(() -> keyStore.listKeyNames());

            // When that name is not listed, rotation returns without doing anything. When it is
            // listed but no record loads, rotation fails.
            if (!keys.contains("ektn")) {
                return;
            }

            Optional record = (Optional) connection.execute(() -> keyStore.loadKeyRecord());

            if (!record.isPresent()) {
                throw new RuntimeException("No encryption key was found");
            }

            KeyRecord keyRecord = (KeyRecord) record.get();
            byte[] encryptedKey = keyRecord.getEncryptedKey();
            byte[] initVector = keyRecord.getInitVector();

            byte[] key = oldEncryptor.decrypt(
                            new DecryptRequest().data(encryptedKey).iv(initVector).key(oldEncryptor.getMasterKey()));

            // The init vector is kept, so only the wrapping of the key changes and the stored key
            // record stays paired with the same vector.
            byte[] encryptedKey2 = newEncryptor.encrypt(
                            new EncryptRequest().data(key).iv(initVector).key(newEncryptor.getMasterKey()));

            connection.execute(() -> {
                // Clear and store share one execute call, so the store ends up with a single
                // record re-wrapped under the new master key.
                keyStore.clearKeys();
                keyStore.store(new KeyRecord(encryptedKey2, initVector));
            });

            return;
        } catch (Exception e) {
            Logger.error(e);
            throw new CryptoException(e);
        }

    }
}
