package t3.utils.crypto;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import t3.utils.AppPaths;

/**
 * Encrypts text kept at rest with AES (CBC; GCM through forAlgorithm) under the installation's master key, a random key made on first
 * use and kept in the data folder (master.key).
 */
public final class StringEncryptor {
    private static final String KEY_FILE = "master.key";
    private static StringEncryptor instance;
    private static StringEncryptor gcmInstance;

    private final byte[] masterKey;
    private final boolean gcm;

    private StringEncryptor(byte[] masterKey) {
        this(masterKey, false);
    }

    private StringEncryptor(byte[] masterKey, boolean gcm) {
        this.masterKey = masterKey;
        this.gcm = gcm;
    }

    /** The encryptor of that algorithm under the same master key; AES_CBC is getInstance(). */
    public static synchronized StringEncryptor forAlgorithm(EncryptionAlgorithm algorithm) {
        if (algorithm == EncryptionAlgorithm.AES_CBC) {
            return getInstance();
        }
        if (gcmInstance == null) {
            gcmInstance = new StringEncryptor(getInstance().masterKey, true);
        }
        return gcmInstance;
    }

    public static synchronized StringEncryptor getInstance() {
        if (instance == null) {
            instance = new StringEncryptor(loadOrCreateKey(AppPaths.resolve(KEY_FILE)));
        }
        return instance;
    }

    private static byte[] loadOrCreateKey(Path file) {
        try {
            if (Files.exists(file)) {
                return Files.readAllBytes(file);
            }
            byte[] key = new byte[32];
            new SecureRandom().nextBytes(key);
            Files.createDirectories(file.getParent());
            Files.write(file, key);
            return key;
        } catch (IOException e) {
            throw new UncheckedIOException("The master key could not be read or made", e);
        }
    }

    public byte[] getMasterKey() {
        return masterKey.clone();
    }

    /** The characters as UTF-8, encrypted with the 16-byte IV. */
    public byte[] encrypt(char[] text, byte[] iv) {
        ByteBuffer bytes = StandardCharsets.UTF_8.encode(CharBuffer.wrap(text));
        byte[] plain = Arrays.copyOf(bytes.array(), bytes.limit());
        try {
            return cipher(Cipher.ENCRYPT_MODE, iv).doFinal(plain);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("Encryption failed", e);
        } finally {
            Arrays.fill(plain, (byte) 0);
        }
    }

    /** The characters back, or null when the bytes were not encrypted with this key and IV. */
    public char[] decrypt(byte[] encrypted, byte[] iv) {
        if (encrypted == null || iv == null) {
            return null;
        }
        try {
            byte[] plain = cipher(Cipher.DECRYPT_MODE, iv).doFinal(encrypted);
            CharBuffer chars = StandardCharsets.UTF_8.decode(ByteBuffer.wrap(plain));
            Arrays.fill(plain, (byte) 0);
            return Arrays.copyOf(chars.array(), chars.limit());
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            return null;
        }
    }

    private Cipher cipher(int mode, byte[] iv) throws GeneralSecurityException {
        if (gcm) {
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(mode, new SecretKeySpec(masterKey, "AES"), new javax.crypto.spec.GCMParameterSpec(128, iv));
            return cipher;
        }
        return cipher(mode, iv, masterKey);
    }

    private static Cipher cipher(int mode, byte[] iv, byte[] key) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
        return cipher;
    }

    /** The data encrypted with the request's key and IV; the same input gives the same bytes. */
    public byte[] encrypt(EncryptRequest request) {
        try {
            return cipher(Cipher.ENCRYPT_MODE, request.iv, request.key).doFinal(request.data);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("Encryption failed", e);
        }
    }

    /** The data decrypted with the request's key and IV; a wrong key fails. */
    public byte[] decrypt(DecryptRequest request) {
        try {
            return cipher(Cipher.DECRYPT_MODE, request.iv, request.key).doFinal(request.data);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("Decryption failed", e);
        }
    }

    /** The characters as UTF-8, encrypted with the key and IV (as encrypt of their bytes). */
    public byte[] encryptChars(char[] text, byte[] iv, byte[] key) {
        ByteBuffer bytes = StandardCharsets.UTF_8.encode(CharBuffer.wrap(text));
        return encrypt(new EncryptRequest().data(Arrays.copyOf(bytes.array(), bytes.limit())).iv(iv).key(key));
    }

    /** Decrypted UTF-8 bytes as characters. */
    public char[] decryptChars(byte[] plain) {
        CharBuffer chars = StandardCharsets.UTF_8.decode(ByteBuffer.wrap(plain));
        return Arrays.copyOf(chars.array(), chars.limit());
    }

    /** A new random 256-bit key. */
    public byte[] generateKey() {
        byte[] key = new byte[32];
        new SecureRandom().nextBytes(key);
        return key;
    }

    /** A new random IV. */
    public byte[] generateIv() {
        byte[] iv = new byte[16];
        new SecureRandom().nextBytes(iv);
        return iv;
    }
}
