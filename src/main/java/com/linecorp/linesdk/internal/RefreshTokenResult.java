/*
 * Immutable value holding the fields of a token refresh response: an access token, its lifetime in
 * milliseconds and an optional refresh token. equals and hashCode cover all three fields, with a
 * null refresh token matching only another null, and toString prints a fixed placeholder instead
 * of either token.
 */
package com.linecorp.linesdk.internal;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * {@code RefreshTokenResult} holds data received in a token refresh response.
 */
public final class RefreshTokenResult {

    @NonNull
    public final String accessToken;
    public final long expiresInMillis;
    /**
     * Null when the response carried no refresh token, which is why equals and hashCode branch on
     * it.
     */
    @Nullable
    public final String refreshToken;

    public RefreshTokenResult(@NonNull String accessToken, long expiresInMillis, @Nullable String refreshToken) {
        this.accessToken = accessToken;
        this.expiresInMillis = expiresInMillis;
        this.refreshToken = refreshToken;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        RefreshTokenResult that = (RefreshTokenResult) o;
        if (expiresInMillis != that.expiresInMillis) {
            return false;
        }
        if (!accessToken.equals(that.accessToken)) {
            return false;
        }
        // Two null refresh tokens compare equal, while null against any string compares unequal.
        if (refreshToken != null) {
            return refreshToken.equals(that.refreshToken);
        } else {
            return that.refreshToken == null;
        }
    }

    @Override
    public final int hashCode() {
        int result = accessToken.hashCode();
        result = 31 * result + (int) (expiresInMillis ^ (expiresInMillis >>> 32));
        // A null refresh token contributes 0, which keeps equal objects with null refresh tokens
        // at the same hash.
        result = 31 * result + (refreshToken != null ? refreshToken.hashCode() : 0);
        return result;
    }

    @Override
    public final String toString() {
        // Only the lifetime is printed as it is; both token values are masked.
        return "RefreshTokenResult{" +
               "accessToken='#####" +
               "', expiresInMillis=" + expiresInMillis +
               ", refreshToken='#####" + '\'' +
               '}';
    }
}
