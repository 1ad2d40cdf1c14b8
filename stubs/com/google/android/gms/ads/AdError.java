package com.google.android.gms.ads;

/** Stand-in for Google Mobile Ads' error (see interstitial.InterstitialAd). */
public class AdError {
    private final String message;

    /**
     * Only a message is carried; the real AdError also has a code and a domain.
     */
    public AdError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
