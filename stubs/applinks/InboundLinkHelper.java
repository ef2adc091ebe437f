// Stand-in for the App Links helper: reads the target URL of an App Links intent.
package applinks;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

public class InboundLinkHelper {
    /** The "target_url" of the intent's "al_applink_data" bundle, or null. */
    public static Uri getTargetUri(Context context, Intent intent) {
        Bundle appLinkData = intent == null ? null : intent.getBundleExtra("al_applink_data");
        String target = appLinkData == null ? null : appLinkData.getString("target_url");
        return target == null ? null : Uri.parse(target);
    }
}
