package com.google.android.gms.ads;

import android.content.Context;

/** Stand-in for Google Mobile Ads' ad request, which no registry here serves; it carries nothing. */
public class AdRequest {

    /**
     * The answer is always false here; the real request checks whether this device is a registered
     * test device.
     */
    public boolean isTestDevice(Context context) {
        return false;
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
