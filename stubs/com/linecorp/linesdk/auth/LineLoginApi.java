// Stand-in for the LINE SDK's login entry: the intent opens the sign-in stand-in.
package com.linecorp.linesdk.auth;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public class LineLoginApi {
    public static Intent getLoginIntent(Context context, LineAuthenticationConfig config, List<String> scopes) {
        return new Intent(context, SignInActivity.class)
                .putExtra(SignInActivity.CHANNEL_ID, config.getChannelId())
                .putStringArrayListExtra(SignInActivity.SCOPES, new ArrayList<>(scopes));
    }
}
