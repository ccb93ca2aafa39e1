/*
 * Stands in for the device parts that the tests need and Robolectric does not supply, all as
 * static helpers shared across test classes. It reaches the running MyApplication, starts the stub
 * server, and grants storage permissions. It reports Wi-Fi or mobile data, runs the main looper
 * until a condition holds, and follows activity starts. It also provides a media-store provider
 * built from files listed in static fields. Those static lists are shared by every provider
 * instance, so install clears them before each use.
 */
package animation.effect.movie.maker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;

import androidx.lifecycle.ProcessLifecycleOwnerInitializer;


import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import server.StubServer;

/** What Android gives an app and Robolectric lacks: the host's part, shared by the tests. */
public final class TestHost {

    /**
     * Only static helpers; no instances.
     */
    private TestHost() {
    }

    public static MyApplication app() {
        // The cast holds because the manifest's application class is the one Robolectric builds
        // for each test.
        return (MyApplication) RuntimeEnvironment.getApplication();
    }

    public static void startServer() {
        StubServer.start();
    }

    /** Installs the lifecycle-process initializer of the manifest, which Robolectric leaves out. */
    public static void installLifecycle() {
        // The authority must match the one the manifest gives the initializer, so that lookups
        // under that authority find it.
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class, "animation.effect.movie.maker.lifecycle-process");
    }

    public static void grantStorage() {
        shadowOf(app()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_AUDIO,
                Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Both settings report a connected network, which differs only in type, Wi-Fi or mobile; code
     * that asks only whether any network is connected sees one either way.
     */
    public static void wifi(boolean on) {
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                on ? ConnectivityManager.TYPE_WIFI : ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(cm).setActiveNetworkInfo(info);
    }

    /** Runs the main looper until the condition holds, as the device would while work finishes elsewhere. */
    public static void idleUntil(BooleanSupplier done) {
        // Fails after 180000 ms, three minutes, so a condition that is never met does not hang the
        // run.
        long end = System.currentTimeMillis() + 180000;
        while (true) {
            // Idling first runs every task due on the main looper, so even a condition that is
            // already true costs one idle pass.
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            try {
                // The 20 ms pause gives background threads time to post their results before the
                // next pass.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Whether the activity that the given one asked for last is of this class. */
    public static boolean started(Activity from, Class<?> cls) {
        // peek leaves the intent queued, unlike follow, which takes it.
        Intent intent = shadowOf(from).peekNextStartedActivity();
        return intent != null && intent.getComponent() != null && intent.getComponent().getClassName().equals(cls.getName());
    }

    /** Starts the activity that the given one asked for, as the system would. */
    public static <T extends Activity> T follow(Activity from, Class<T> cls) {
        // getNextStartedActivity removes the intent, so each start request can be followed only
        // once.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started from " + from.getClass().getSimpleName(), intent);
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        // The activity is built from the recorded intent itself, so its extras reach the new
        // activity.
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Draws the activity's window into a PNG under target/, so that a person can look at it. */
    public static File screenshot(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        // A view that has not been laid out has zero size, and createBitmap rejects a zero
        // dimension, so each side is at least 1.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory.
        File out = new File("target", name + ".png");
        try (FileOutputStream os = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        return out;
    }

    public static File writeFile(File file, byte[] data) throws Exception {
        // Creates missing parent folders first; the file is returned so calls can be chained.
        file.getParentFile().mkdirs();
        try (FileOutputStream os = new FileOutputStream(file)) {
            os.write(data);
        }
        return file;
    }

    /** The media store over the test's own files: images, audio (with its duration in ms) and videos. */
    public static class MediaProvider extends ContentProvider {
        /**
         * Audio rows are {File, Long duration in ms}; images and videos get a duration of 0 in
         * rows.
         */
        public static final List<File> images = new ArrayList<>();
        public static final List<Object[]> audio = new ArrayList<>();
        public static final List<File> videos = new ArrayList<>();

        public static void install() {
            // Clearing before registering keeps files listed by an earlier test out of this one.
            images.clear();
            audio.clear();
            videos.clear();
            ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY));
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        private List<Object[]> rows(Uri uri) {
            List<Object[]> rows = new ArrayList<>();
            // The second path segment of a media URI names its kind, such as images or audio; any
            // kind other than audio or images reads the video list.
            String kind = uri.getPathSegments().get(1);
            if (kind.equals("audio")) {
                rows.addAll(audio);
            } else {
                for (File f : kind.equals("images") ? images : videos) {
                    rows.add(new Object[]{f, 0L});
                }
            }
            return rows;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Without a projection every column listed here is returned; the selection string
            // itself is never read.
            String[] columns = projection != null ? projection : new String[]{"_id", "_data", "_display_name", "title",
                    "bucket_display_name", "bucket_id", "date_added", "date_taken", "date_modified", "duration", "_size", "mime_type", "artist"};
            MatrixCursor cursor = new MatrixCursor(columns);
            List<Object[]> rows = rows(uri);
            for (int i = 0; i < rows.size(); i++) {
                File f = (File) rows.get(i)[0];
                // With selection arguments, only the row whose path equals the first argument is
                // returned.
                if (args != null && args.length > 0 && !f.getPath().equals(args[0])) {
                    continue;
                }
                Object[] values = new Object[columns.length];
                for (int c = 0; c < columns.length; c++) {
                    // _id comes from the position in the whole list, not in the filtered result,
                    // so an item keeps the same id under any filter.
                    values[c] = value(columns[c], i, f, (Long) rows.get(i)[1]);
                }
                cursor.addRow(values);
            }
            return cursor;
        }

        private static Object value(String column, int index, File f, long duration) {
            switch (column) {
                case "_id":
                    return index + 1;
                case "_data":
                    return f.getPath();
                case "_display_name":
                    return f.getName();
                case "title":
                    // Drops only the last extension, so photo.png becomes photo.
                    return f.getName().replaceAll("\\.[^.]*$", "");
                case "bucket_display_name":
                    return f.getParentFile().getName();
                case "bucket_id":
                    // The same hashCode string MyApplicationTest uses as its album key.
                    return String.valueOf(f.getParent().hashCode());
                case "date_added":
                case "date_modified":
                    // date_added and date_modified are in seconds, while date_taken stays in
                    // milliseconds.
                    return f.lastModified() / 1000;
                case "date_taken":
                    return f.lastModified();
                case "duration":
                    return duration;
                case "_size":
                    return f.length();
                default:
                    // Any other column, mime_type and artist included, is null.
                    return null;
            }
        }

        /** Answers MediaStore.createDeleteRequest with a request that the test then confirms. */
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle result = new Bundle();
            // Any method gets a PendingIntent under "result" whose action is the method name;
            // FLAG_IMMUTABLE is set because recent Android versions require a mutability flag.
            result.putParcelable("result", PendingIntent.getActivity(getContext(), 0, new Intent(method), PendingIntent.FLAG_IMMUTABLE));
            return result;
        }

        @Override
        public String getType(Uri uri) {
            // The write and type methods do nothing: inserts give null and updates or deletes
            // report 0 rows.
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }
}
