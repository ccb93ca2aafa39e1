package com.pesonal.adsdk;

/**
 * Stands in for the ad SDK's splash screen, of which the app reads only the switch for all ads.
 * AppManage.loadSettings sets it from the SDK's server: 1 turns ads on, 0 turns them off.
 */
public class ADS_SplashActivity {
    public static int appShowaAd = 0;
}
