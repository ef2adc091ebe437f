// Stand-in for the LINE SDK, which is not on this machine: the sign-in. The answer's extras decide
// the result: access_token → SUCCESS, error → INTERNAL_ERROR with that error, neither → CANCEL.
package com.linecorp.linesdk.auth;

import android.content.Context;
import android.content.Intent;

import com.linecorp.linesdk.LineAccessToken;
import com.linecorp.linesdk.LineApiError;
import com.linecorp.linesdk.LineApiResponseCode;
import com.linecorp.linesdk.LineCredential;
import com.linecorp.linesdk.api.LineApiClient;

public class LineLoginApi {
    public static Intent getLoginIntent(Context context, String channelId) {
        // Only an action with the channel id; the SDK's intent opens its own sign-in activity.
        return new Intent("com.linecorp.linesdk.SIGN_IN").putExtra("channel_id", channelId);
    }

    public static LineLoginResult getLoginResultFromIntent(Intent intent) {
        String token = intent == null ? null : intent.getStringExtra("access_token");
        String error = intent == null ? null : intent.getStringExtra("error");
        if (token != null) {
            LineApiClient.currentAccessToken = new LineAccessToken(token);
            return new LineLoginResult(LineApiResponseCode.SUCCESS, new LineCredential(LineApiClient.currentAccessToken), null);
        }
        if (error != null) {
            return new LineLoginResult(LineApiResponseCode.INTERNAL_ERROR, null, new LineApiError(error));
        }
        return new LineLoginResult(LineApiResponseCode.CANCEL, null, null);
    }
}
