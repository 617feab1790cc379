/*
 * Each channel gets its own preferences file, so tokens of different channels never mix.
 * saveAccessToken encrypts the token, both times as decimal text, and the refresh token, then
 * commits. getAccessToken reverses those steps, and clearAccessToken empties the file.
 * EncryptorHolder.initializeOnWorkerThread must have run before save or get, since encrypt and
 * decrypt wait on the key task it sets.
 */
package com.linecorp.linesdk.internal;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Keeps the access token of one channel in the app's SharedPreferences, each field encrypted by
 * EncryptorHolder. A value that cannot be decrypted ends in EncryptionException.
 */
public class AccessTokenCache {
    private static final String PREFERENCE_NAME_PREFIX = "com.linecorp.linesdk.accesstoken.";
    private static final String ACCESS_TOKEN = "accessToken";
    private static final String EXPIRES_IN_MILLIS = "expiresIn";
    private static final String ISSUED_CLIENT_TIME_MILLIS = "issuedClientTime";
    private static final String REFRESH_TOKEN = "refreshToken";

    @NonNull
    private final SharedPreferences preferences;

    public AccessTokenCache(@NonNull Context context, @NonNull String channelId) {
        // Example: channel 123 uses the file com.linecorp.linesdk.accesstoken.123, private to this
        // app.
        preferences = context.getSharedPreferences(PREFERENCE_NAME_PREFIX + channelId, Context.MODE_PRIVATE);
    }

    public void saveAccessToken(@NonNull InternalAccessToken accessToken) {
        // commit writes synchronously and its result is ignored. Every field gets a fresh random
        // IV, so saving the same token twice stores different strings.
        preferences.edit()
                .putString(ACCESS_TOKEN, EncryptorHolder.encrypt(accessToken.accessToken))
                .putString(EXPIRES_IN_MILLIS, EncryptorHolder.encrypt(String.valueOf(accessToken.expiresInMillis)))
                .putString(ISSUED_CLIENT_TIME_MILLIS,
                        EncryptorHolder.encrypt(String.valueOf(accessToken.issuedClientTimeMillis)))
                .putString(REFRESH_TOKEN, EncryptorHolder.encrypt(accessToken.refreshToken))
                .commit();
    }

    @Nullable
    public InternalAccessToken getAccessToken() {
        String accessToken = preferences.getString(ACCESS_TOKEN, null);
        // Only the access token key decides whether a token is cached; the other three fields are
        // read as if present whenever it is.
        if (accessToken == null) {
            return null;
        }
        // Both times were stored as decimal text, so each is decrypted and then parsed back to a
        // long. A field that fails to decrypt throws EncryptionException and no token is returned.
        return new InternalAccessToken(
                EncryptorHolder.decrypt(accessToken),
                Long.parseLong(EncryptorHolder.decrypt(preferences.getString(EXPIRES_IN_MILLIS, null))),
                Long.parseLong(EncryptorHolder.decrypt(preferences.getString(ISSUED_CLIENT_TIME_MILLIS, null))),
                EncryptorHolder.decrypt(preferences.getString(REFRESH_TOKEN, null)));
    }

    public void clearAccessToken() {
        // Removes every key in this channel's file, not only the four token fields.
        preferences.edit().clear().commit();
    }
}
