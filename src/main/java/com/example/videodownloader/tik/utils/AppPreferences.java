/*
 * Wraps the app's private app_preferences file: the last downloaded link, the link in hand, and
 * whether ads are on.
 */
package com.example.videodownloader.tik.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class AppPreferences {

    private static final String LAST_LINK = "last_link";
    private static final String LINK = "link";
    private static final String AD_ENABLED = "ad_enabled";
    private final SharedPreferences preferences;

    public AppPreferences(Context context) {
        // Every instance opens the same file, so all of them see the same values; apply writes to
        // disk in the background.
        preferences = context.getSharedPreferences("app_preferences", Context.MODE_PRIVATE);
    }

    // the link last downloaded, "" when none
    public String getLastLink() {
        return preferences.getString(LAST_LINK, "");
    }

    // keeps a downloaded link as the last link and as the link in hand
    public void saveLink(String link) {
        preferences.edit().putString(LAST_LINK, link).putString(LINK, link).apply();
    }

    // forgets the link in hand; the last link stays
    public void clearLink() {
        preferences.edit().remove(LINK).apply();
    }

    public boolean isAdEnabled() {
        // With no stored value, ads count as enabled.
        return preferences.getBoolean(AD_ENABLED, true);
    }
}
