package com.nornezo.authsdk.crypt;

import java.io.ByteArrayOutputStream;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * The UPM channel cipher: the server hands out an RSA public key (X.509, as "publicKey"); request
 * bodies are encrypted with it and encrypted answers are opened with it, block by block
 * (RSA/ECB/PKCS1Padding).
 */
public class ClientCryptUtils {
    private static final String TRANSFORMATION = "RSA/ECB/PKCS1Padding";

    public static byte[] encrypt(byte[] data, byte[] publicKey) throws Exception {
        PublicKey key = publicKey(publicKey);
        int block = ((RSAPublicKey) key).getModulus().bitLength() / 8 - 11;
        return run(Cipher.ENCRYPT_MODE, key, data, block);
    }

    public static byte[] decrypt(byte[] data, byte[] publicKey) throws Exception {
        PublicKey key = publicKey(publicKey);
        int block = ((RSAPublicKey) key).getModulus().bitLength() / 8;
        return run(Cipher.DECRYPT_MODE, key, data, block);
    }

    private static PublicKey publicKey(byte[] encoded) throws Exception {
        return KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(encoded));
    }

    private static byte[] run(int mode, PublicKey key, byte[] data, int block) throws Exception {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(mode, key);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] part : CryptUtils.splitArray(data, block)) {
            out.write(cipher.doFinal(part));
        }
        return out.toByteArray();
    }
}
