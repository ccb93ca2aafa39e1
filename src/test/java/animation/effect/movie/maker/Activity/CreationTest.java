/*
 * Robolectric tests for the creations list and the video player. Each test writes videos into the
 * app's output directory, registers them in TestHost's media provider and opens CreationActivity.
 * Raw touches on the RecyclerView, with main-looper time advanced, then act as taps and long
 * presses. Selection is read from each row's check icon, and deletes through the media store show
 * up in Store.asked. setUp installs the provider and clears that list before each test.
 */
package animation.effect.movie.maker.Activity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.recyclerview.widget.RecyclerView;

import animation.effect.movie.maker.MyApplication;
import animation.effect.movie.maker.R;
import animation.effect.movie.maker.TestHost;

import com.pesonal.adsdk.AppManage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** My creations: the list of finished videos, playing one, and deleting a selection. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w320dp-h1200dp")
public class CreationTest {

    /** The media store, which also records the videos named in the system's delete request. */
    public static class Store extends TestHost.MediaProvider {
        static final List<Uri> asked = new ArrayList<>();

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            // Every URI in the request's clip data is recorded before the base provider handles
            // the call.
            ClipData uris = extras.getParcelable("clip_data");
            for (int i = 0; i < uris.getItemCount(); i++) {
                asked.add(uris.getItemAt(i).getUri());
            }
            return super.call(method, arg, extras);
        }
    }

    @Before
    public void setUp() {
        TestHost.grantStorage();
        TestHost.MediaProvider.install();
        // Registers Store at the media store authority, so calls made there are recorded.
        Robolectric.setupContentProvider(Store.class, MediaStore.AUTHORITY);
        AppManage.appShowQurekaAd = 0;
        Store.asked.clear();
    }

    /** Video i, modified at minute i; the host can't decode mp4 frames, so its first frame is stored as a still. */
    private static File video(int i) throws Exception {
        Bitmap frame = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        // Each video gets its own grey, e.g. video 2 is 0xFF202020, so a thumbnail's pixel tells
        // which file a row shows.
        frame.eraseColor(0xFF000000 | i * 0x101010);
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        frame.compress(Bitmap.CompressFormat.PNG, 100, os);
        File f = TestHost.writeFile(new File(dir(), "video_" + i + ".mp4"), os.toByteArray());
        // One minute apart, a higher index being newer, which gives the newest-first order the
        // tests expect.
        f.setLastModified(1_600_000_000_000L + i * 60_000L);
        // A video's media store id is its 1-based index in this list, as the delete test reads it
        // back.
        TestHost.MediaProvider.videos.add(f);
        return f;
    }

    private static File dir() {
        return MyApplication.getInstance().OUTPUT_DIRECTORY;
    }

    private static String name(Activity a, int position) {
        return ((TextView) row(a, position).findViewById(R.id.tv_filename)).getText().toString();
    }

    private static CreationActivity open(int videos) throws Exception {
        for (int i = 0; i < videos; i++) {
            video(i);
        }
        // setup() runs the activity through resume; the idle lets the work it posts finish.
        CreationActivity activity = Robolectric.buildActivity(CreationActivity.class).setup().get();
        idle(100);
        return activity;
    }

    private static void idle(long ms) {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static RecyclerView list(Activity a) {
        return a.findViewById(R.id.gridview);
    }

    private static View row(Activity a, int position) {
        // Only rows that are laid out have a holder; any other position makes this throw.
        return list(a).findViewHolderForAdapterPosition(position).itemView;
    }

    /** A finger on the list at (x, y), lifted at once or after a long press. */
    private static void touch(Activity a, float x, float y, boolean longPress) {
        RecyclerView rv = list(a);
        long t = SystemClock.uptimeMillis();
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Holding for 1000 ms is well past the long-press timeout and 50 ms is a plain tap; the
        // idle after lifting lets the click run.
        idle(longPress ? 1000 : 50);
        rv.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        idle(1000);
    }

    private static void touch(Activity a, int position, boolean longPress) {
        View v = row(a, position);
        // Row bounds are relative to the list, the frame the touch is dispatched in.
        touch(a, v.getLeft() + v.getWidth() / 2f, v.getTop() + v.getHeight() / 2f, longPress);
    }

    private static String selected(Activity a) {
        StringBuilder s = new StringBuilder();
        RecyclerView rv = list(a);
        for (int p = 0; p < rv.getAdapter().getItemCount(); p++) {
            ImageView check = row(a, p).findViewById(R.id.imgSelect);
            // Rows without a check icon, such as the ad row, read as unselected.
            s.append(check != null && check.getVisibility() == View.VISIBLE ? "x" : "-");
        }
        return s.toString();
    }

    private static boolean shown(Activity a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void listsVideosNewestFirstWithThumbnailNameAndAds() throws Exception {
        CreationActivity empty = open(0);
        assertTrue(shown(empty, R.id.tv_no_data));
        assertFalse(shown(empty, R.id.gridview));

        CreationActivity a = open(7);
        RecyclerView rv = list(a);
        assertFalse(shown(a, R.id.tv_no_data));
        // Seven videos plus one ad row of view type 0 after the sixth video; shownVideo maps each
        // position to its video, with -1 marking the ad.
        assertEquals(8, rv.getAdapter().getItemCount());
        int[] shownVideo = {6, 5, 4, 3, 2, 1, -1, 0};
        for (int p = 0; p < 8; p++) {
            if (shownVideo[p] < 0) {
                assertEquals(0, rv.getAdapter().getItemViewType(p));
                continue;
            }
            ImageView thumb = row(a, p).findViewById(R.id.squreimageview);
            assertEquals("video_" + shownVideo[p] + ".mp4", name(a, p));
            // Thumbnails arrive asynchronously; once a bitmap is set, its pixel must be that
            // video's grey.
            TestHost.idleUntil(() -> thumb.getDrawable() instanceof BitmapDrawable);
            assertEquals(0xFF000000 | shownVideo[p] * 0x101010, ((BitmapDrawable) thumb.getDrawable()).getBitmap().getPixel(0, 0));
        }

        for (int i = 0; i < 6; i++) {
            new File(dir(), "video_" + i + ".mp4").delete();
        }
        CreationActivity few = Robolectric.buildActivity(CreationActivity.class).setup().get();
        // Only video_6 is left, so the list holds that video (type 1) followed by the ad (type 0).
        assertEquals(2, list(few).getAdapter().getItemCount());
        assertEquals(1, list(few).getAdapter().getItemViewType(0));
        assertEquals(0, list(few).getAdapter().getItemViewType(1));
        System.out.println("Creations screen: " + TestHost.screenshot(a, "creations"));
    }

    @Test
    public void tapOpensAndPlaysVideo() throws Exception {
        CreationActivity a = open(2);
        // Newest first, so position 1 of two videos is video_0.
        touch(a, 1, false);
        VideoViewActivity player = TestHost.follow(a, VideoViewActivity.class);
        ShadowVideoView video = shadowOf((VideoView) player.findViewById(R.id.videoView));
        assertEquals(new File(dir(), "video_0.mp4").getAbsolutePath(), video.getVideoPath());
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
        player.findViewById(R.id.iv_back).performClick();
        assertTrue(player.isFinishing());
        // Opened from the list, back only finishes the player; compare the rendering case at the
        // end.
        assertNull(shadowOf(player).getNextStartedActivity());
    }

    @Test
    public void selectsAndDeletesVideos() throws Exception {
        CreationActivity a = open(4);
        // A long press enters selection mode and selects the row; taps then toggle rows, so
        // tapping row 2 twice leaves it unselected. The fifth character is the ad row.
        touch(a, 0, true);
        assertEquals("x----", selected(a));
        assertTrue(shown(a, R.id.btndelete) && shown(a, R.id.btncancel));
        touch(a, 1, false);
        touch(a, 2, false);
        touch(a, 2, false);
        assertEquals("xx---", selected(a));
        a.findViewById(R.id.btncancel).performClick();
        idle(100);
        assertEquals("-----", selected(a));
        assertFalse(shown(a, R.id.btndelete) || shown(a, R.id.btncancel));
        // The hidden delete button still takes a click, and with nothing selected it only shows a
        // toast.
        a.findViewById(R.id.btndelete).performClick();
        assertEquals("Please Select Video", ShadowToast.getTextOfLatestToast());

        touch(a, 1, true);
        touch(a, 0, false);
        // Rows 0 and 1 hold video_3 and video_2; deleting them sends a system request with code
        // 1020 naming both URIs.
        a.findViewById(R.id.btndelete).performClick();
        assertEquals(1020, shadowOf(a).getLastIntentSenderRequest().requestCode);
        assertNotNull("system's confirmation", shadowOf(a).getNextStartedActivity());
        assertEquals(2, Store.asked.size());
        for (Uri uri : Store.asked) {
            // The requested files are removed and RESULT_OK for 1020 is reported, after which the
            // activity reloads and leaves selection mode.
            assertTrue(TestHost.MediaProvider.videos.get(Integer.parseInt(uri.getLastPathSegment()) - 1).delete());
        }
        shadowOf(a).callOnActivityResult(1020, Activity.RESULT_OK, null);
        idle(100);
        String[] left = dir().list();
        Arrays.sort(left);
        assertEquals("[video_0.mp4, video_1.mp4]", Arrays.toString(left));
        assertEquals(3, list(a).getAdapter().getItemCount());
        assertEquals("video_1.mp4", name(a, 0));
        assertFalse(shown(a, R.id.btndelete) || shown(a, R.id.btncancel));

        touch(a, 1, false);
        // The play intent carries the file's path in the filepath extra.
        assertEquals("video_0.mp4", new File(TestHost.follow(a, VideoViewActivity.class).getIntent().getStringExtra("filepath")).getName());
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void videoUnknownToMediaStoreIsDeletedHere() throws Exception {
        // video_1 is on disk but not in the media store; it is deleted at once on the click, with
        // no request result.
        File unknown = video(1);
        TestHost.MediaProvider.videos.remove(unknown);
        CreationActivity a = open(1);
        touch(a, 0, true);
        a.findViewById(R.id.btndelete).performClick();
        assertFalse(unknown.exists());
        assertEquals(2, list(a).getAdapter().getItemCount());
        assertFalse(shown(a, R.id.btndelete));
    }

    @Test
    public void touchesOffVideoRowsDoNothing() throws Exception {
        CreationActivity a = open(1);
        RecyclerView rv = list(a);
        // Near the list's bottom, off the only video row, neither a tap nor a long press opens
        // anything or starts selection.
        touch(a, rv.getWidth() / 2f, rv.getHeight() - 10, false);
        touch(a, rv.getWidth() / 2f, rv.getHeight() - 10, true);
        assertNull(shadowOf(a).getNextStartedActivity());
        assertFalse(shown(a, R.id.btndelete));
    }

    @Test
    public void playerBackAfterRenderGoesHome() {
        // With backpressed false, back opens DashboardActivity over a cleared task and finishes
        // the player.
        Intent intent = new Intent().putExtra("filepath", "/x.mp4").putExtra("backpressed", false);
        VideoViewActivity player = Robolectric.buildActivity(VideoViewActivity.class, intent).setup().get();
        player.findViewById(R.id.iv_back).performClick();
        Intent home = shadowOf(player).getNextStartedActivity();
        assertEquals(DashboardActivity.class.getName(), home.getComponent().getClassName());
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(player.isFinishing());
    }
}
