// Stand-in for the LINE SDK, which is not on this machine: the API client. It keeps the token of the
// last sign-in; logout signs out and drops it.
package com.linecorp.linesdk.api;

import android.util.Log;

import com.linecorp.linesdk.LineAccessToken;

public class LineApiClient {
    public static LineAccessToken currentAccessToken;
    private final String channelId;

    LineApiClient(String channelId) {
        this.channelId = channelId;
    }

    /**
     * Returns nothing, unlike the SDK's logout, which returns a LineApiResponse.
     */
    public void logout() {
        Log.i("LineApiClient", "logout of channel " + channelId);
        currentAccessToken = null;
    }
}
