// Stand-in for the Cocos2d-x engine's activity (the engine is not on this machine): an Activity
// whose game view is a plain FrameLayout, and whose "GL thread" is the main thread.
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

public class Cocos2dxActivity extends Activity {
    private static Context sContext;
    private final Handler glThread = new Handler(Looper.getMainLooper());

    public static Context getContext() {
        return sContext;
    }

    /** There are no virtual buttons to show or hide here. */
    public void setEnableVirtualButton(boolean value) {
    }

    /** Runs the Runnables in the order given, on the main thread. */
    public void runOnGLThread(Runnable runnable) {
        glThread.post(runnable);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sContext = this;
        // No native library is loaded and no renderer runs, unlike the engine's onCreate.
        setContentView(new FrameLayout(this));
    }
}
