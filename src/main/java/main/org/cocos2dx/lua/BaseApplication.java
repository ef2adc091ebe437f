/*
 * Installs MultiDex while the base context is attached, so classes in secondary dex files can be
 * loaded.
 */
package main.org.cocos2dx.lua;

import android.app.Application;
import android.content.Context;
import android.support.multidex.MultiDex;

public class BaseApplication extends Application {
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }
}
