// Stands in for OneSignal's OSNotification (com.onesignal:OneSignal): the received notification.
package com.onesignal;

public class OSNotification {

    private final String launchURL;

    public OSNotification(String launchURL) {
        this.launchURL = launchURL;
    }

    /**
     * The URL to open when the notification is tapped, or null when it has none.
     */
    public String getLaunchURL() {
        return launchURL;
    }
}
