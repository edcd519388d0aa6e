/*
 * Stand-in for the core server's guard library (not served by any registry): the encryption
 * calls this program makes, written from its callers; see stubs/README.md. Real AES throughout:
 * - install date (database password) and random-string values use this stand-in's own key; the
 *   text is Base64 that always ends in "==" (ExecUtils.getDecryptPwd tests for it);
 * - column values and files use the key from the system.security.randomsey property
 *   (base_sysparam system.security.random of the core database) through decryptRandomString.
 */
package com.quanetia.zkbiosecurity.guard.foldex.utils;

import com.quanetia.zkbiosecurity.guard.foldex.constant.EncryptEnum;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class FoldexUtil {

    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";

    /**
     * Marks an encrypted file, so that a plain file is told apart.
     */
    private static final byte[] FILE_MAGIC = "FDX1".getBytes(StandardCharsets.US_ASCII);

    private static final byte[] OWN_KEY = sha256("foldex-stand-in-key");

    public static String encryptInstallDate(String text) {
        return encryptOwn(text);
    }

    public static String decryptInstallDate(String text) {
        return decryptOwn(text);
    }

    public static String decryptRandomString(String text) {
        return decryptOwn(text);
    }

    /**
     * Prefix plus the AES text of the value, with the core's random key.
     */
    public static String encryptByRandomSey(String text) {
        String key = randomKey();
        byte[] out = aes(Cipher.ENCRYPT_MODE, sha256(key), iv(key), text.getBytes(StandardCharsets.UTF_8));
        return EncryptEnum.ENCRYPT_AES256_PREFIX.getValue() + Base64.getEncoder().encodeToString(out);
    }

    /**
     * The plain text of a value made by encryptByRandomSey, with or without its prefix.
     */
    public static String decryptByRandomSey(String text) {
        String key = randomKey();
        String body = text.startsWith(EncryptEnum.ENCRYPT_AES256_PREFIX.getValue())
                ? text.substring(EncryptEnum.ENCRYPT_AES256_PREFIX.getValue().length()) : text;
        return new String(aes(Cipher.DECRYPT_MODE, sha256(key), iv(key), Base64.getDecoder().decode(body)), StandardCharsets.UTF_8);
    }

    public static byte[] encryptFileWithType(InputStream in, String key, String iv) throws IOException {
        byte[] out = aes(Cipher.ENCRYPT_MODE, sha256(key), iv.getBytes(StandardCharsets.UTF_8), readAll(in));
        byte[] ret = Arrays.copyOf(FILE_MAGIC, FILE_MAGIC.length + out.length);
        System.arraycopy(out, 0, ret, FILE_MAGIC.length, out.length);
        return ret;
    }

    /**
     * Null when the stream is not an encrypted file.
     */
    public static byte[] decryptFileWithType(InputStream in, String key, String iv) throws IOException {
        byte[] data = readAll(in);
        if (data.length < FILE_MAGIC.length || !Arrays.equals(FILE_MAGIC, Arrays.copyOf(data, FILE_MAGIC.length))) {
            return null;
        }
        return aes(Cipher.DECRYPT_MODE, sha256(key), iv.getBytes(StandardCharsets.UTF_8),
                Arrays.copyOfRange(data, FILE_MAGIC.length, data.length));
    }

    private static String randomKey() {
        String sey = System.getProperty("system.security.randomsey");
        if (sey == null || sey.trim().isEmpty()) {
            throw new IllegalStateException("system.security.randomsey is not set");
        }
        return decryptRandomString(sey);
    }

    private static byte[] iv(String key) {
        return Arrays.copyOf(sha256("iv:" + key), 16);
    }

    /**
     * Base64 of a count byte n, n filler bytes and the cipher text, n chosen so that the length
     * leaves 1 over 3 and the text ends in "==".
     */
    private static String encryptOwn(String text) {
        byte[] out = aes(Cipher.ENCRYPT_MODE, OWN_KEY, iv("own"), text.getBytes(StandardCharsets.UTF_8));
        int fill = (3 - out.length % 3) % 3;
        byte[] ret = new byte[1 + fill + out.length];
        ret[0] = (byte) fill;
        System.arraycopy(out, 0, ret, 1 + fill, out.length);
        return Base64.getEncoder().encodeToString(ret);
    }

    private static String decryptOwn(String text) {
        byte[] data = Base64.getDecoder().decode(text.trim());
        byte[] out = Arrays.copyOfRange(data, 1 + data[0], data.length);
        return new String(aes(Cipher.DECRYPT_MODE, OWN_KEY, iv("own"), out), StandardCharsets.UTF_8);
    }

    private static byte[] aes(int mode, byte[] key, byte[] iv, byte[] data) {
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(Arrays.copyOf(iv, 16)));
            return cipher.doFinal(data);
        } catch (GeneralSecurityException e) {
            throw new IllegalArgumentException("AES failed", e);
        }
    }

    private static byte[] sha256(String text) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int len;
        while ((len = in.read(buf)) != -1) {
            out.write(buf, 0, len);
        }
        return out.toByteArray();
    }
}
