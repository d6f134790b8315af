package com.alivc.player;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

/**
 * Stand-in for the player engine's native key functions. The client rand is random; where the
 * engine encrypts it for the service, this only Base64-encodes it; the stream key is a SHA-256
 * digest of the client rand, the stream's rand and its plaintext.
 */
public class TBMPlayer {
    private static final SecureRandom RANDOM = new SecureRandom();

    public static String getClientRand() {
        byte[] bytes = new byte[16];
        RANDOM.nextBytes(bytes);
        return hex(bytes);
    }

    public static String getEncryptRand(String clientRand) {
        return Base64.encodeToString(clientRand.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    public static String getKey(String clientRand, String rand, String plaintext) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[] hash = digest.digest((clientRand + rand + plaintext).getBytes(StandardCharsets.UTF_8));
            return hex(hash).substring(0, 32);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The key's round count: 1 to 16, from the same digest as the key.
     */
    public static int getCircleCount(String clientRand, String rand, String plaintext) {
        return Integer.parseInt(getKey(clientRand, rand, plaintext).substring(0, 2), 16) % 16 + 1;
    }

    /**
     * Tells the engine the download mode of the video being fetched; the stand-in has no engine
     * state that depends on it.
     */
    public static void setDownloadMode(String mode) {
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }
}
