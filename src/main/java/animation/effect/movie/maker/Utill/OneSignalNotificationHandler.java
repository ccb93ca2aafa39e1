/*
 * Handles taps on OneSignal push notifications. notificationOpened opens the notification's launch
 * URL in a Chrome Custom Tab tinted with the app's main theme color, or starts SplashActivity when
 * there is no URL. openLink builds the tab intent and hands it to openCustomTab. If launching in
 * Chrome throws, openCustomTab falls back to a plain ACTION_VIEW intent for the same URI.
 */
package animation.effect.movie.maker.Utill;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.content.ContextCompat;

import animation.effect.movie.maker.Activity.SplashActivity;
import animation.effect.movie.maker.R;

import com.onesignal.OSNotificationOpenedResult;
import com.onesignal.OneSignal;

public class OneSignalNotificationHandler implements OneSignal.OSNotificationOpenedHandler {

    String TAG = OneSignalNotificationHandler.class.getSimpleName();

    /**
     * This context is used to start every activity; the new-task flags below let it be a
     * non-activity context.
     */
    Context context;


    public OneSignalNotificationHandler(Context context) {
        this.context = context;
    }

    @Override
    public void notificationOpened(OSNotificationOpenedResult result) {
        String openUrl = result.getNotification().getLaunchURL();
        // Only a non-empty launch URL opens a tab; a null or empty URL sends the user into the app
        // instead.
        if (openUrl != null && !openUrl.equalsIgnoreCase("")) {
            openLink(context, openUrl);
        } else {
            if (context != null) {
                Intent appIntent = new Intent(context, SplashActivity.class);
                // REORDER_TO_FRONT brings an existing SplashActivity in the task forward instead
                // of stacking a new instance.
                appIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                context.startActivity(appIntent);
            }
        }
    }

    public static void openLink(Context context, String url) {
        final CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
        int mainColor = ContextCompat.getColor(context, R.color.main_theme_color);
        builder.setToolbarColor(mainColor);
        final CustomTabsIntent customTabsIntent = builder.build();
        openCustomTab(context, customTabsIntent, Uri.parse(url));
    }

    public static void openCustomTab(Context context, CustomTabsIntent customTabsIntent, Uri uri) {
        try {
            // Pinning the package to Chrome makes launchUrl throw when Chrome cannot handle the
            // intent, which moves control to the catch below.
            customTabsIntent.intent.setPackage("com.android.chrome");
            // The context here is the application's, so the link opens in a task of its own.
            customTabsIntent.intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            customTabsIntent.launchUrl(context, uri);
        } catch (Exception e) {
            e.printStackTrace();
            // The fallback lets any app that handles the URI open it.
            context.startActivity(new Intent(Intent.ACTION_VIEW, uri).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }
}
