package com.nornezo.module.http;

import java.util.Map;

/** Encrypts request bodies and decrypts answers of an encrypted channel. */
public interface IDecryptInterface {
    String decrypt(Map<String, String> headers, byte[] bs);

    byte[] encrypt(byte[] bs);
}
