/*
 * Unchecked exception for encryption failures; each constructor hands its message, cause, or both
 * straight to RuntimeException, so callers need not declare it.
 */
package com.linecorp.nova.security;

import androidx.annotation.Nullable;

public class EncryptionException extends RuntimeException {
    public EncryptionException(@Nullable String message) {
        super(message);
    }

    public EncryptionException(@Nullable Throwable throwable) {
        super(throwable);
    }

    public EncryptionException(@Nullable String message, @Nullable Throwable throwable) {
        super(message, throwable);
    }
}
