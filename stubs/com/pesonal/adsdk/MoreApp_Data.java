package com.pesonal.adsdk;

/**
 * Stands in for the ad SDK's entry of its more-apps list: one app of the developer with its store
 * package name and logo URL.
 */
public class MoreApp_Data {
    private final String app_name;
    private final String app_packageName;
    private final String app_logo;
    private final String app_shortDecription;

    public MoreApp_Data(String app_name, String app_packageName, String app_logo, String app_shortDecription) {
        this.app_name = app_name;
        this.app_packageName = app_packageName;
        this.app_logo = app_logo;
        this.app_shortDecription = app_shortDecription;
    }

    public String getApp_name() {
        return app_name;
    }

    public String getApp_packageName() {
        return app_packageName;
    }

    public String getApp_logo() {
        return app_logo;
    }

    public String getApp_shortDecription() {
        return app_shortDecription;
    }
}
