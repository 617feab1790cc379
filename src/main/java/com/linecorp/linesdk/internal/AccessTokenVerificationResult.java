package com.linecorp.linesdk.internal;

import androidx.annotation.NonNull;

import java.util.Collections;
import java.util.List;

/**
 * {@code AccessTokenVerificationResult} holds data received in an access token verification response.
 */
public final class AccessTokenVerificationResult {

    // Remaining time of valid access token in milliseconds.
    public final long expiresInMillis;

    // Channel ID from which the tested access token is issued.
    @NonNull
    private final String channelId;

    // Permission list relevant to the tested access token.
    @NonNull
    public final List<String> permissions;

    /**
     * Values are stored as given, with no checks on range or content.
     */
    public AccessTokenVerificationResult(@NonNull String channelId, long expiresInMillis,
                                         @NonNull List<String> permissions) {
        this.expiresInMillis = expiresInMillis;
        this.channelId = channelId;
        // The list is wrapped, not copied: callers cannot modify it through this field, but later
        // changes to the list passed in still show through.
        this.permissions = Collections.unmodifiableList(permissions);
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        AccessTokenVerificationResult that = (AccessTokenVerificationResult) o;
        return channelId.equals(that.channelId)
               && expiresInMillis == that.expiresInMillis
               && permissions.equals(that.permissions);
    }

    @Override
    public final int hashCode() {
        int result = channelId.hashCode();
        // Folds the long's high half into its low half before truncating, so both halves affect
        // the hash. For example, 0x100000005 gives 0x100000004, which truncates to 4.
        result = 31 * result + (int) (expiresInMillis ^ (expiresInMillis >>> 32));
        result = 31 * result + permissions.hashCode();
        return result;
    }

    @Override
    public final String toString() {
        return "AccessTokenVerificationResult{" +
               "expiresInMillis=" + expiresInMillis +
               ", channelId=" + channelId +
               ", permissions=" + permissions +
               '}';
    }
}
