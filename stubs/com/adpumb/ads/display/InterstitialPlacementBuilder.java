/*
 * Builds a placement from a name and frequency cap; showLoaderTillAdIsReady stores nothing.
 */
package com.adpumb.ads.display;

/** Stand-in for the AdPumb SDK's placement builder (see DisplayManager). */
public class InterstitialPlacementBuilder {
    private String name;
    private int frequencyCapInSeconds;

    public InterstitialPlacementBuilder name(String name) {
        this.name = name;
        return this;
    }

    public InterstitialPlacementBuilder showLoaderTillAdIsReady(boolean showLoader) {
        return this;
    }

    public InterstitialPlacementBuilder frequencyCapInSeconds(int seconds) {
        frequencyCapInSeconds = seconds;
        return this;
    }

    public InterstitialPlacement build() {
        return new InterstitialPlacement(name, frequencyCapInSeconds);
    }
}
