// Stand-in for the LINE SDK's API client: answers from the session that the sign-in stand-in keeps in
// the project's AccessTokenCache, and with an error when nobody is logged in.
package com.linecorp.linesdk.api;

import android.content.Context;

import com.linecorp.linesdk.LineAccessToken;
import com.linecorp.linesdk.LineApiResponse;
import com.linecorp.linesdk.LineCredential;
import com.linecorp.linesdk.auth.SignInActivity;
import com.linecorp.linesdk.internal.AccessTokenCache;
import com.linecorp.linesdk.internal.EncryptorHolder;
import com.linecorp.linesdk.internal.InternalAccessToken;

public class LineApiClient {
    private static final String NOT_LOGGED_IN = "not logged in";
    private final AccessTokenCache cache;

    LineApiClient(Context context, String channelId) {
        EncryptorHolder.initializeOnWorkerThread(context);
        cache = new AccessTokenCache(context, channelId);
    }

    public LineApiResponse<LineAccessToken> getCurrentAccessToken() {
        InternalAccessToken token = cache.getAccessToken();
        return token == null ? LineApiResponse.createAsError(NOT_LOGGED_IN) : LineApiResponse.createAsSuccess(toLine(token));
    }

    public LineApiResponse<LineCredential> verifyToken() {
        InternalAccessToken token = cache.getAccessToken();
        if (token == null) {
            return LineApiResponse.createAsError(NOT_LOGGED_IN);
        }
        // Expiry is judged only by the device clock here, where the LINE SDK asks the LINE server
        // to verify the token.
        if (System.currentTimeMillis() > token.issuedClientTimeMillis + token.expiresInMillis) {
            return LineApiResponse.createAsError("access token expired");
        }
        return LineApiResponse.createAsSuccess(new LineCredential(toLine(token)));
    }

    public LineApiResponse<LineAccessToken> refreshAccessToken() {
        InternalAccessToken token = cache.getAccessToken();
        if (token == null) {
            return LineApiResponse.createAsError(NOT_LOGGED_IN);
        }
        // The new token is made locally, unlike the LINE SDK, which asks the LINE server for one.
        InternalAccessToken refreshed = SignInActivity.issue(token.refreshToken);
        cache.saveAccessToken(refreshed);
        return LineApiResponse.createAsSuccess(toLine(refreshed));
    }

    public LineApiResponse<?> logout() {
        if (cache.getAccessToken() == null) {
            return LineApiResponse.createAsError(NOT_LOGGED_IN);
        }
        cache.clearAccessToken();
        return LineApiResponse.createAsSuccess(null);
    }

    private static LineAccessToken toLine(InternalAccessToken token) {
        return new LineAccessToken(token.accessToken);
    }
}
