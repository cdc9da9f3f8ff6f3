/*
 * Holds an AES/CBC/PKCS5Padding cipher together with a key and an IV built from strings. It never
 * initializes or runs the cipher itself.
 */
package app.common.core.security.aes;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/CBC/PKCS5Padding: 密钥按位数（128/192/256）截取或补0, 向量取16字节
 */
public class AesCrypto {

    public final Cipher cipher;
    public final SecretKeySpec key;
    public final IvParameterSpec iv;

    public AesCrypto(String key, int bits, String iv) {
        // The UTF-8 key bytes are cut or zero-padded to bits/8 bytes, so 256 gives 32 bytes. bits
        // must be 128, 192 or 256 for a valid AES key.
        this.key = new SecretKeySpec(Arrays.copyOf(key.getBytes(StandardCharsets.UTF_8), bits / 8), "AES");
        this.iv = new IvParameterSpec(Arrays.copyOf(iv.getBytes(StandardCharsets.UTF_8), 16));
        try {
            // A missing algorithm or padding is thrown again as an unchecked exception.
            this.cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
