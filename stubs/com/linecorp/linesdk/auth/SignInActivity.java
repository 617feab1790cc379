// Stand-in for LINE's sign-in screen: signs in at once, keeps a new token for the channel in the
// project's AccessTokenCache, returns RESULT_OK and finishes.
package com.linecorp.linesdk.auth;

import android.app.Activity;
import android.os.Bundle;

import com.linecorp.linesdk.internal.AccessTokenCache;
import com.linecorp.linesdk.internal.EncryptorHolder;
import com.linecorp.linesdk.internal.InternalAccessToken;

import java.util.UUID;

public class SignInActivity extends Activity {
    static final String CHANNEL_ID = "channelId";
    static final String SCOPES = "scopes";
    private static final long EXPIRES_IN_MILLIS = 30L * 24 * 60 * 60 * 1000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EncryptorHolder.initializeOnWorkerThread(this);
        // Scopes are ignored; every sign-in succeeds.
        new AccessTokenCache(this, getIntent().getStringExtra(CHANNEL_ID)).saveAccessToken(issue(UUID.randomUUID().toString()));
        setResult(RESULT_OK, getIntent());
        finish();
    }

    public static InternalAccessToken issue(String refreshToken) {
        return new InternalAccessToken(UUID.randomUUID().toString(), EXPIRES_IN_MILLIS, System.currentTimeMillis(), refreshToken);
    }
}
