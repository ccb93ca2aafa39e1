/*
 * Drives the slideshow flow end to end under Robolectric. Photos written into a sorting media
 * store are picked by folder in the gallery, reordered on the arrange screen, turned into
 * transition frames by the image service and exported as a video that ffmpeg then inspects. The
 * helpers chain screens in order: gallery() feeds arrange(), which feeds preview(), and each one
 * follows the activity the previous screen started. The frame maker is never started by the system
 * here, so runService() must be called after each screen that launches it, and tests wait on its
 * static completion flag. Colours are compared loosely through near(), because PNG/JPEG coding and
 * scaling shift pixel values.
 */
package animation.effect.movie.maker.Activity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import animation.effect.movie.maker.MyApplication;
import animation.effect.movie.maker.R;
import animation.effect.movie.maker.TestHost;
import animation.effect.movie.maker.Utill.Glob;
import animation.effect.movie.maker.Utill.SquareRelativeLayout;
import animation.effect.movie.maker.service.ImageCreatorService;

import com.pesonal.adsdk.AppManage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Set;

/** Issue 10: photos picked by folder, arranged, previewed under a theme and exported as a video. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SlideshowTest {

    /** The media store, answering newest first when asked to, as the system's does. */
    public static class Store extends TestHost.MediaProvider {
        /**
         * Sorts by last-modified time because the photos get their timestamps from
         * setLastModified, not from a real date_added column; the sort reorders the shared images
         * list in place, so later queries see the same order.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Example: with old.png at minute 1 and new.png at minute 3, new.png comes first,
            // which is why the Camera folder's thumbnail is expected to be green.
            if ("date_added DESC".equals(sortOrder)) {
                images.sort(Comparator.comparingLong(File::lastModified).reversed());
            }
            return super.query(uri, projection, selection, args, sortOrder);
        }
    }

    /**
     * Indexed by photo number in the tests that make p0..p2, so RGB[i] is the colour of photo i.
     */
    static final int[] RGB = {Color.RED, Color.GREEN, Color.BLUE};
    MyApplication app;

    @Before
    public void setUp() {
        app = TestHost.app();
        TestHost.grantStorage();
        // The base provider is installed first, and Store is then registered under the media store
        // authority so every query passes through its newest-first ordering.
        TestHost.MediaProvider.install();
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, Robolectric.setupContentProvider(Store.class, MediaStore.AUTHORITY));
        AppManage.appShowQurekaAd = 0;
        // sourceImages is static and outlives each test, so picks left over from an earlier test
        // are cleared here.
        MyApplication.sourceImages.clear();
        // The same 4075 ms length is registered with both the player shadow and the metadata
        // retriever shadow, so the preview's music and the exporter can read a duration without a
        // real decoder.
        String music = new File(app.TEMP_DIRECTORY_AUDIO, "temp.mp3").getAbsolutePath();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(music), new ShadowMediaPlayer.MediaInfo(4075, 0));
        ShadowMediaMetadataRetriever.addMetadata(music, MediaMetadataRetriever.METADATA_KEY_DURATION, "4075");
    }

    /** A one-colour photo in the media store, taken at minute t. */
    File photo(String name, int color, int t) throws Exception {
        // 60x60 is enough for a flat colour; only the centre or a cropped patch is ever sampled.
        Bitmap b = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        b.compress(Bitmap.CompressFormat.PNG, 100, os);
        File f = TestHost.writeFile(new File(app.getExternalFilesDir(null), "DCIM/" + name), os.toByteArray());
        // Times are minute t past a fixed base, so Store's order follows t; for example, t=3 is
        // 120000 ms newer than t=1.
        f.setLastModified(1_600_000_000_000L + t * 60_000L);
        TestHost.MediaProvider.images.add(f);
        return f;
    }

    static void idle(long ms) {
        // The main looper is paused, so this advances its clock by ms and runs every task due by
        // then, including animations and posted loads.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    static View cell(Activity a, int grid, int i) {
        // getChildAt counts laid-out children, not adapter positions, so this only works while the
        // wanted cell is on screen.
        return ((GridView) a.findViewById(grid)).getChildAt(i);
    }

    static View item(RecyclerView rv, int i) {
        // Returns the holder only for a bound position, which is why the fifty-pick test scrolls
        // back to 0 and idles before touching item 0.
        return rv.findViewHolderForAdapterPosition(i).itemView;
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    static int shown(View v, int id) {
        ImageView iv = v.findViewById(id);
        // Images load asynchronously, so this waits until a BitmapDrawable is set; any other
        // placeholder drawable is skipped over.
        TestHost.idleUntil(() -> iv.getDrawable() instanceof BitmapDrawable);
        Bitmap b = ((BitmapDrawable) iv.getDrawable()).getBitmap();
        return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
    }

    static boolean near(int expected, int actual) {
        // Sums the absolute channel differences and ignores alpha. Example: red (255,0,0) against
        // (230,20,10) gives 25+20+10=55, which is under 60 and so counts as near.
        return Math.abs(Color.red(expected) - Color.red(actual)) + Math.abs(Color.green(expected) - Color.green(actual))
                + Math.abs(Color.blue(expected) - Color.blue(actual)) < 60;
    }

    /** Opens the gallery from the start screen's "multiple" choice, once its folders show. */
    static GalleryActivity gallery() {
        SelectOptionActivity start = Robolectric.buildActivity(SelectOptionActivity.class).setup().get();
        start.findViewById(R.id.multipleRL).performClick();
        GalleryActivity g = TestHost.follow(start, GalleryActivity.class);
        // The folder grid is filled by a loader, so returning earlier would leave cell 0 missing.
        TestHost.idleUntil(() -> ((GridView) g.findViewById(R.id.gridview)).getChildCount() > 0);
        return g;
    }

    /** Taps the given cells of the first folder, then Next. */
    static ArrangeActivity arrange(int... cells) {
        GalleryActivity g = gallery();
        cell(g, R.id.gridview, 0).performClick();
        // The tap on a folder fills gridview_sub; the idle lets it lay out before its cells are
        // tapped.
        idle(100);
        // Cells are tapped in the order given, and that order becomes the pick order.
        for (int c : cells) {
            cell(g, R.id.gridview_sub, c).performClick();
        }
        g.findViewById(R.id.iv_next).performClick();
        return TestHost.follow(g, ArrangeActivity.class);
    }

    static PreviewActivity preview(int... cells) {
        ArrangeActivity a = arrange(cells);
        // imgOk is the tick that confirms the arrangement and starts the preview.
        a.findViewById(R.id.imgOk).performClick();
        return TestHost.follow(a, PreviewActivity.class);
    }

    /** Runs the frame maker that the screen started, as the system would, until its frames are made. */
    void runService() {
        Intent intent = shadowOf(app).getNextStartedService();
        // Checks that the screen really asked for the frame maker before it is run by hand.
        assertEquals(ImageCreatorService.class.getName(), intent.getComponent().getClassName());
        // Starts the service with start id 1, as the first command the system would send.
        Robolectric.buildIntentService(ImageCreatorService.class, intent).create().startCommand(0, 1);
        // isImageComplate is static, so a value left from an earlier run would end the wait at
        // once.
        TestHost.idleUntil(() -> ImageCreatorService.isImageComplate);
    }

    int framePixel(String theme, int transition, int frame, int x, int y) {
        // Frames are named by two-digit index, so frame 21 is img21.jpg under the theme and
        // transition folder.
        File f = new File(app.getImageDirectory(theme, transition), String.format("img%02d.jpg", frame));
        return BitmapFactory.decodeFile(f.getPath()).getPixel(x, y);
    }

    /** ffmpeg's answer: the stream kinds and length of a video, or the RGB of its centre at a time. */
    static String ffmpeg(String... cmd) throws Exception {
        // Runs the ffmpeg or ffprobe binary found on the PATH, and reads all of its stdout without
        // checking the exit code.
        Process p = new ProcessBuilder(cmd).start();
        byte[] out = p.getInputStream().readAllBytes();
        // For ffprobe the output lines are joined with single spaces so callers can split them;
        // otherwise the first three bytes of raw rgb24 output are packed into a colour int and
        // returned as text.
        return cmd[0].equals("ffprobe") ? new String(out).trim().replaceAll("\\s+", " ") : String.valueOf(Color.rgb(out[0] & 255, out[1] & 255, out[2] & 255));
    }

    static int rgb(File video, String at) throws Exception {
        // Seeks to `at` seconds, decodes one frame, crops the 2x2 patch at (500,500) and writes
        // raw RGB to stdout, so the video must be at least 502 pixels in each dimension.
        return Integer.parseInt(ffmpeg("ffmpeg", "-v", "error", "-ss", at, "-i", video.getPath(), "-frames:v", "1", "-vf", "crop=2:2:500:500",
                "-f", "rawvideo", "-pix_fmt", "rgb24", "-"));
    }

    @Test
    public void galleryPicksTwoToFiftyPhotosByFolderAndCopiesThem() throws Exception {
        // Times 1, 2 and 3 make fresh the newest photo, so the Camera folder shows two photos with
        // a green cover.
        File old = photo("Camera/old.png", Color.RED, 1);
        photo("Trips/trip.png", Color.BLUE, 2);
        File fresh = photo("Camera/new.png", Color.GREEN, 3);
        GalleryActivity g = gallery();
        View camera = cell(g, R.id.gridview, 0), trips = cell(g, R.id.gridview, 1);
        assertEquals("Camera 2", text(camera, R.id.tv_foldername) + " " + text(camera, R.id.tv_count));
        assertEquals("Trips 1", text(trips, R.id.tv_foldername) + " " + text(trips, R.id.tv_count));
        assertTrue(near(Color.GREEN, shown(camera, R.id.imageview)) && near(Color.BLUE, shown(trips, R.id.imageview)));
        // The media store tells the loader that its images changed, as after the picks' copies are scanned.
        GridView folders = g.findViewById(R.id.gridview);
        // The adapter is kept so a reload can be detected: the loader sets a new adapter once it
        // has queried again.
        Object loaded = folders.getAdapter();
        g.getLoaderManager().getLoader(0).onContentChanged();
        TestHost.idleUntil(() -> folders.getAdapter() != loaded);
        idle(100);
        camera = cell(g, R.id.gridview, 0);
        // The count stays at 2 after the reload, so a refresh must not add the Camera photos
        // twice.
        assertEquals("Camera 2", text(camera, R.id.tv_foldername) + " " + text(camera, R.id.tv_count));
        // In a list that scrolls down, a square cell is as tall as it is wide.
        SquareRelativeLayout square = new SquareRelativeLayout(g);
        // The height is UNSPECIFIED, so the only source for it is the exact width of 300.
        square.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        assertEquals(300, square.getMeasuredHeight());

        camera.performClick();
        idle(100);
        TextView count = g.findViewById(R.id.tv_count);
        View next = g.findViewById(R.id.iv_next);
        RecyclerView strip = g.findViewById(R.id.recyclerView);
        cell(g, R.id.gridview_sub, 0).performClick();
        assertEquals("(1)", count.getText().toString());
        // With a single pick, Next is refused with a toast and the gallery stays open.
        next.performClick();
        assertEquals("Please Add atleast 2 Images", ShadowToast.getTextOfLatestToast());
        cell(g, R.id.gridview_sub, 1).performClick();
        idle(500);
        item(strip, 0).findViewById(R.id.imageview).performClick();
        assertEquals("(2)", count.getText().toString());
        for (int i = 0; i < 49; i++) {
            cell(g, R.id.gridview_sub, 0).performClick();
        }
        assertEquals("50", text(cell(g, R.id.gridview_sub, 0), R.id.tv_count));
        next.performClick();
        assertEquals("Max 50 Images", ShadowToast.getTextOfLatestToast());
        // The strip holds fifty items, so item 0 may be recycled off screen until scrolled back
        // and laid out.
        strip.scrollToPosition(0);
        idle(500);
        item(strip, 0).findViewById(R.id.imageview).performClick();
        assertEquals("(50)", count.getText().toString());
        assertEquals(50, strip.getAdapter().getItemCount());

        next.performClick();
        TestHost.follow(g, ArrangeActivity.class);
        // Picks are copied into .SelectedImage under names by position, img00 to img49, and the
        // selected list points at these copies rather than at the originals.
        File dir = new File(app.APP_DIRECTORY, ".SelectedImage");
        assertEquals(50, dir.list().length);
        assertArrayEquals(Files.readAllBytes(old.toPath()), Files.readAllBytes(new File(dir, "img00.jpg").toPath()));
        assertArrayEquals(Files.readAllBytes(fresh.toPath()), Files.readAllBytes(new File(dir, "img49.jpg").toPath()));
        assertEquals(new File(dir, "img49.jpg").getAbsolutePath(), app.getSelectedImages().get(49).imagePath);
    }

    @Test
    public void arrangeShowsPicksInOrderDragMovesOneAndTickOpensPreview() throws Exception {
        for (int i = 0; i < 3; i++) {
            photo("Camera/p" + i + ".png", RGB[i], i);
        }
        ArrangeActivity a = arrange(2, 1, 0);
        RecyclerView rv = a.findViewById(R.id.rvVideoAlbum);
        idle(100);
        for (int i = 0; i < 3; i++) {
            assertEquals(String.valueOf(i + 1), text(item(rv, i), R.id.tv_count));
            assertTrue(near(RGB[i], shown(item(rv, i), R.id.imageview)));
        }

        // A long press on the first photo, then the finger moves it past the second and lifts.
        View first = item(rv, 0), second = item(rv, 1);
        // dx is the distance between the two items' left edges, so the moves step a quarter of it
        // at a time, up to 1.5 dx past the start.
        float x = first.getX() + first.getWidth() / 2f, y = first.getY() + first.getHeight() / 2f, dx = second.getX() - first.getX();
        long t = SystemClock.uptimeMillis();
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Holding for a second exceeds the long-press timeout, which is what starts the drag.
        idle(1000);
        for (int i = 1; i <= 6; i++) {
            rv.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x + dx * i / 4, y, 0));
            idle(50);
        }
        rv.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x + dx * 1.5f, y, 0));
        idle(1000);
        File dir = new File(app.APP_DIRECTORY, ".SelectedImage");
        for (int i = 0; i < 3; i++) {
            // The first two picks have swapped. The files keep their names, so position 0 now
            // points at img01.jpg while the numbering shown is 1..3 again.
            int was = new int[]{1, 0, 2}[i];
            assertEquals(new File(dir, "img0" + was + ".jpg").getAbsolutePath(), app.getSelectedImages().get(i).imagePath);
            assertEquals(String.valueOf(i + 1), text(item(rv, i), R.id.tv_count));
            assertTrue(near(RGB[was], shown(item(rv, i), R.id.imageview)));
        }

        // Edit mode is on while arranging, and the tick turns it off before the preview opens.
        assertTrue(app.isEditModeEnable);
        a.findViewById(R.id.imgOk).performClick();
        assertFalse(app.isEditModeEnable);
        TestHost.follow(a, PreviewActivity.class);
    }

    @Test
    public void previewMakesThemeTransitionsPlaysThemAndRebuildsForAnotherTheme() throws Exception {
        for (int i = 0; i < 3; i++) {
            photo("Camera/p" + i + ".png", RGB[i], i);
        }
        PreviewActivity p = preview(2, 1, 0);
        // flLoader is static and stays visible until the frame maker reports completion.
        assertEquals(View.VISIBLE, PreviewActivity.flLoader.getVisibility());
        runService();
        assertEquals(View.GONE, PreviewActivity.flLoader.getVisibility());
        assertEquals(60, app.videoImages.size());
        // Shine: red opens into green through a circle, then green gives way to blue wiped in from the right.
        assertTrue(near(Color.RED, framePixel("Shine", 0, 0, 500, 500)) && near(Color.GREEN, framePixel("Shine", 0, 21, 10, 10)));
        assertTrue(near(Color.GREEN, framePixel("Shine", 0, 10, 500, 500)) && near(Color.RED, framePixel("Shine", 0, 10, 900, 500)));
        assertTrue(near(Color.GREEN, framePixel("Shine", 1, 10, 100, 500)) && near(Color.BLUE, framePixel("Shine", 1, 10, 900, 500)));

        ImageView screen = p.findViewById(R.id.iv_preview);
        Set<Integer> seen = new HashSet<>();
        // Seventy steps of 84 ms sample about six seconds of playback at the centre, which is long
        // enough to pass through all three photos.
        for (int i = 0; i < 70; i++) {
            idle(84);
            Bitmap b = ((BitmapDrawable) screen.getDrawable()).getBitmap();
            assertEquals(500, b.getWidth());
            for (int c : RGB) {
                if (near(c, b.getPixel(250, 250))) {
                    seen.add(c);
                }
            }
        }
        assertEquals(3, seen.size());
        assertTrue(p.mPlayer.isPlaying());

        RecyclerView themes = p.findViewById(R.id.rv_themes);
        // Picking another theme shows the loader again and starts a new frame maker, which
        // runService runs after the screen has had time to start it.
        item(themes, 1).findViewById(R.id.clickableView).performClick();
        assertEquals(View.VISIBLE, PreviewActivity.flLoader.getVisibility());
        idle(1000);
        runService();
        assertEquals(60, app.videoImages.size());
        assertTrue(((CheckBox) item(themes, 1).findViewById(R.id.cbSelect)).isChecked());
        // Love opens through a diamond, whose point reaches further than Shine's circle.
        assertTrue(near(Color.GREEN, framePixel("Love", 0, 10, 900, 500)));

        p.findViewById(R.id.ivBack).performClick();
        // Back raises the static break flag for the service, drops the frames and finishes the
        // screen.
        assertTrue(p.isFinishing() && MyApplication.isBreak_servicess && app.videoImages.isEmpty());
        // Leaving the preview removes the temporary folder for the rebuilt theme.
        assertFalse(new File(app.TEMP_DIRECTORY, "Love").exists());
    }

    @Test
    public void progressWithoutPreviewOverlaySavesClearFrame() {
        // The overlay is static, so null is set first to test the case where the preview left none
        // behind.
        PreviewActivity.final_last_bitmapoverlay = null;
        Robolectric.buildActivity(ProgressActivity.class).setup();
        Bitmap frame = BitmapFactory.decodeFile(new File(app.APP_DIRECTORY, "bitmap_temp.png").getPath());
        assertEquals(MyApplication.sqare_V_width, frame.getWidth());
        // With no overlay, the saved frame keeps the transparent pixels of a blank bitmap at the
        // square video width.
        assertEquals(Color.TRANSPARENT, frame.getPixel(0, 0));
    }

    /** On a phone set to German, with a song from the device whose name has a space. */
    @Test
    @Config(qualifiers = "de")
    public void exportMakesVideoOfSecondsPerPhotoListedInCreations() throws Exception {
        photo("Camera/a.png", Color.RED, 1);
        photo("Camera/b.png", Color.GREEN, 2);
        PreviewActivity p = preview(1, 0);
        runService();
        // The track is copied to a name with a space, and the music data is repointed so the
        // exporter must handle such a path.
        File song = new File(app.TEMP_DIRECTORY_AUDIO, "my song.mp3");
        Files.copy(new File(app.getMusicData().track_data).toPath(), song.toPath());
        app.getMusicData().track_data = song.getPath();
        app.getMusicData().track_duration = 4075;
        ((ViewGroup) p.findViewById(R.id.ll_duration)).getChildAt(4).performClick();
        p.findViewById(R.id.tv_done).performClick();
        ProgressActivity progress = TestHost.follow(p, ProgressActivity.class);
        // The progress screen writes the zip at Glob.zipPath before the service that makes the
        // video runs.
        assertTrue(new File(Glob.zipPath).isFile());
        runService();
        // The progress screen finishes itself once the video is made, and then starts the player.
        TestHost.idleUntil(progress::isFinishing);

        Intent play = shadowOf(app).getNextStartedActivity();
        assertEquals(VideoViewActivity.class.getName(), play.getComponent().getClassName());
        File video = new File(play.getStringExtra("filepath"));
        assertEquals(app.OUTPUT_DIRECTORY, video.getParentFile());
        // Two photos at the 4 s chosen on the preview.
        String[] probe = ffmpeg("ffprobe", "-v", "error", "-show_entries", "stream=codec_type:format=duration",
                "-of", "default=nw=1:nk=1", video.getPath()).split(" ");
        assertEquals("video audio", probe[0] + " " + probe[1]);
        // Two photos at 4 s each give 8.0 s, with a tolerance of 0.1 s for encoder rounding.
        assertEquals(8.0, Double.parseDouble(probe[2]), 0.1);
        // At 7.5 s the video is inside the second photo's slot, so the green photo shows there.
        assertTrue(near(Color.RED, rgb(video, "0")) && near(Color.GREEN, rgb(video, "7.5")));
        Robolectric.buildActivity(VideoViewActivity.class, play).setup();

        CreationActivity creations = Robolectric.buildActivity(CreationActivity.class).setup().get();
        idle(100);
        // The newest creation is listed first, so cell 0 must name the exported file.
        assertEquals(video.getName(), text(item(creations.findViewById(R.id.gridview), 0), R.id.tv_filename));
    }
}
