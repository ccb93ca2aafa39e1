/*
 * Turns Firebase Cloud Messaging data messages into custom-layout system notifications.
 * onMessageReceived hands any message with data entries to sendNotification, which picks one of
 * four builders by the case-insensitive "type" value. For the three image kinds, it first
 * downloads the "icon" URL and tries to cache it as notification.png through saveImageToExternal.
 * The isGranted field tells the builder whether to read that file back or download the icon again.
 * Each builder fills RemoteViews from the "title", "text" and "url" entries, vibrates, and posts
 * under a random id. On Android O and later it also creates a channel named after the app name
 * string.
 */
package animation.effect.movie.maker.Utill;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Vibrator;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import animation.effect.movie.maker.Activity.SplashActivity;
import animation.effect.movie.maker.R;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Random;

public class MyFirebaseInstanceIDService extends FirebaseMessagingService {

    /**
     * Set by saveImageToExternal on every image message and read by the builders. True means the
     * cached notification.png is used; false means the icon is downloaded again. Each message
     * starts with false, so a message whose icon was not saved never shows an earlier one.
     */
    private boolean isGranted = false;

    /**
     * Fetches src and decodes the response body into a bitmap. Returns null when the URL is
     * malformed or the connection fails, since both throw an IOException. Also returns null when
     * the bytes are not an image, because decodeStream gives null for undecodable data. The
     * builders call this only when no cached copy was written for the current message.
     */
    public static Bitmap getBitmapFromURL(String src) {
        try {
            URL url = new URL(src);
            HttpURLConnection connection = (HttpURLConnection) url
                    .openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            Bitmap myBitmap = BitmapFactory.decodeStream(input);
            input.close();
            connection.disconnect();
            return myBitmap;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public void onMessageReceived(final RemoteMessage remoteMessage) {

        super.onMessageReceived(remoteMessage);

        // Only data entries drive the display, so a message with an empty data map shows nothing
        // from this service.
        if (remoteMessage.getData().size() > 0) {
            sendNotification(remoteMessage);
        }

    }

    private boolean checkWriteExternalPermission() {
        String permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        // Outside an IPC call, checkCallingOrSelfPermission checks this app's own grant.
        int res = getApplicationContext().checkCallingOrSelfPermission(permission);
        return (res == PackageManager.PERMISSION_GRANTED);
    }

    private void sendNotification(RemoteMessage remoteMessage) {
        // The type value chooses the layout and is matched ignoring case. A type equal to none of
        // the four strings posts nothing, but is still logged below.
        String notificationType = remoteMessage.getData().get("type");
        isGranted = false;

        if (notificationType.equalsIgnoreCase("Banner App Promotion")) {

            String url = "";
            try {
                url = remoteMessage.getData().get("icon");

                // If the download or decode throws, saveImageToExternal is skipped and isGranted
                // stays false, so the builder downloads the icon again. A null bitmap from
                // decodeStream fails inside saveImageToExternal and comes back here as an
                // IOException. Either way the notification is still built.
                InputStream input = new URL(url).openConnection().getInputStream();
                Bitmap saveImage = BitmapFactory.decodeStream(input);
                input.close();
                saveImageToExternal(saveImage);
            } catch (IOException e) {
                System.out.println(e);
            }

            bannerappPramotionnotification(remoteMessage);

        } else if (notificationType.equalsIgnoreCase("Banner Notification")) {

            String url = "";
            try {
                url = remoteMessage.getData().get("icon");
                InputStream input = new URL(url).openConnection().getInputStream();
                Bitmap saveImage = BitmapFactory.decodeStream(input);
                input.close();
                saveImageToExternal(saveImage);
            } catch (IOException e) {
                System.out.println(e);
            }

            bannernotification(remoteMessage);
        } else if (notificationType.equalsIgnoreCase("App Promotion")) {

            String url = "";
            try {
                url = remoteMessage.getData().get("icon");
                InputStream input = new URL(url).openConnection().getInputStream();
                Bitmap saveImage = BitmapFactory.decodeStream(input);
                input.close();
                saveImageToExternal(saveImage);
            } catch (IOException e) {
                System.out.println(e);
            }

            appnotification(remoteMessage);
        } else if (notificationType.equalsIgnoreCase("Text")) {

            textnotification(remoteMessage);
        }

        // Logs type and icon after the notification has been posted; an absent icon entry prints
        // as null through string concatenation.
        try {
            Log.d("NotificationType", "  " + remoteMessage.getData().get("type"));
            Log.d("NotificationType", "  " + remoteMessage.getData().get("icon"));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Caches the decoded icon as notification.png in the folder given by Glob.getNotificationPath,
     * replacing any copy from an earlier message. isGranted turns true as soon as permission is
     * confirmed, before the write happens, and the builders then decode this file instead of
     * downloading the icon again.
     */
    public void saveImageToExternal(Bitmap bitmap) throws IOException {

        if (checkWriteExternalPermission()) {
            isGranted = true;
            File folder = new File(Glob.getNotificationPath(getApplicationContext()));
            // mkdirs creates any missing parent folders and does nothing when the folder already
            // exists.
            folder.mkdirs();
            File file = new File(folder, "notification.png");
            // Opening the stream sits outside the inner try, so a FileNotFoundException here goes
            // straight back to sendNotification.
            FileOutputStream output = new FileOutputStream(file);

            try {
                // PNG is lossless, so the quality value 100 has no effect. Any exception from
                // compress, flush or close closes the stream, and the caller only sees a plain
                // IOException.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, output);
                output.flush();
                output.close();

                // The media scan runs asynchronously and only logs its result; the builders read
                // the file directly and do not wait for it.
                MediaScannerConnection.scanFile(getApplicationContext(),
                        new String[]{file.getAbsolutePath()}, null,
                        new MediaScannerConnection.OnScanCompletedListener() {
                            public void onScanCompleted(String path, Uri uri) {
                                Log.i("ExternalStorage", "Scanned " + path + ":");
                                Log.i("ExternalStorage", "-> uri=" + uri);
                            }
                        });

            } catch (Exception e) {
                output.close();
                throw new IOException();
            }
        } else {
            isGranted = false;
        }
    }

    /**
     * Decodes the file at path as ARGB_8888, using four bytes per pixel, so a 512 by 256 icon
     * takes 512 KB. A missing or undecodable file prints a stack trace and yields null, which the
     * builders pass to the views unchanged.
     */
    public Bitmap getBitmap(String path) {
        Bitmap bitmap = null;
        try {
            File f = new File(path);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            FileInputStream input = new FileInputStream(f);
            bitmap = BitmapFactory.decodeStream(input, null, options);
            input.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Image banner whose tap opens the message url in whatever app handles it. The collapsed view
     * shows only the image, and the expanded view adds the title. Both version branches build the
     * same views; they differ in the channel, the accent color and FLAG_IMMUTABLE.
     */
    private void bannerappPramotionnotification(RemoteMessage remoteMessage) {
        // Notification channels exist from Android O on, so only this branch creates one; the else
        // branch posts directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            Bitmap bitmap;

            // isGranted means notification.png was written for this message, so the icon is
            // decoded from disk. Otherwise the icon is fetched a second time, and a failed fetch
            // leaves bitmap null.
            if (isGranted) {
                File folder = new File(Glob.getNotificationPath(getApplicationContext()));
                File file = new File(folder, "notification.png");
                bitmap = getBitmap(file.getAbsolutePath());
            } else {
                String url = remoteMessage.getData().get("icon");
                bitmap = getBitmapFromURL(url);
            }

            // The channel id is the app name string, and the same value is passed to the Builder
            // below. If the two ever differed, the notification would target a channel that was
            // never created.
            final String NOTIFICATION_CHANNEL_ID = getString(R.string.app_name);
            final NotificationCompat.Builder notificationBuilder;

            RemoteViews views = new RemoteViews(getPackageName(), R.layout.notification_large);
            views.setViewVisibility(R.id.tv_title, View.GONE);
            views.setImageViewBitmap(R.id.iv_image, bitmap);

            RemoteViews expandedView = new RemoteViews(getPackageName(), R.layout.notification_large);
            expandedView.setImageViewBitmap(R.id.iv_image, bitmap);
            expandedView.setTextViewText(R.id.tv_title, remoteMessage.getData().get("title"));

            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(remoteMessage.getData().get("url")));

            // A random request code gives each promotion its own PendingIntent. With a shared
            // code, FLAG_UPDATE_CURRENT would rewrite the url of earlier notifications to the
            // latest one.
            PendingIntent piOpenForm = PendingIntent.getActivity(getApplicationContext(), new Random().nextInt(), intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            notificationBuilder = new NotificationCompat.Builder(getApplicationContext(), getString(R.string.app_name));
            // DecoratedCustomViewStyle wraps the custom views in the system header with app icon
            // and time. setContent supplies the collapsed view and setCustomBigContentView the
            // expanded one.
            Notification notification = notificationBuilder.setSmallIcon(R.drawable.ic_notification)
                    .setStyle(new NotificationCompat.DecoratedCustomViewStyle()).setCustomBigContentView(expandedView).setContent(views)
                    .setContentIntent(piOpenForm).setAutoCancel(true).setColor(ContextCompat.getColor(getApplicationContext(), R.color.black)).build();

            try {
                Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                // Vibrates for 700 ms. Any exception here, such as a SecurityException when the
                // VIBRATE permission is not held, is printed and ignored, so the post below still
                // happens.
                v.vibrate(700);
            } catch (Exception e) {
                e.printStackTrace();
            }

            NotificationManager notificationManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, "Channel human readable title", NotificationManager.IMPORTANCE_DEFAULT);
            // Creating a channel with an id that already exists does not make a second channel, so
            // calling this on every message is allowed.
            notificationManager.createNotificationChannel(notificationChannel);
            // A random id makes each message add a new notification instead of replacing an
            // earlier one. Only two equal ids out of 2^32 possible values would make the later one
            // replace the earlier.
            notificationManager.notify(new Random().nextInt(), notification);

        } else {

            // Before O there is no channel, and the Builder's channel id is ignored. The same
            // views and url intent are built here, without the accent color or FLAG_IMMUTABLE.
            final NotificationCompat.Builder notificationBuilder;

            Bitmap bitmap;

            if (isGranted) {
                File folder = new File(Glob.getNotificationPath(getApplicationContext()));
                File file = new File(folder, "notification.png");
                bitmap = getBitmap(file.getAbsolutePath());
            } else {
                String url = remoteMessage.getData().get("icon");
                bitmap = getBitmapFromURL(url);
            }

            RemoteViews views = new RemoteViews(getPackageName(), R.layout.notification_large);
            views.setViewVisibility(R.id.tv_title, View.GONE);
            views.setImageViewBitmap(R.id.iv_image, bitmap);

            RemoteViews expandedView = new RemoteViews(getPackageName(), R.layout.notification_large);
            expandedView.setImageViewBitmap(R.id.iv_image, bitmap);
            expandedView.setTextViewText(R.id.tv_title, remoteMessage.getData().get("title"));

            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(remoteMessage.getData().get("url")));

            // The random request code still keeps each url separate under FLAG_UPDATE_CURRENT.
            PendingIntent piOpenForm = PendingIntent.getActivity(getApplicationContext(), new Random().nextInt(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
            notificationBuilder = new NotificationCompat.Builder(getApplicationContext(), getString(R.string.app_name));
            Notification notification = notificationBuilder.setSmallIcon(R.drawable.ic_notification)
                    .setStyle(new NotificationCompat.DecoratedCustomViewStyle()).setCustomBigContentView(expandedView).setContent(views)
                    .setContentIntent(piOpenForm).setAutoCancel(true).build();

            try {
                Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                v.vibrate(700);
            } catch (Exception e) {
                e.printStackTrace();
            }

            NotificationManager notificationManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.notify(new Random().nextInt(), notification);
        }
    }

    /**
     * Image banner like the promotion above, but a tap starts SplashActivity instead of opening a
     * url.
     */
    private void bannernotification(RemoteMessage remoteMessage) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            Bitmap bitmap;

            if (isGranted) {
                File folder = new File(Glob.getNotificationPath(getApplicationContext()));
                File file = new File(folder, "notification.png");
                bitmap = getBitmap(file.getAbsolutePath());
            } else {
                String url = remoteMessage.getData().get("icon");
                bitmap = getBitmapFromURL(url);
            }


            final String NOTIFICATION_CHANNEL_ID = getString(R.string.app_name);
            final NotificationCompat.Builder notificationBuilder;

            RemoteViews views = new RemoteViews(getPackageName(), R.layout.notification_large);
            views.setViewVisibility(R.id.tv_title, View.GONE);
            views.setImageViewBitmap(R.id.iv_image, bitmap);

            RemoteViews expandedView = new RemoteViews(getPackageName(), R.layout.notification_large);
            expandedView.setImageViewBitmap(R.id.iv_image, bitmap);
            expandedView.setTextViewText(R.id.tv_title, remoteMessage.getData().get("title"));

            Intent intent = new Intent(getApplicationContext(), SplashActivity.class);
            // Request code 0 and no update flag mean every banner and text notification shares
            // one PendingIntent for SplashActivity. This works because the intent is identical
            // each time.
            PendingIntent piOpenForm = PendingIntent.getActivity(getApplicationContext(), 0, intent, PendingIntent.FLAG_IMMUTABLE);
            notificationBuilder = new NotificationCompat.Builder(getApplicationContext(), getString(R.string.app_name));
            Notification notification = notificationBuilder.setSmallIcon(R.drawable.ic_notification)
                    .setStyle(new NotificationCompat.DecoratedCustomViewStyle()).setCustomBigContentView(expandedView).setContent(views)
                    .setContentIntent(piOpenForm).setAutoCancel(true).setColor(ContextCompat.getColor(getApplicationContext(), R.color.black)).build();


            try {
                Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                v.vibrate(700);
            } catch (Exception e) {
                e.printStackTrace();
            }

            NotificationManager notificationManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, "Channel human readable title", NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(notificationChannel);
            notificationManager.notify(new Random().nextInt(), notification);

        } else {

            final NotificationCompat.Builder notificationBuilder;

            Bitmap bitmap;

            if (isGranted) {
                File folder = new File(Glob.getNotificationPath(getApplicationContext()));
                File file = new File(folder, "notification.png");
                bitmap = getBitmap(file.getAbsolutePath());
            } else {
                String url = remoteMessage.getData().get("icon");
                bitmap = getBitmapFromURL(url);
            }

            RemoteViews views = new RemoteViews(getPackageName(), R.layout.notification_large);
            views.setViewVisibility(R.id.tv_title, View.GONE);
            views.setImageViewBitmap(R.id.iv_image, bitmap);

            RemoteViews expandedView = new RemoteViews(getPackageName(), R.layout.notification_large);
            expandedView.setImageViewBitmap(R.id.iv_image, bitmap);
            expandedView.setTextViewText(R.id.tv_title, remoteMessage.getData().get("title"));

            Intent intent = new Intent(getApplicationContext(), SplashActivity.class);
            // Pre-O counterpart of the shared SplashActivity intent: request code 0 and no flags.
            PendingIntent piOpenForm = PendingIntent.getActivity(getApplicationContext(), 0, intent, 0);
            notificationBuilder = new NotificationCompat.Builder(getApplicationContext(), getString(R.string.app_name));
            Notification notification = notificationBuilder.setSmallIcon(R.drawable.ic_notification)
                    .setStyle(new NotificationCompat.DecoratedCustomViewStyle()).setCustomBigContentView(expandedView).setContent(views)
                    .setContentIntent(piOpenForm).setAutoCancel(true).build();

            try {
                Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                v.vibrate(700);
            } catch (Exception e) {
                e.printStackTrace();
            }

            NotificationManager notificationManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.notify(new Random().nextInt(), notification);
        }
    }

    /**
     * Small-layout promotion with image, title and text in both the collapsed and expanded views.
     * A tap opens the message url under a random request code, as in the banner promotion.
     */
    private void appnotification(RemoteMessage remoteMessage) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            Bitmap bitmap;

            if (isGranted) {
                File folder = new File(Glob.getNotificationPath(getApplicationContext()));
                File file = new File(folder, "notification.png");
                bitmap = getBitmap(file.getAbsolutePath());
            } else {
                String url = remoteMessage.getData().get("icon");
                bitmap = getBitmapFromURL(url);
            }


            final String NOTIFICATION_CHANNEL_ID = getString(R.string.app_name);
            final NotificationCompat.Builder notificationBuilder;

            RemoteViews views = new RemoteViews(getPackageName(), R.layout.notification_small);
            views.setTextViewText(R.id.tv_title2, remoteMessage.getData().get("title"));
            views.setTextViewText(R.id.tv_sub2, remoteMessage.getData().get("text"));
            views.setImageViewBitmap(R.id.imageView2, bitmap);

            RemoteViews expandedView = new RemoteViews(getPackageName(), R.layout.notification_small);
            expandedView.setImageViewBitmap(R.id.imageView2, bitmap);
            expandedView.setTextViewText(R.id.tv_title2, remoteMessage.getData().get("title"));
            expandedView.setTextViewText(R.id.tv_sub2, remoteMessage.getData().get("text"));

            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(remoteMessage.getData().get("url")));

            PendingIntent piOpenForm = PendingIntent.getActivity(getApplicationContext(), new Random().nextInt(), intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            notificationBuilder = new NotificationCompat.Builder(getApplicationContext(), getString(R.string.app_name));
            Notification notification = notificationBuilder.setSmallIcon(R.drawable.ic_notification)
                    .setStyle(new NotificationCompat.DecoratedCustomViewStyle()).setContent(views).setCustomBigContentView(expandedView).setContentIntent(piOpenForm)
                    .setAutoCancel(true).setColor(ContextCompat.getColor(getApplicationContext(), R.color.black)).build();

            try {
                Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                v.vibrate(700);
            } catch (Exception e) {
                e.printStackTrace();
            }

            NotificationManager notificationManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, "Channel human readable title", NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(notificationChannel);
            notificationManager.notify(new Random().nextInt(), notification);

        } else {

            final NotificationCompat.Builder notificationBuilder;

            Bitmap bitmap;

            if (isGranted) {
                File folder = new File(Glob.getNotificationPath(getApplicationContext()));
                File file = new File(folder, "notification.png");
                bitmap = getBitmap(file.getAbsolutePath());
            } else {
                String url = remoteMessage.getData().get("icon");
                bitmap = getBitmapFromURL(url);
            }

            RemoteViews views = new RemoteViews(getPackageName(), R.layout.notification_small);
            views.setTextViewText(R.id.tv_title2, remoteMessage.getData().get("title"));
            views.setTextViewText(R.id.tv_sub2, remoteMessage.getData().get("text"));
            views.setImageViewBitmap(R.id.imageView2, bitmap);

            // Before O, the expanded view uses the notification_logo layout and sets the same
            // three view ids on it. That layout therefore has to contain imageView2, tv_title2 and
            // tv_sub2.
            RemoteViews expandedView = new RemoteViews(getPackageName(), R.layout.notification_logo);
            expandedView.setImageViewBitmap(R.id.imageView2, bitmap);
            expandedView.setTextViewText(R.id.tv_title2, remoteMessage.getData().get("title"));
            expandedView.setTextViewText(R.id.tv_sub2, remoteMessage.getData().get("text"));

            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(remoteMessage.getData().get("url")));

            PendingIntent piOpenForm = PendingIntent.getActivity(getApplicationContext(), new Random().nextInt(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
            notificationBuilder = new NotificationCompat.Builder(getApplicationContext(), getString(R.string.app_name));
            Notification notification = notificationBuilder.setSmallIcon(R.drawable.ic_notification).setStyle(new NotificationCompat.DecoratedCustomViewStyle()).setContent(views).setCustomBigContentView(expandedView).setContentIntent(piOpenForm)
                    .setAutoCancel(true).build();

            try {
                Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                v.vibrate(700);
            } catch (Exception e) {
                e.printStackTrace();
            }

            NotificationManager notificationManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.notify(new Random().nextInt(), notification);
        }

    }

    /**
     * Text-only notification: the small layout with its image hidden, and no expanded view. A tap
     * starts SplashActivity through the shared request code 0.
     */
    private void textnotification(RemoteMessage remoteMessage) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            final NotificationCompat.Builder notificationBuilder;

            Intent intent = new Intent(getApplicationContext(), SplashActivity.class);
            PendingIntent piOpenForm = PendingIntent.getActivity(getApplicationContext(), 0, intent, PendingIntent.FLAG_IMMUTABLE);

            final String NOTIFICATION_CHANNEL_ID = getString(R.string.app_name);

            RemoteViews views = new RemoteViews(getPackageName(), R.layout.notification_small);
            views.setTextViewText(R.id.tv_title2, remoteMessage.getData().get("title"));
            views.setTextViewText(R.id.tv_sub2, remoteMessage.getData().get("text"));
            // Hiding imageView2 lets the image layout also serve messages that carry no icon.
            views.setViewVisibility(R.id.imageView2, View.GONE);

            notificationBuilder = new NotificationCompat.Builder(getApplicationContext(), getString(R.string.app_name));
            Notification notification = notificationBuilder.setSmallIcon(R.drawable.ic_notification).setStyle(new NotificationCompat.DecoratedCustomViewStyle()).setContent(views).setContentIntent(piOpenForm)
                    .setAutoCancel(true).setColor(ContextCompat.getColor(getApplicationContext(), R.color.black)).build();


            try {
                Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                v.vibrate(700);
            } catch (Exception e) {
                e.printStackTrace();
            }

            NotificationManager notificationManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            // All four builders share this channel id. Android only lowers an existing channel's
            // importance, never raises it. So once a Text message has created or updated the
            // channel at LOW, later image posts on O and above also show at LOW, unless the user
            // has changed the channel settings.
            NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, "Channel human readable title", NotificationManager.IMPORTANCE_LOW);
            notificationManager.createNotificationChannel(notificationChannel);
            notificationManager.notify(new Random().nextInt(), notification);

        } else {

            final NotificationCompat.Builder notificationBuilder;

            Intent intent = new Intent(getApplicationContext(), SplashActivity.class);
            // Pre-O path with flags 0 and no channel; the id string below has no effect on
            // posting.
            PendingIntent piOpenForm = PendingIntent.getActivity(getApplicationContext(), 0, intent, 0);

            String NOTIFICATION_CHANNEL_ID = getString(R.string.app_name);

            RemoteViews views = new RemoteViews(getPackageName(), R.layout.notification_small);
            views.setTextViewText(R.id.tv_title2, remoteMessage.getData().get("title"));
            views.setTextViewText(R.id.tv_sub2, remoteMessage.getData().get("text"));
            views.setViewVisibility(R.id.imageView2, View.GONE);

            notificationBuilder = new NotificationCompat.Builder(getApplicationContext(), getString(R.string.app_name));
            Notification notification = notificationBuilder.setSmallIcon(R.drawable.ic_notification).setStyle(new NotificationCompat.DecoratedCustomViewStyle()).setContent(views).setContentIntent(piOpenForm)
                    .setAutoCancel(true).build();

            try {
                Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                v.vibrate(700);
            } catch (Exception e) {
                e.printStackTrace();
            }

            NotificationManager notificationManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.notify(new Random().nextInt(), notification);
        }
    }
}
