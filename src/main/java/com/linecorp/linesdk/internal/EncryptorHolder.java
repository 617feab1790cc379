/*
 * initializeOnWorkerThread starts one FutureTask on a new thread. The task either decodes the
 * Base64 key stored in preferences or, on first run, generates a 128-bit AES key and stores it.
 * encrypt and decrypt call getKey, which blocks until that task is done, so initialization must
 * come before them. Each ciphertext is a 12-byte random IV followed by the GCM output with its
 * 16-byte tag, encoded as Base64 without line breaks.
 */
package com.linecorp.linesdk.internal;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import androidx.annotation.NonNull;

import com.linecorp.nova.security.EncryptionException;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Holds the AES key that encrypts the cached tokens. The key is made once and kept in its own
 * SharedPreferences; preparing it is slow, so it runs on a worker thread and users wait for it.
 */
public final class EncryptorHolder {
    private static final String PREFERENCE_NAME = "com.linecorp.linesdk.encryptor";
    private static final String KEY = "key";
    private static final String TRANSFORMATION = "AES/GCM/NoPadding";
    private static final int IV_LENGTH = 12;

    /**
     * Null until initializeOnWorkerThread runs, then set once and never replaced.
     */
    private static FutureTask<SecretKey> secretKey;

    private EncryptorHolder() {
    }

    public static synchronized void initializeOnWorkerThread(@NonNull final Context context) {
        // Later calls, even with another context, keep using the first task.
        if (secretKey != null) {
            return;
        }
        // The application context is taken here, so the task keeps that context rather than the
        // caller's.
        secretKey = new FutureTask<>(() -> loadKey(context.getApplicationContext()));
        new Thread(secretKey).start();
    }

    private static SecretKey loadKey(Context context) throws GeneralSecurityException {
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        String stored = preferences.getString(KEY, null);
        if (stored != null) {
            // The stored string is decoded back into the raw key bytes; NO_WRAP matches the flag
            // used when saving.
            return new SecretKeySpec(Base64.decode(stored, Base64.NO_WRAP), "AES");
        }
        KeyGenerator generator = KeyGenerator.getInstance("AES");
        generator.init(128);
        SecretKey key = generator.generateKey();
        // apply writes in the background, and the key is returned without waiting for that write.
        preferences.edit().putString(KEY, Base64.encodeToString(key.getEncoded(), Base64.NO_WRAP)).apply();
        return key;
    }

    /**
     * Callers wait here until the key task has finished.
     */
    private static synchronized SecretKey getKey() {
        try {
            return secretKey.get();
        } catch (InterruptedException | ExecutionException e) {
            // Both an interrupted wait and a failed key load become an unchecked
            // EncryptionException.
            throw new EncryptionException("Failed to prepare the encryption key", e);
        }
    }

    @NonNull
    static String encrypt(@NonNull String plainText) {
        try {
            byte[] iv = new byte[IV_LENGTH];
            // Each call draws a new 12-byte IV, so no IV is reused with the key.
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            // 128 is the tag length in bits, so doFinal appends 16 tag bytes to the encrypted
            // text.
            cipher.init(Cipher.ENCRYPT_MODE, getKey(), new GCMParameterSpec(128, iv));
            byte[] encrypted = cipher.doFinal(plainText.getBytes(StandardCharsets.UTF_8));
            // Example: 5 bytes of text give 5 + 16 = 21 bytes of GCM output, so the result is 12 +
            // 21 = 33 bytes with the IV first.
            byte[] result = Arrays.copyOf(iv, IV_LENGTH + encrypted.length);
            System.arraycopy(encrypted, 0, result, IV_LENGTH, encrypted.length);
            return Base64.encodeToString(result, Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            throw new EncryptionException(e);
        }
    }

    @NonNull
    static String decrypt(@NonNull String cipherText) {
        try {
            byte[] data = Base64.decode(cipherText, Base64.NO_WRAP);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            // The IV is taken from the first 12 bytes, matching the layout that encrypt writes.
            cipher.init(Cipher.DECRYPT_MODE, getKey(), new GCMParameterSpec(128, data, 0, IV_LENGTH));
            // doFinal checks the tag; altered data or a different key throws AEADBadTagException,
            // a GeneralSecurityException.
            return new String(cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            throw new EncryptionException(e);
        }
    }
}
