// Stand-in for the Unity Ads SDK, which is not on this machine: initialize answers complete (failed for
// an empty game id), load makes a placement ready, show plays a ready placement to completion
// (then it is no longer ready), or to a skip when a test's own call to skipNextShow said so, and fails
// for any other. Listeners get back the SDK's own copy of the placement id, equal to the caller's
// String but not the same object.
package com.unity3d.ads;

import android.app.Activity;
import android.content.Context;

import java.util.HashSet;
import java.util.Set;

public class UnityAds {
    public enum UnityAdsInitializationError { INVALID_ARGUMENT }

    public enum UnityAdsLoadError { INITIALIZE_FAILED }

    public enum UnityAdsShowError { NOT_READY }

    public enum UnityAdsShowCompletionState { SKIPPED, COMPLETED }

    private static boolean initialized;
    private static final Set<String> readyPlacements = new HashSet<>();
    private static boolean skipNext;

    /** For tests only: the user skips the next ad shown. */
    public static void skipNextShow() {
        skipNext = true;
    }

    public static void initialize(Context context, String gameId, boolean testMode, IUnityAdsInitializationListener listener) {
        initialized = gameId != null && !gameId.isEmpty();
        if (initialized) {
            // Answers at once; the SDK initializes asynchronously.
            listener.onInitializationComplete();
        } else {
            listener.onInitializationFailed(UnityAdsInitializationError.INVALID_ARGUMENT, "No game id");
        }
    }

    public static void load(String placementId, IUnityAdsLoadListener listener) {
        if (!initialized) {
            listener.onUnityAdsFailedToLoad(placementId, UnityAdsLoadError.INITIALIZE_FAILED, "Not initialized");
            return;
        }
        readyPlacements.add(placementId);
        listener.onUnityAdsAdLoaded(placementId);
    }

    public static void show(Activity activity, String placementId, UnityAdsShowOptions options, IUnityAdsShowListener listener) {
        String id = new String(placementId);
        if (!readyPlacements.remove(placementId)) {
            listener.onUnityAdsShowFailure(id, UnityAdsShowError.NOT_READY, "Placement not ready");
            return;
        }
        listener.onUnityAdsShowStart(id);
        // Start and complete come at once with nothing shown, and onUnityAdsShowClick never comes;
        // the SDK plays the ad and reports completion when it ends.
        listener.onUnityAdsShowComplete(id, skipNext ? UnityAdsShowCompletionState.SKIPPED : UnityAdsShowCompletionState.COMPLETED);
        skipNext = false;
    }
}
