// Stand-in for SafeDK's touch detector: logs each touch.
package com.safedk.android.analytics.brandsafety;

import android.util.Log;
import android.view.MotionEvent;

public class DetectTouchUtils {
    public static void activityOnTouch(String sdkPackage, MotionEvent event) {
        Log.d("SafeDK", sdkPackage + " touch " + event);
    }
}
