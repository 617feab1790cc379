package com.linecorp.linesdk.internal;

import androidx.annotation.NonNull;

/**
 * The internal representation of an access token.
 */
public final class InternalAccessToken {

    /**
     * The access token.
     */
    @NonNull
    public final String accessToken;

    /**
     * The expiration time of the access token. (in milliseconds)
     */
    public final long expiresInMillis;

    /**
     * The timestamp when the access token was issued, on the client clock. (in milliseconds)
     */
    public final long issuedClientTimeMillis;

    /**
     * The string to refresh access token.
     */
    @NonNull
    public final String refreshToken;

    public InternalAccessToken(@NonNull String accessToken,
                               long expiresInMillis,
                               long issuedClientTimeMillis,
                               @NonNull String refreshToken) {
        this.accessToken = accessToken;
        this.expiresInMillis = expiresInMillis;
        this.issuedClientTimeMillis = issuedClientTimeMillis;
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

        InternalAccessToken that = (InternalAccessToken) o;
        // All four fields take part. Two tokens with the same access token string but a different
        // issue time are not equal.
        return expiresInMillis == that.expiresInMillis
               && issuedClientTimeMillis == that.issuedClientTimeMillis
               && accessToken.equals(that.accessToken)
               && refreshToken.equals(that.refreshToken);
    }

    @Override
    public final int hashCode() {
        // Uses the same four fields as equals, so equal tokens always hash alike. Each long is
        // folded high half into low half: 0x100000005 contributes 4.
        int result = accessToken.hashCode();
        result = 31 * result + (int) (expiresInMillis ^ (expiresInMillis >>> 32));
        result = 31 * result + (int) (issuedClientTimeMillis ^ (issuedClientTimeMillis >>> 32));
        result = 31 * result + refreshToken.hashCode();
        return result;
    }

    @Override
    public final String toString() {
        // Both tokens are replaced by a fixed placeholder, so their values never appear in this
        // output.
        return "InternalAccessToken{" +
               "accessToken='#####" +
               "', expiresInMillis=" + expiresInMillis +
               ", issuedClientTimeMillis=" + issuedClientTimeMillis +
               ", refreshToken='#####" + '\'' +
               '}';
    }
}
