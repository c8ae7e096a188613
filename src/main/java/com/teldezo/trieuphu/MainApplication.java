/*
 * Application class that installs MultiDex when its base context is attached and exposes itself
 * through appContext, which stays null until onCreate runs.
 */
package com.teldezo.trieuphu;

import android.content.Context;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;

public class MainApplication extends MultiDexApplication {

    private static final String TAG = MainApplication.class.getSimpleName();
    public static Context appContext;


    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = this;
    }
}
