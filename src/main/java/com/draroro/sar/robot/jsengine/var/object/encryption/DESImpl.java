/*
 * Each object holds a key and an optional IV. cipher() picks the mode from whether an IV is set,
 * and both encrypt and decrypt go through it. Text made with an IV therefore decrypts only on an
 * object with the same key and IV.
 */
package com.draroro.sar.robot.jsengine.var.object.encryption;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Script DES with PKCS5 padding: CBC when an IV is given, otherwise ECB. encrypt gives Base64 text
 * and decrypt takes it back. The key string's bytes are the key (8 of them); without a key the
 * object makes a random one. Failures, such as a wrong key, give "".
 */
public class DESImpl {

    private static final String ALGORITHM_NAME = "DES";

    private byte[] key;
    private byte[] iv;

    public DESImpl() {
        try {
            // The random key is never exposed, and no IV is set, so this object always uses ECB.
            // If generation fails, key stays null and every call returns "".
            key = KeyGenerator.getInstance(ALGORITHM_NAME).generateKey().getEncoded();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public DESImpl(String key) {
        // The key is the string's UTF-8 bytes: an 8-character ASCII string gives the 8 bytes DES
        // uses. Fewer bytes make init fail, so every call returns "".
        this.key = key.getBytes(StandardCharsets.UTF_8);
    }

    public DESImpl(String key, String iv) {
        this(key);
        // CBC needs an IV as long as the 8-byte block, so the iv string must encode to 8 UTF-8
        // bytes. Otherwise init fails and both calls return "".
        this.iv = iv.getBytes(StandardCharsets.UTF_8);
    }

    private Cipher cipher(int mode) throws Exception {
        // Mode and parameters must agree: only the CBC branch passes an IvParameterSpec. A new
        // Cipher on each call keeps encrypt and decrypt independent.
        Cipher cipher = Cipher.getInstance(iv != null ? "DES/CBC/PKCS5Padding" : "DES/ECB/PKCS5Padding");
        if (iv != null) {
            cipher.init(mode, new SecretKeySpec(key, ALGORITHM_NAME), new IvParameterSpec(iv));
        } else {
            cipher.init(mode, new SecretKeySpec(key, ALGORITHM_NAME));
        }
        return cipher;
    }

    public String encrypt(String data) {
        try {
            // Example: a 5-byte input pads to one 8-byte block, and Base64 turns those 8 bytes
            // into 12 characters plus a line break.
            return Base64.encodeToString(cipher(Cipher.ENCRYPT_MODE).doFinal(data.getBytes(StandardCharsets.UTF_8)), Base64.DEFAULT);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public String decrypt(String base64Data) {
        try {
            // A bad key or damaged Base64 text lands in the catch and gives "". The same "" comes
            // back when the plaintext was empty.
            return new String(cipher(Cipher.DECRYPT_MODE).doFinal(Base64.decode(base64Data, Base64.DEFAULT)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
}
