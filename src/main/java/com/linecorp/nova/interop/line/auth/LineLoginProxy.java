/*
 * Wraps the LINE SDK login flow for one activity and channel ID. login starts the SDK's login
 * activity for a result under REQUEST_CODE, the token methods hand off to a LineApiClient built
 * for the same channel, and getRefreshToken reads the stored token directly from the SDK's
 * AccessTokenCache for that channel. The constructor calls
 * EncryptorHolder.initializeOnWorkerThread before it creates that cache.
 */
package com.linecorp.nova.interop.line.auth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.linecorp.linesdk.LineAccessToken;
import com.linecorp.linesdk.LineApiResponse;
import com.linecorp.linesdk.LineCredential;
import com.linecorp.linesdk.api.LineApiClient;
import com.linecorp.linesdk.api.LineApiClientBuilder;
import com.linecorp.linesdk.auth.LineAuthenticationConfig;
import com.linecorp.linesdk.auth.LineLoginApi;
import com.linecorp.linesdk.internal.AccessTokenCache;
import com.linecorp.linesdk.internal.EncryptorHolder;
import com.linecorp.linesdk.internal.InternalAccessToken;

import java.util.List;

public class LineLoginProxy {
    private static final String TAG = "LineLoginProxy";
    /**
     * The login result comes back to the activity's onActivityResult under this request code.
     */
    private static final int REQUEST_CODE = 10001;

    private final Activity activity;
    private final AccessTokenCache tokenCache;
    private final String channelId;
    private final LineApiClient lineApiClient;

    private Context getContext() {
        return activity.getApplicationContext();
    }

    public LineLoginProxy(Activity activity, String channelId) {
        this.activity = activity;
        this.channelId = channelId;
        // The client and the cache are both created from the application context, not the activity
        // itself.
        this.lineApiClient = new LineApiClientBuilder(getContext(), channelId).build();

        EncryptorHolder.initializeOnWorkerThread(getContext());
        this.tokenCache = new AccessTokenCache(getContext(), channelId);
    }

    public void login(List<String> scopes) {
        try {
            Intent loginIntent = LineLoginApi.getLoginIntent(
                    getContext(),
                    new LineAuthenticationConfig.Builder(channelId).build(),
                    scopes);
            activity.startActivityForResult(loginIntent, REQUEST_CODE);
        } catch (Exception e) {
            // Failures to build the intent or start the activity are only logged; the caller gets
            // neither a result nor an error.
            Log.e(TAG, "login exception: " + e.toString());
        }
    }

    public LineApiResponse<LineAccessToken> getCurrentAccessToken() {
        return lineApiClient.getCurrentAccessToken();
    }

    public LineApiResponse<LineAccessToken> refreshAccessToken() {
        return lineApiClient.refreshAccessToken();
    }

    public LineApiResponse<LineCredential> verifyAccessToken() {
        return lineApiClient.verifyToken();
    }

    public LineApiResponse<?> revokeAccessToken() {
        return lineApiClient.logout();
    }

    public String getRefreshToken() {
        InternalAccessToken accessToken = tokenCache.getAccessToken();
        // Null when the cache returns no token; otherwise the stored refresh token is returned as
        // it is.
        if (accessToken == null) {
            return null;
        } else {
            return accessToken.refreshToken;
        }
    }
}
