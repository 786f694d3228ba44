/*
 * Application subclass that keeps itself in a static field and creates the one AppPreferences the
 * app shares; getInstance gives null until onCreate has run.
 */
package com.example.videodownloader.tik.utils;

import android.app.Application;

public class BaseApp extends Application {

    private static BaseApp instance;
    private AppPreferences preferences;

    public static BaseApp getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        preferences = new AppPreferences(this);
    }

    public AppPreferences getPreferences() {
        return preferences;
    }
}
