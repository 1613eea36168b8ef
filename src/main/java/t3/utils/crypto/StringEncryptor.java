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
 * Encrypts text kept at rest with AES (CBC) under the installation's master key, a random key made on first
 * use and kept in the data folder (master.key).
 */
public final class StringEncryptor {
    private static final String KEY_FILE = "master.key";
    private static StringEncryptor instance;

    private final byte[] masterKey;

    private StringEncryptor(byte[] masterKey) {
        this.masterKey = masterKey;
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
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(masterKey, "AES"), new IvParameterSpec(iv));
        return cipher;
    }
}
