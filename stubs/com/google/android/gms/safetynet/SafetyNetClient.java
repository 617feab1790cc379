// Stand-in for Google's attestation service: fails without Play services, else answers an unsigned JWS
// whose payload carries the nonce and the app's package name.
package com.google.android.gms.safetynet;

import android.app.Activity;
import android.util.Base64;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

public class SafetyNetClient {
    private static final int FLAGS = Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP;
    private final Activity activity;

    SafetyNetClient(Activity activity) {
        this.activity = activity;
    }

    /**
     * The apiKey is ignored in this stub, while the real client sends it with the request.
     */
    public Task<SafetyNetApi.AttestationResponse> attest(byte[] nonce, String apiKey) {
        if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(activity) != ConnectionResult.SUCCESS) {
            return Tasks.forException(new IllegalStateException("Google Play services are not available"));
        }
        try {
            JSONObject payload = new JSONObject()
                    .put("nonce", Base64.encodeToString(nonce, Base64.NO_WRAP))
                    .put("timestampMs", System.currentTimeMillis())
                    .put("apkPackageName", activity.getPackageName());
            // Unsigned (alg none, empty signature), unlike Google's signed JWS.
            String jws = encode("{\"alg\":\"none\"}") + "." + encode(payload.toString()) + ".";
            return Tasks.forResult(new SafetyNetApi.AttestationResponse(jws));
        } catch (JSONException e) {
            return Tasks.forException(e);
        }
    }

    private static String encode(String json) {
        return Base64.encodeToString(json.getBytes(StandardCharsets.UTF_8), FLAGS);
    }
}
