/*
 * Each object keeps one key for its whole life. encrypt and decrypt each build a fresh Cipher from
 * that key, so calls share no cipher state. Text from encrypt decrypts only with the same object,
 * or with one made from the same key string.
 */
package com.draroro.sar.robot.jsengine.var.object.encryption;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.spec.SecretKeySpec;

/**
 * Script AES (ECB, PKCS5 padding): encrypt gives Base64 text and decrypt takes it back. The key
 * string's bytes are the key (16, 24 or 32 of them); without a key the object makes a random one.
 * Failures, such as a wrong key, give "".
 */
public class AESImpl {

    private static final String ALGORITHM_NAME = "AES";
    private static final String MODE = "AES/ECB/PKCS5Padding";

    private byte[] key;

    public AESImpl() {
        try {
            // The generated key is never exposed, so only this object can decrypt what it
            // encrypts. If generation fails, key stays null, SecretKeySpec rejects it, and every
            // call returns "".
            key = KeyGenerator.getInstance(ALGORITHM_NAME).generateKey().getEncoded();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public AESImpl(String key) {
        // The key is the string's UTF-8 bytes: 16 ASCII characters give 16 bytes (AES-128). A
        // 20-byte key, or 16 characters where one takes two bytes, makes init fail.
        this.key = key.getBytes(StandardCharsets.UTF_8);
    }

    public String encrypt(String data) {
        try {
            Cipher cipher = Cipher.getInstance(MODE);
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, ALGORITHM_NAME));
            // Base64.DEFAULT breaks long output into lines and ends it with a newline. decode with
            // DEFAULT accepts those breaks.
            return Base64.encodeToString(cipher.doFinal(data.getBytes(StandardCharsets.UTF_8)), Base64.DEFAULT);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public String decrypt(String base64Data) {
        try {
            Cipher cipher = Cipher.getInstance(MODE);
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, ALGORITHM_NAME));
            // A padding, length or Base64 error from doFinal lands in the catch and gives "". That
            // is also what an encrypted empty string decrypts to.
            return new String(cipher.doFinal(Base64.decode(base64Data, Base64.DEFAULT)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
}
