/*
 * Seals and opens a string with AES-GCM under a key derived from a package name. The same name
 * always gives the same key, so a value sealed in one run opens in the next. Each encrypt draws a
 * fresh IV, so equal inputs give different outputs. decrypt splits the first 12 decoded bytes back
 * off as the IV.
 */
package com.tapsdk.tapad.oaid.impl;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-GCM for a stored OAID: Base64 of a random 12-byte IV followed by the ciphertext and tag.
 * encrypt and decrypt give null on any failure, a tampered value or a wrong key included.
 */
public final class OAIDCrypto {

    private static final String TRANSFORMATION = "AES/GCM/NoPadding";
    private static final int IV_BYTES = 12;
    private static final int TAG_BITS = 128;
    private static final SecureRandom RANDOM = new SecureRandom();

    private OAIDCrypto() {
    }

    /**
     * A 256-bit key from the SHA-256 of the package name; null when there is none.
     */
    public static SecretKey deriveKey(String packageName) {
        if (packageName == null) {
            return null;
        }
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            // The SHA-256 of prefix plus name is 32 bytes, used whole as an AES-256 key.
            byte[] hash = digest.digest(("oaid-cache:" + packageName).getBytes(StandardCharsets.UTF_8));
            return new SecretKeySpec(hash, "AES");
        } catch (Exception e) {
            return null;
        }
    }

    public static String encrypt(String plain, SecretKey key) {
        if (plain == null || key == null) {
            return null;
        }
        try {
            byte[] iv = new byte[IV_BYTES];
            RANDOM.nextBytes(iv);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, key, new GCMParameterSpec(TAG_BITS, iv));
            byte[] sealed = cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8));
            return Base64.getEncoder().encodeToString(
                    ByteBuffer.allocate(iv.length + sealed.length).put(iv).put(sealed).array());
        } catch (Exception e) {
            return null;
        }
    }

    public static String decrypt(String encrypted, SecretKey key) {
        if (encrypted == null || key == null) {
            return null;
        }
        try {
            byte[] all = Base64.getDecoder().decode(encrypted);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            // The IV is read from bytes 0 to 11 of the decoded value, with the same 128-bit tag
            // length that encrypt uses.
            cipher.init(Cipher.DECRYPT_MODE, key, new GCMParameterSpec(TAG_BITS, all, 0, IV_BYTES));
            // Input that is too short, or any changed byte, makes init or doFinal throw, which
            // ends in null. For example, a 5-byte plain text seals to 12 + 5 + 16 = 33 bytes
            // before Base64.
            byte[] plain = cipher.doFinal(all, IV_BYTES, all.length - IV_BYTES);
            return new String(plain, StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }
}
