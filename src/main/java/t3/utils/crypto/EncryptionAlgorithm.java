package t3.utils.crypto;

/**
 * The cipher that stored passwords are encrypted with. AES_CBC is the older one; installations
 * still on it are moved to AES_GCM at startup.
 */
public enum EncryptionAlgorithm {
    AES_CBC,
    AES_GCM
}
