/*
 * Robolectric tests with native graphics follow a single photo from the gallery pick, through the
 * uCrop crop and the effect screen's theme preview, to a rendered mp4 that the ffmpeg and ffprobe
 * commands on the host read back. Gallery answers the picked content Uri from the files in
 * TestHost.MediaProvider.images. setUp registers the length of the theme music with the media
 * player and metadata shadows before any screen plays it. effect() is the shared way in and
 * render() the shared way out, and EffectToolsTest uses both along with the pixel, colour and
 * polling helpers. Other tests cover failed picks, crops and music, the working folders and zip
 * unpacking, and the frame-by-frame animation on its own.
 */
package animation.effect.movie.maker.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.widget.LinearLayout;

import animation.effect.movie.maker.Model.MusicData;
import animation.effect.movie.maker.MyApplication;
import animation.effect.movie.maker.R;
import animation.effect.movie.maker.TestHost;
import animation.effect.movie.maker.Utill.AnimationsContainer;
import animation.effect.movie.maker.Utill.FileZipOperation;
import animation.effect.movie.maker.Utill.Glob;

import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** Issue 7: one photo is picked, cropped, previewed under a theme and rendered into a video. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoEffectTest {

    /** The gallery's content Uris, served from the media store's image files. */
    public static class Gallery extends TestHost.MediaProvider {
        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // The Uri's last segment is a 1-based index into images, so media/1 opens the first
            // file. A segment that is not a number throws NumberFormatException, and one past the
            // end of the list throws IndexOutOfBoundsException.
            return ParcelFileDescriptor.open(images.get(Integer.parseInt(uri.getLastPathSegment()) - 1), ParcelFileDescriptor.MODE_READ_ONLY);
        }
    }

    /** The effect screen plays and measures its theme's music, copied to this file. */
    @Before
    public void setUp() {
        TestHost.grantStorage();
        // The shadows know nothing about real files, so a length of 4075 ms is registered for the
        // path the music is copied to; the 0 is the preparation delay.
        String music = new File(TestHost.app().TEMP_DIRECTORY_AUDIO, "temp.mp3").getAbsolutePath();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(music), new ShadowMediaPlayer.MediaInfo(4075, 0));
        ShadowMediaMetadataRetriever.addMetadata(music, MediaMetadataRetriever.METADATA_KEY_DURATION, "4075");
    }

    static Bitmap solid(int w, int h, int color) {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        return b;
    }

    static File png(File f, Bitmap b) throws Exception {
        // Creates the parent folders first, so nested paths such as a theme folder can be written.
        f.getParentFile().mkdirs();
        try (FileOutputStream os = new FileOutputStream(f)) {
            // Always writes PNG whatever the file's extension; the quality of 100 is ignored for
            // PNG.
            b.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        return f;
    }

    static void idleFor(long ms) {
        // Moves the main looper's clock forward and runs the tasks that fall due, such as
        // animation frames.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    static Bitmap shown(ImageView v) {
        // Returns null when the view has no drawable; a drawable that is not a BitmapDrawable
        // throws ClassCastException.
        return v.getDrawable() == null ? null : ((BitmapDrawable) v.getDrawable()).getBitmap();
    }

    /** The effect screen over a photo of one colour, as SelectOptionActivity opens it, once its theme music plays. */
    static SelectEffectActivity effect(int color) throws Exception {
        MyApplication app = TestHost.app();
        // A 480-square photo, the size the options screen hands over after scaling a crop.
        File photo = png(new File(app.getDir("temp", 0), "tempPic.jpg"), solid(480, 480, color));
        SelectEffectActivity a = Robolectric.buildActivity(SelectEffectActivity.class,
                new Intent(app, SelectEffectActivity.class).putExtra("processedImagePath", photo.getPath())).setup().get();
        // Music playing is what the test waits for before using the screen.
        TestHost.idleUntil(() -> a.mPlayer != null && a.mPlayer.isPlaying());
        return a;
    }

    /** Presses Done and waits for the video screen; the progress percentages shown meanwhile go into progress. */
    static File render(SelectEffectActivity a, List<Integer> progress) {
        a.findViewById(R.id.iv_next_done).performClick();
        TestHost.idleUntil(() -> {
            // Keeps only the digits, so a label showing a percentage reads as just its number.
            String t = a.iv_textprocess.getText().toString().replaceAll("\\D", "");
            // A value is added only when it differs from the last one recorded, so repeated polls
            // of the same percentage add a single entry.
            if (!t.isEmpty() && (progress.isEmpty() || progress.get(progress.size() - 1) != Integer.parseInt(t))) {
                progress.add(Integer.parseInt(t));
            }
            // The wait also ends when the dialog closes without a launch, so a failed render does
            // not poll forever.
            return TestHost.started(a, VideoViewActivity.class) || !a.processDialog.isShowing();
        });
        VideoViewActivity v = TestHost.follow(a, VideoViewActivity.class);
        return new File(v.getIntent().getStringExtra("filepath"));
    }

    static String run(String... cmd) throws Exception {
        // Errors are merged into the output, which is read to the end before waiting, so a full
        // pipe cannot stall the process.
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes());
        p.waitFor();
        return out.trim();
    }

    /** The RGB of one pixel of the video's picture one second in, read by ffmpeg. */
    static int rgb(File video, int x, int y) throws Exception {
        // Seeks to one second, takes one frame, crops a 2x2 block at (x, y) and writes it as raw
        // 8-bit RGB to stdout, so the first three bytes are the pixel at (x, y).
        Process p = new ProcessBuilder("ffmpeg", "-v", "error", "-ss", "1", "-i", video.getPath(), "-frames:v", "1",
                "-vf", "crop=2:2:" + x + ":" + y, "-f", "rawvideo", "-pix_fmt", "rgb24", "-").start();
        byte[] b = p.getInputStream().readAllBytes();
        // Masking with 255 turns Java's signed bytes back into values from 0 to 255.
        return Color.rgb(b[0] & 255, b[1] & 255, b[2] & 255);
    }

    static void assertNear(int expected, int actual, int tolerance) {
        // Red, green and blue may each differ by up to the tolerance, and alpha is ignored; the
        // message shows both colours in hex.
        assertTrue(Integer.toHexString(expected) + " vs " + Integer.toHexString(actual), Math.abs(Color.red(expected) - Color.red(actual)) <= tolerance
                && Math.abs(Color.green(expected) - Color.green(actual)) <= tolerance && Math.abs(Color.blue(expected) - Color.blue(actual)) <= tolerance);
    }

    /** The gallery holding one picture, and the options screen with the single-photo picker open on it. */
    static SelectOptionActivity pickFrom(File picture) {
        TestHost.MediaProvider.images.clear();
        TestHost.MediaProvider.images.add(picture);
        // Registers Gallery under the media store authority so the Uri in the pick result opens
        // the given file.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY));
        SelectOptionActivity a = Robolectric.buildActivity(SelectOptionActivity.class).setup().get();
        // Opens the single-photo picker, which starts ACTION_PICK for a result.
        a.findViewById(R.id.singleRL).performClick();
        return a;
    }

    /**
     * Index 1 in Gallery's scheme, which is the first and only picture.
     */
    static final Uri PICKED = Uri.parse("content://media/external/images/media/1");

    @Test
    public void pickedPhotoIsCroppedSquareScaledAndOpensEffect() throws Exception {
        // A wide picture whose red side bands fall outside the square crop.
        Bitmap picture = solid(1800, 1500, Color.RED);
        // The green square covers x from 150 to 1650, leaving a red band 150 wide on each side; a
        // centred square crop of the 1500 height takes exactly the green.
        new android.graphics.Canvas(picture).drawBitmap(solid(1500, 1500, Color.GREEN), 150, 0, null);
        SelectOptionActivity a = pickFrom(png(new File(TestHost.app().getExternalFilesDir(null), "DCIM/wide.png"), picture));
        ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(PICKED));

        ShadowActivity.IntentForResult crop = shadowOf(a).getNextStartedActivityForResult();
        // Only create() is run, and the result intent is read right after it.
        UCropActivity u = Robolectric.buildActivity(UCropActivity.class, crop.intent).create().get();
        Intent cropped = shadowOf(u).getResultIntent();
        Bitmap square = BitmapFactory.decodeFile(UCrop.getOutput(cropped).getPath());
        // The crop comes out 1440 square.
        assertEquals(1440, square.getWidth());
        assertEquals(1440, square.getHeight());
        shadowOf(a).receiveResult(crop.intent, shadowOf(u).getResultCode(), cropped);

        TestHost.idleUntil(() -> TestHost.started(a, SelectEffectActivity.class));
        SelectEffectActivity e = TestHost.follow(a, SelectEffectActivity.class);
        Bitmap photo = BitmapFactory.decodeFile(e.getIntent().getStringExtra("processedImagePath"));
        // Scaled from the 1440 crop down to 480, a third of its size.
        assertEquals(480, photo.getWidth());
        assertEquals(480, photo.getHeight());
        // Green at both edges shows that neither red band survived the crop.
        assertNear(Color.GREEN, photo.getPixel(2, 240), 8);
        assertNear(Color.GREEN, photo.getPixel(477, 240), 8);
        assertNear(Color.GREEN, shown(e.findViewById(R.id.ivFootage)).getPixel(240, 240), 8);

        // A later crop whose picture can't be read goes no further than this screen.
        TestHost.writeFile(new File(UCrop.getOutput(cropped).getPath()), "text".getBytes());
        shadowOf(a).receiveResult(crop.intent, Activity.RESULT_OK, cropped);
        TestHost.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null || TestHost.started(a, SelectEffectActivity.class));
        assertEquals("ERROR: Cannot manipulate the selected photo!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void themeFramesPlayOverPhotoTapPausesThumbnailSwitches() throws Exception {
        // A second theme as the store leaves it: numbered frames named after the folder, and a thumb.
        File snow = new File(Glob.getZipPath(TestHost.app()), "snow");
        for (String name : new String[]{"snow_000.png", "snow_001.png", "thumb.png"}) {
            // Two numbered frames and a thumb make a second theme folder beside rain.
            png(new File(snow, name), solid(8, 8, Color.GREEN));
        }
        SelectEffectActivity a = effect(Color.GRAY);
        // The rain theme unpacks to nine files.
        assertEquals(9, new File(Glob.getZipPath(a), "rain").list().length);
        // The theme music resource is copied whole: its size matches the length of the music file.
        assertEquals(a.getResources().openRawResource(TestHost.app().selectedTheme.getThemeMusic()).available(),
                new File(TestHost.app().getMusicData().getTrack_data()).length());
        ImageView overlay = a.findViewById(R.id.ivOverlay);
        Bitmap first = shown(overlay);
        idleFor(50);
        // After 50 ms the overlay shows a different frame bitmap.
        assertNotSame(first, shown(overlay));

        // Tapping the preview pauses the music and keeps the same overlay bitmap for 300 ms; a
        // second tap resumes both.
        a.findViewById(R.id.effectPreviewLayout).performClick();
        assertFalse(a.mPlayer.isPlaying());
        Bitmap still = shown(overlay);
        idleFor(300);
        assertSame(still, shown(overlay));
        a.findViewById(R.id.effectPreviewLayout).performClick();
        assertTrue(a.mPlayer.isPlaying());
        idleFor(50);
        assertNotSame(still, shown(overlay));

        // The theme strip follows the folder listing, so each thumbnail is found by its theme's name.
        LinearLayout strip = a.findViewById(R.id.effectLayout);
        assertEquals(2, strip.getChildCount());
        // The strip follows the folder listing, so rain's position is found by name.
        int rain = a.themeArrayList.get(0).getName().equals("rain") ? 0 : 1;
        strip.getChildAt(rain).findViewById(R.id.effectItem).performClick();
        idleFor(50);
        assertEquals(480, shown(overlay).getWidth());
        // Rain's frames are shown 480 wide with a transparent corner, while snow's frames are
        // solid green at (0, 0).
        assertEquals(Color.TRANSPARENT, shown(overlay).getPixel(0, 0));
        strip.getChildAt(1 - rain).findViewById(R.id.effectItem).performClick();
        idleFor(50);
        assertEquals(Color.GREEN, shown(overlay).getPixel(0, 0));
        // Switching themes keeps the music playing.
        assertTrue(a.mPlayer.isPlaying());
    }

    @Test
    public void doneRendersTenSecondVideoWithProgress() throws Exception {
        SelectEffectActivity a = effect(Color.rgb(0x20, 0x60, 0xA0));
        List<Integer> progress = new ArrayList<>();
        File video = render(a, progress);

        File still = new File(TestHost.app().APP_DIRECTORY, "bitmap_temp.png");
        // Done writes a still whose width is the square video width.
        assertEquals(MyApplication.sqare_V_width, BitmapFactory.decodeFile(still.getPath()).getWidth());
        assertTrue(new File(TestHost.app().APP_DIRECTORY, "audio.mp3").length() > 0);
        assertEquals(new File(TestHost.app().OUTPUT_DIRECTORY, video.getName()), video);
        assertTrue(video.getName().endsWith(".mp4"));
        String probe = run("ffprobe", "-v", "error", "-show_entries", "format=duration:stream=codec_type", "-of", "csv=p=0", video.getPath());
        System.out.println("Rendered " + video + ": " + probe.replace('\n', ' ') + ", progress " + progress);
        assertTrue(probe, probe.contains("video") && probe.contains("audio"));
        // The last line of ffprobe's output is the format duration, which must be 10 s within 0.2
        // s even though the track is 4075 ms long.
        assertEquals(10.0, Double.parseDouble(probe.substring(probe.lastIndexOf('\n') + 1)), 0.2);
        // Progress starts at 0, has at least two values and rises strictly.
        assertEquals(0, (int) progress.get(0));
        assertTrue(progress.toString(), progress.size() >= 2);
        for (int k = 1; k < progress.size(); k++) {
            assertTrue(progress.toString(), progress.get(k) > progress.get(k - 1));
        }
        // The photo under the rain theme's second frame, whose drop is near the top-left at one second.
        assertNear(Color.rgb(0x20, 0x60, 0xA0), rgb(video, 200, 200), 16);
        assertNear(Color.rgb(0x21, 0x96, 0xF3), rgb(video, 86, 70), 16);
    }

    @Test
    public void musicPathWithSpaceRenders() throws Exception {
        SelectEffectActivity a = effect(Color.GRAY);
        MusicData music = TestHost.app().getMusicData();
        File song = new File(TestHost.app().TEMP_DIRECTORY_AUDIO, "my song.mp3");
        // Copies the track to a name containing a space and sets the duration to the 4075 ms
        // registered for it; the render must still give a file.
        Files.copy(new File(music.track_data).toPath(), song.toPath());
        music.track_data = song.getPath();
        music.track_duration = 4075;
        assertTrue(render(a, new ArrayList<>()).isFile());
    }

    @Test
    public void unreadableMusicClosesRenderDialog() throws Exception {
        SelectEffectActivity a = effect(Color.GRAY);
        MusicData music = TestHost.app().getMusicData();
        // Text under an .mp3 name makes the render fail, so the dialog has to close with no video
        // screen opened.
        music.track_data = TestHost.writeFile(new File(TestHost.app().TEMP_DIRECTORY_AUDIO, "notes.mp3"), "text".getBytes()).getPath();
        music.track_duration = 4075;
        a.findViewById(R.id.iv_next_done).performClick();
        TestHost.idleUntil(() -> !a.processDialog.isShowing());
        assertFalse(TestHost.started(a, VideoViewActivity.class));
    }

    @Test
    public void cancelledPickAndUnreadablePictureStayOnOptions() throws Exception {
        SelectOptionActivity a = pickFrom(TestHost.writeFile(new File(TestHost.app().getExternalFilesDir(null), "DCIM/notes.jpg"), "text".getBytes()));
        // A cancelled pick starts nothing further.
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(a).getNextStartedActivityForResult());

        a.findViewById(R.id.singleRL).performClick();
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(PICKED));
        Intent crop = shadowOf(a).getNextStartedActivityForResult().intent;
        UCropActivity u = Robolectric.buildActivity(UCropActivity.class, crop).create().get();
        // A picture that cannot be decoded makes uCrop end with RESULT_ERROR during create.
        assertEquals(UCrop.RESULT_ERROR, shadowOf(u).getResultCode());
        // Drains the launches made so far, so the null check below sees only what the error result
        // starts.
        while (shadowOf(a).getNextStartedActivity() != null) {
        }
        shadowOf(a).receiveResult(crop, UCrop.RESULT_ERROR, shadowOf(u).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        // The error result leaves the options screen open with nothing launched.
        assertNull(shadowOf(a).getNextStartedActivity());
        assertFalse(a.isFinishing());
    }

    @Test
    public void workingFoldersEndWithSeparatorAndPacksUnzipWithTheirPaths() throws Exception {
        MyApplication app = TestHost.app();
        for (String path : new String[]{Glob.getZipPath(app), Glob.getStickerPath(app), Glob.getDownloadDirectoryPath(app),
                Glob.getOnlineMusicPath(app), Glob.getNotificationPath(app), Glob.getExternalDirectoryPath(app)}) {
            // Each path ends with the separator, so callers can append names to it, and each
            // folder exists.
            assertTrue(path, path.endsWith(File.separator) && new File(path).isDirectory());
        }
        File out = new File(Glob.getExternalOutputFileName(app));
        assertEquals(app.OUTPUT_DIRECTORY, out.getParentFile());
        assertTrue(out.getName().endsWith(".mp4"));

        File zip = new File(Glob.getDownloadDirectoryPath(app), "pack");
        // A zip with two entries, one of them in a subfolder, holding 1 and 2 bytes, so the file
        // sizes show each entry landed at its own path.
        try (ZipOutputStream z = new ZipOutputStream(new FileOutputStream(zip))) {
            z.putNextEntry(new ZipEntry("thumb.png"));
            z.write(1);
            z.putNextEntry(new ZipEntry("frames/pack_000.png"));
            z.write(new byte[]{2, 3});
        }
        FileZipOperation.unzip(zip.getPath(), Glob.getZipPath(app) + "pack");
        assertEquals(1, new File(Glob.getZipPath(app), "pack/thumb.png").length());
        assertEquals(2, new File(Glob.getZipPath(app), "pack/frames/pack_000.png").length());
        // A missing zip creates nothing at the target, and unzip throws nothing out.
        FileZipOperation.unzip(zip.getPath() + "-missing", Glob.getStickerPath(app) + "missing");
        assertFalse(new File(Glob.getStickerPath(app), "missing").exists());
    }

    @Test
    public void frameAnimationLoopsUntilStoppedAndGoesOnWhereItStopped() throws Exception {
        int[] colours = {Color.RED, Color.GREEN, Color.BLUE};
        List<String> frames = new ArrayList<>();
        for (int i = 0; i < colours.length; i++) {
            frames.add(png(new File(TestHost.app().getCacheDir(), "f" + i + ".png"), solid(4, 4, colours[i])).getPath());
        }
        ImageView v = new ImageView(TestHost.app());
        AnimationsContainer.FramesSequenceAnimation animation = AnimationsContainer.getInstance(TestHost.app()).createFrameByFrameAnimation(v, frames, 20);
        animation.start();
        shadowOf(Looper.getMainLooper()).idle();
        List<Integer> seen = new ArrayList<>();
        // Sampled every 50 ms, the view shows each frame once in order, then wraps from the last
        // frame back to the first.
        for (int i = 0; i < 5; i++) {
            seen.add(shown(v).getPixel(0, 0));
            idleFor(50);
        }
        assertEquals(Arrays.asList(Color.RED, Color.GREEN, Color.BLUE, Color.RED, Color.GREEN), seen);
        // After stop, blue, the last frame shown, stays on the view for 500 ms.
        animation.stop();
        idleFor(500);
        assertEquals(Color.BLUE, shown(v).getPixel(0, 0));
        animation.start();
        shadowOf(Looper.getMainLooper()).idle();
        // Restarting shows red, the frame after blue once the sequence wraps, so the animation
        // goes on from where it stopped.
        assertEquals(Color.RED, shown(v).getPixel(0, 0));
    }
}
