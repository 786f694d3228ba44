// Stand-in for the MoPub ad SDK (not served): only the members that the app calls.
package com.mopub.mobileads;

public enum MoPubErrorCode {
    /**
     * MoPub's own enum holds many more codes.
     */
    NO_FILL(1);

    private final int intCode;

    MoPubErrorCode(int intCode) {
        this.intCode = intCode;
    }

    public int getIntCode() {
        return intCode;
    }
}
