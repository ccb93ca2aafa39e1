package com.pesonal.adsdk;

/**
 * Stands in for the ad SDK's app-open manager. Only its flag is shared with the app: it is true
 * while a full-screen app-open ad is on screen, so that no second one is shown over it.
 */
public class AppOpenManager {
    public static boolean isShowingAd = false;
}
