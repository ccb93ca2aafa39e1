/*
 * Checks push handling in two paths. Firebase data messages are sent through the service the
 * manifest registers, and each posted notification is inspected through its RemoteViews and
 * content intent. OneSignal open events go through OneSignalNotificationHandler, and the activity
 * it starts is read from the application's shadow. Icons come from the stub server started in
 * setUp, so each image check depends on that server answering.
 */
package animation.effect.movie.maker.Utill;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.TextView;

import animation.effect.movie.maker.Activity.SplashActivity;
import animation.effect.movie.maker.R;
import animation.effect.movie.maker.TestHost;

import com.onesignal.OSNotification;
import com.onesignal.OSNotificationOpenedResult;
import com.onesignal.OneSignal;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowNotificationManager;

import java.io.File;

/** Push: FCM data messages become notifications, and an opened OneSignal notification opens its link or the app. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PushTest {

    /**
     * An icon URL that the stub server answers with an image.
     */
    private static final String ICON = "http://api.example/moreapps/app1.png";
    private Context app;
    private NotificationManager manager;
    private ShadowNotificationManager nm;

    @Before
    public void setUp() {
        TestHost.startServer();
        app = TestHost.app();
        manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        nm = shadowOf(manager);
    }

    /** Hands the message to the service the manifest names for FCM's messaging event; returns what it posted. */
    private Notification deliver(String... pairs) {
        // Arguments alternate key and value, so an odd count would read past the end of the array.
        Bundle data = new Bundle();
        for (int i = 0; i < pairs.length; i += 2) {
            data.putString(pairs[i], pairs[i + 1]);
        }
        Intent intent = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName()).putExtras(data);
        // Also proves the manifest routes FCM's messaging action to this service.
        assertEquals(MyFirebaseInstanceIDService.class.getName(), app.getPackageManager().resolveService(intent, 0).serviceInfo.name);
        // Clearing first makes sure any notification read below comes from this message.
        manager.cancelAll();
        // The notifications are read right after startCommand returns, so any notification must be
        // posted during the call.
        Robolectric.buildService(MyFirebaseInstanceIDService.class, intent).create().startCommand(0, 1);
        // Returns null when the message posted nothing.
        if (nm.size() == 0) {
            return null;
        }
        Notification n = nm.getAllNotifications().get(0);
        assertNotNull(manager.getNotificationChannel(n.getChannelId()));
        assertEquals(R.drawable.ic_notification, n.getSmallIcon().getResId());
        // The content intent must be immutable.
        assertTrue((shadowOf(n.contentIntent).getFlags() & PendingIntent.FLAG_IMMUTABLE) != 0);
        return n;
    }

    private String text(RemoteViews views, int id) {
        // Applying the RemoteViews inflates real views, so the text set on them can be read.
        return ((TextView) views.apply(app, new FrameLayout(app)).findViewById(id)).getText().toString();
    }

    private boolean hasImage(RemoteViews views, int id) {
        return ((ImageView) views.apply(app, new FrameLayout(app)).findViewById(id)).getDrawable() != null;
    }

    /** Taps the notification and returns what it opened. */
    private Intent tap(Notification n) throws Exception {
        // Firing the PendingIntent records the activity start on the application's shadow, where
        // the next line reads it.
        n.contentIntent.send();
        return shadowOf(TestHost.app()).getNextStartedActivity();
    }

    @Test
    public void dataMessagesPostTheirNotifications() throws Exception {
        String url = "http://api.example/privacy.html";
        // A banner promotion puts the title and image in the views and opens its url when tapped.
        Notification n = deliver("type", "Banner App Promotion", "title", "Promo", "icon", ICON, "url", url);
        assertEquals("Promo", text(n.bigContentView, R.id.tv_title));
        assertTrue(hasImage(n.contentView, R.id.iv_image) && hasImage(n.bigContentView, R.id.iv_image));
        assertEquals(url, tap(n).getDataString());

        // Without a url, a tap opens SplashActivity.
        n = deliver("type", "Banner Notification", "title", "News", "icon", ICON);
        assertEquals("News", text(n.bigContentView, R.id.tv_title));
        assertTrue(hasImage(n.bigContentView, R.id.iv_image));
        assertEquals(SplashActivity.class.getName(), tap(n).getComponent().getClassName());

        n = deliver("type", "App Promotion", "title", "Try it", "text", "A new app", "icon", ICON, "url", url);
        assertEquals("Try it", text(n.contentView, R.id.tv_title2));
        assertEquals("A new app", text(n.contentView, R.id.tv_sub2));
        assertTrue(hasImage(n.contentView, R.id.imageView2));
        assertEquals(url, tap(n).getDataString());

        n = deliver("type", "text", "title", "Hello", "text", "Make a video today");
        assertEquals("Hello", text(n.contentView, R.id.tv_title2));
        assertEquals("Make a video today", text(n.contentView, R.id.tv_sub2));
        assertEquals(SplashActivity.class.getName(), tap(n).getComponent().getClassName());

        // An empty message or an unknown type posts nothing.
        assertNull(deliver());
        assertNull(deliver("type", "Survey", "title", "?"));
    }

    @Test
    public void iconIsCachedWhenAllowedAndAMissingIconStillPosts() {
        // The write permission is what lets the icon be stored in the notification folder.
        shadowOf(TestHost.app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File cached = new File(Glob.getNotificationPath(app), "notification.png");
        Notification n = deliver("type", "Banner Notification", "title", "News", "icon", ICON);
        assertTrue(cached.length() > 0 && hasImage(n.bigContentView, R.id.iv_image));

        // An icon URL that gives no image still posts the notification with its text.
        n = deliver("type", "App Promotion", "title", "Try it", "text", "t", "icon", "http://api.example/moreapps/none.png", "url", "http://x");
        assertEquals("Try it", text(n.contentView, R.id.tv_title2));
    }

    private Intent open(String url) {
        // Passes the URL to the handler set below as though the user had opened the notification.
        OneSignal.handleNotificationOpen(new OSNotificationOpenedResult(new OSNotification(url)));
        Intent opened = shadowOf(TestHost.app()).getNextStartedActivity();
        // The start comes from the application context, not an activity, so it needs
        // FLAG_ACTIVITY_NEW_TASK.
        assertTrue((opened.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        return opened;
    }

    @Test
    public void openedOneSignalNotificationOpensLinkOrApp() {
        String url = "http://api.example/privacy.html";
        OneSignal.setAppId("app-id");
        OneSignal.setNotificationOpenedHandler(new OneSignalNotificationHandler(app.getApplicationContext()));
        Intent opened = open(url);
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(url, opened.getDataString());
        // A notification with no URL opens SplashActivity.
        assertEquals(SplashActivity.class.getName(), open(null).getComponent().getClassName());

        // Without Chrome the link goes to another browser.
        ResolveInfo browser = new ResolveInfo();
        // Registers one browser that resolves the VIEW intent for this url.
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "org.browser";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(url)), browser);
        // From here the shadow application refuses to start an activity that nothing installed
        // resolves.
        shadowOf(TestHost.app()).checkActivities(true);
        opened = open(url);
        // No package is set, so the system may open the link with any browser that resolves it.
        assertNull(opened.getPackage());
        assertEquals(url, opened.getDataString());
    }
}
