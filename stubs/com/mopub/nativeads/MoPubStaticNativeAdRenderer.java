// Stand-in for the MoPub ad SDK (not served): only the members that the app calls.
package com.mopub.nativeads;

public class MoPubStaticNativeAdRenderer {
    /**
     * The view binder is ignored.
     */
    public MoPubStaticNativeAdRenderer(ViewBinder viewBinder) {
    }
}
