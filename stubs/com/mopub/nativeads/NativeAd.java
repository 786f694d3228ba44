// Stand-in for the MoPub ad SDK (not served): the stand-in never loads an ad, so no NativeAd is ever made.
package com.mopub.nativeads;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * MoPub's NativeAd is a class, not an interface.
 */
public interface NativeAd {
    View createAdView(Context context, ViewGroup parent);

    void prepare(View view);

    void renderAdView(View view);
}
