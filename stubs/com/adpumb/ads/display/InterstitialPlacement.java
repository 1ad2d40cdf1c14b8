package com.adpumb.ads.display;

/** Stand-in for the AdPumb SDK's interstitial placement (see DisplayManager). */
public class InterstitialPlacement {
    final String name;
    final int frequencyCapInSeconds;

    InterstitialPlacement(String name, int frequencyCapInSeconds) {
        this.name = name;
        this.frequencyCapInSeconds = frequencyCapInSeconds;
    }
}
