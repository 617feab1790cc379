/*
 * Tests LineLoginProxy's sign-in and token calls for one channel, and the SDK's AccessTokenCache
 * that stores the token. signIn() calls login and takes the started intent, which must carry
 * request code 10001. It then creates SignInActivity from that intent and returns the result code
 * the activity set. The token calls afterwards work on what that sign-in stored. Tokens sit in
 * shared preferences named by channel ID, which the cache and tamper tests open directly.
 */
package com.linecorp.nova.interop.line.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Base64;

import com.cydevex.unity.CompassUnityPlayerActivity;
import com.linecorp.linesdk.LineAccessToken;
import com.linecorp.linesdk.auth.SignInActivity;
import com.linecorp.linesdk.internal.AccessTokenCache;
import com.linecorp.linesdk.internal.AccessTokenVerificationResult;
import com.linecorp.linesdk.internal.EncryptorHolder;
import com.linecorp.linesdk.internal.InternalAccessToken;
import com.linecorp.nova.security.EncryptionException;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class LineLoginProxyTest {
    private static final String CHANNEL = "1650000000";
    private Activity activity;
    private LineLoginProxy proxy;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(CompassUnityPlayerActivity.class).create().get();
        // A fresh proxy per test, built on a created activity so login can start activities for
        // results from it.
        proxy = new LineLoginProxy(activity, CHANNEL);
    }

    /** Logs in as the game does and lets the sign-in screen answer; returns its result code. */
    private int signIn() {
        proxy.login(List.of("profile", "openid"));
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(10001, started.requestCode);
        Activity signIn = Robolectric.buildActivity(SignInActivity.class, started.intent).create().get();
        return shadowOf(signIn).getResultCode();
    }

    @Test
    public void loginStartsSignInWithChannelAndScopes() {
        proxy.login(List.of("profile", "openid"));

        Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(SignInActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(CHANNEL, intent.getStringExtra("channelId"));
        // Scopes arrive as a string ArrayList extra in the order given.
        assertEquals(List.of("profile", "openid"), intent.getStringArrayListExtra("scopes"));
    }

    @Test
    public void signedInSessionAnswersTokenCalls() {
        assertNull(proxy.getRefreshToken());
        assertEquals(Activity.RESULT_OK, signIn());

        String refreshToken = proxy.getRefreshToken();
        assertNotNull(refreshToken);
        LineAccessToken current = proxy.getCurrentAccessToken().getResponseData();
        // Verifying returns the token it checked, which must be the current one.
        assertEquals(current.getTokenString(), proxy.verifyAccessToken().getResponseData().getAccessToken().getTokenString());

        LineAccessToken refreshed = proxy.refreshAccessToken().getResponseData();
        // Refreshing issues a new access token that becomes current, while the refresh token stays
        // the same.
        assertNotEquals(current.getTokenString(), refreshed.getTokenString());
        assertEquals(refreshed.getTokenString(), proxy.getCurrentAccessToken().getResponseData().getTokenString());
        assertEquals(refreshToken, proxy.getRefreshToken());
    }

    @Test
    public void revokeEndsSession() {
        signIn();

        assertTrue(proxy.revokeAccessToken().isSuccess());

        assertNull(proxy.getRefreshToken());
        assertFalse(proxy.getCurrentAccessToken().isSuccess());
        assertFalse(proxy.verifyAccessToken().isSuccess());
        assertFalse(proxy.refreshAccessToken().isSuccess());
        // After revoke every call fails, including a second revoke.
        assertFalse(proxy.revokeAccessToken().isSuccess());
    }

    @Test
    public void cacheKeepsTokenEncryptedAndPerChannel() {
        // Called directly on the test thread to prepare encryption before the cache is used.
        EncryptorHolder.initializeOnWorkerThread(activity);
        InternalAccessToken token = new InternalAccessToken("plain-access", 1000L, 2000L, "plain-refresh");
        new AccessTokenCache(activity, CHANNEL).saveAccessToken(token);

        SharedPreferences stored = activity.getSharedPreferences("com.linecorp.linesdk.accesstoken." + CHANNEL,
                Context.MODE_PRIVATE);
        // One entry per token value: the access token, the two numbers and the refresh token.
        assertEquals(4, stored.getAll().size());
        for (Object value : stored.getAll().values()) {
            // No entry may hold a plain token, or the numbers 1000 or 2000 as written.
            assertFalse(value.toString(), value.toString().contains("plain") || value.equals("1000") || value.equals("2000"));
        }
        assertEquals(token, new AccessTokenCache(activity, CHANNEL).getAccessToken());
        // toString must not expose the token strings.
        assertFalse(token.toString(), token.toString().contains("plain"));
        // Another channel ID opens another preferences file, so it finds no token.
        assertNull(new AccessTokenCache(activity, "1650000001").getAccessToken());
    }

    @Test
    public void verificationResultHashesChannelIdBeyondInt() {
        // 2200000000 is above Integer.MAX_VALUE (2147483647); equal results built from it must
        // hash alike.
        assertEquals(new AccessTokenVerificationResult("2200000000", 1000L, List.of("profile")).hashCode(),
                new AccessTokenVerificationResult("2200000000", 1000L, List.of("profile")).hashCode());
    }

    @Test
    public void undecryptableValueThrows() {
        signIn();
        SharedPreferences stored = activity.getSharedPreferences("com.linecorp.linesdk.accesstoken." + CHANNEL,
                Context.MODE_PRIVATE);
        byte[] value = Base64.decode(stored.getString("accessToken", null), Base64.NO_WRAP);
        // Flips the lowest bit of the middle byte. Re-encoding keeps the value valid Base64, so
        // only decryption can notice, and commit writes it at once.
        value[value.length / 2] ^= 1;
        stored.edit().putString("accessToken", Base64.encodeToString(value, Base64.NO_WRAP)).commit();

        // Reading the refresh token goes through decryption and must throw EncryptionException
        // rather than return a value.
        assertThrows(EncryptionException.class, proxy::getRefreshToken);
    }
}
