/*
 * Gives scripts RSA encryption, decryption, key-pair generation and MD5withRSA signing, with every
 * key, ciphertext and signature passed as Base64 text. genKey emits Base64 PKCS#8 private and
 * X.509 public keys, and the private helpers decode those strings back into key objects before
 * each operation. Failures never throw to the caller; they come back as an empty string, an empty
 * JSObject or false.
 */
package com.draroro.sar.robot.jsengine.var.object.encryption;

import android.util.Base64;

import com.draroro.sar.robot.jsengine.var.object.json.JSObject;

import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class RSAImpl {

    private static final String ALGORITHM_NAME = "RSA";
    private static final String MD5_RSA = "MD5withRSA";

    /**
     * Cipher transformation handed to Cipher.getInstance on each encrypt and decrypt call; the
     * no-argument constructor sets it to "RSA".
     */
    private String mode;

    public RSAImpl() {
        this(ALGORITHM_NAME);
    }

    public RSAImpl(String mode) {
        this.mode = mode;
    }

    /**
     * Decodes the Base64 text into PKCS#8 bytes and rebuilds the key; it returns null instead of
     * throwing when the factory rejects the spec.
     */
    private static PrivateKey getPrivateKey(String privateKeyBase64Str) {
        byte[] privateKeyArray = Base64.decode(privateKeyBase64Str, Base64.DEFAULT);
        PKCS8EncodedKeySpec privateKeySpec;
        privateKeySpec = new PKCS8EncodedKeySpec(privateKeyArray);
        try {
            KeyFactory keyFactory = KeyFactory.getInstance(ALGORITHM_NAME);
            return keyFactory.generatePrivate(privateKeySpec);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (InvalidKeySpecException e) {
            e.printStackTrace();
        }
        return  null;
    }

    /**
     * Same flow for X.509 public keys; a null return later makes the cipher or signature setup
     * fail inside the caller's catch.
     */
    private static PublicKey getPublicKey(String publicKeyBase64Str) {
        byte[] publicKeyArray = Base64.decode(publicKeyBase64Str.getBytes(), Base64.DEFAULT);
        X509EncodedKeySpec encodedKeySpec = new X509EncodedKeySpec(publicKeyArray);
        try {
            KeyFactory keyFactory = KeyFactory.getInstance(ALGORITHM_NAME);
            return keyFactory.generatePublic(encodedKeySpec);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (InvalidKeySpecException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Decodes the Base64 ciphertext, decrypts it with the private key, and turns the plaintext
     * bytes into a String using the platform default charset.
     */
    public String decrypt(String base64Data, String privateKeyBase64Str) {
        PrivateKey privateKey = getPrivateKey(privateKeyBase64Str);

        try {
            Cipher cipher = Cipher.getInstance(mode);
            cipher.init(Cipher.DECRYPT_MODE, privateKey);
            byte[] decodedData = cipher.doFinal(Base64.decode(base64Data, Base64.DEFAULT));
            return new String(decodedData);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached on any failure, including an unparsable key, so an error looks the same as an
        // empty plaintext.
        return "";
    }

    public String encrypt(String data, String publicKeyBase64Str) {
        PublicKey publicKey = getPublicKey(publicKeyBase64Str);
        // Stays empty unless every step succeeds; only the listed checked exceptions are caught,
        // so runtime ones such as a null data string propagate.
        String encryptedStr = "";
        try {
            Cipher cipher = Cipher.getInstance(mode);
            cipher.init(Cipher.ENCRYPT_MODE, publicKey);
            byte[] encryptedData = cipher.doFinal(data.getBytes());
            // Base64.DEFAULT wraps the output with line breaks, and the Base64.decode in decrypt
            // accepts them back.
            encryptedStr = Base64.encodeToString(encryptedData, Base64.DEFAULT);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        }
        return encryptedStr;
    }

    public JSObject genKey() {
        // Defaults to a 1024-bit modulus.
        return genKey(1024);
    }

    /**
     * Generates a fresh pair of the requested bit length and stores both encoded keys under
     * privateKey and publicKey; on any failure, such as an unsupported length, the returned object
     * lacks them.
     */
    public JSObject genKey(int length) {
        JSObject jsObject = new JSObject();
        try {
            String privateKeyBase64Str = null;
            String publicKeyBase64Str = null;
            KeyPairGenerator keyPairGenerator = KeyPairGenerator.getInstance(ALGORITHM_NAME);
            keyPairGenerator.initialize(length);
            KeyPair keyPair = keyPairGenerator.generateKeyPair();
            PrivateKey privateKey = keyPair.getPrivate();
            PublicKey publicKey = keyPair.getPublic();

            byte[] privateKeyArray = privateKey.getEncoded();
            privateKeyBase64Str = Base64.encodeToString(privateKeyArray, Base64.DEFAULT);

            byte[] publicKeyArray = publicKey.getEncoded();
            publicKeyBase64Str = Base64.encodeToString(publicKeyArray, Base64.DEFAULT);

            jsObject.put("privateKey", privateKeyBase64Str);
            jsObject.put("publicKey", publicKeyBase64Str);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsObject;
    }

    /**
     * Signs the default-charset bytes of data and returns the Base64 signature, or "" on any
     * failure without logging.
     */
    public String sign(String data, String privateKeyBase64Str) {
        try {
            PrivateKey privateKey = getPrivateKey(privateKeyBase64Str);
            // The parsed key is re-encoded and regenerated through a new KeyFactory before use; a
            // null key from getPrivateKey throws here and ends in the empty result.
            byte[] enkBytes = privateKey.getEncoded();
            PKCS8EncodedKeySpec enkSpec = new PKCS8EncodedKeySpec(enkBytes);
            KeyFactory keyFactory = KeyFactory.getInstance(ALGORITHM_NAME);
            privateKey = keyFactory.generatePrivate(enkSpec);
            Signature signature = Signature.getInstance(MD5_RSA);
            signature.initSign(privateKey);
            signature.update(data.getBytes());
            return Base64.encodeToString(signature.sign(), Base64.DEFAULT);
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Checks a Base64 signature over the default-charset bytes of data, repeating the key round
     * trip used by sign; it returns false both for a mismatch and for any parsing or setup
     * failure.
     */
    public boolean verify(String data, String publicKeyBase64Str, String signatureBase64Str) {
        try {
            PublicKey publicKey = getPublicKey(publicKeyBase64Str);
            byte[] spkBytes = publicKey.getEncoded();
            X509EncodedKeySpec spkSpec = new X509EncodedKeySpec(spkBytes);
            KeyFactory keyFactory = KeyFactory.getInstance(ALGORITHM_NAME);
            publicKey = keyFactory.generatePublic(spkSpec);
            Signature signature = Signature.getInstance(MD5_RSA);
            signature.initVerify(publicKey);
            signature.update(data.getBytes());
            return signature.verify(Base64.decode(signatureBase64Str.getBytes(), Base64.DEFAULT));
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
