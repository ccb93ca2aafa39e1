/*
 * Drives the audio picker activity under Robolectric across its three tabs: device music from a
 * fake media provider, a file browser over real folders, and online music from a local test
 * server; it then checks a trim that hands a file back to the effect screen. tone makes real audio
 * with the ffmpeg program and registers its length with the media shadows, which is why durations
 * are always registered before playback. row, names and tap share one pattern: wait for the
 * adapter, force a layout pass, then read or click a bound row. The static audio_activity_tab.mp
 * and the USER_PREF preferences carry over from one opening of the picker to the next within a
 * test.
 */
package animation.effect.movie.maker.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import animation.effect.movie.maker.Activity.SelectEffectActivity;
import animation.effect.movie.maker.Activity.StoreTest;
import animation.effect.movie.maker.MyApplication;
import animation.effect.movie.maker.R;
import animation.effect.movie.maker.TestHost;
import animation.effect.movie.maker.Utill.Glob;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;

/** The music picker's jobs: device, file and online tabs, and trim and save handed back to the effect screen. */
@RunWith(RobolectricTestRunner.class)
public class MusicPickerTest {

    /**
     * Makes a mono 440 Hz sine of secs seconds with the ffmpeg program and requires exit code 0.
     * The same length in milliseconds, 3000 for secs 3, is then registered with the player and
     * metadata shadows, which serve registered values rather than reading the file.
     */
    static File tone(File f, int secs) throws Exception {
        f.getParentFile().mkdirs();
        Process p = new ProcessBuilder("/usr/bin/ffmpeg", "-y", "-loglevel", "error", "-f", "lavfi", "-i",
                "sine=frequency=440:duration=" + secs, "-ac", "1", f.getPath()).inheritIO().start();
        assertEquals(0, p.waitFor());
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(f.getPath()), new ShadowMediaPlayer.MediaInfo(secs * 1000, 0));
        ShadowMediaMetadataRetriever.addMetadata(f.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "" + secs * 1000);
        return f;
    }

    /**
     * Grants storage first, then builds, creates and resumes the picker and selects the given tab:
     * 0 online, 1 device music, 2 file browser.
     */
    private static audio_activity_tab open(int tab) {
        TestHost.grantStorage();
        audio_activity_tab act = Robolectric.buildActivity(audio_activity_tab.class).setup().get();
        act.tabs.getTabAt(tab).select();
        TestHost.idleUntil(() -> true);
        return act;
    }

    /**
     * Waits until the list has more than pos items, then measures and lays it out at 480x2000.
     * Without a layout pass a RecyclerView binds no holders, and findViewHolderForAdapterPosition
     * would return null.
     */
    private static View row(RecyclerView rv, int pos, int id) {
        TestHost.idleUntil(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() > pos);
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 2000);
        return rv.findViewHolderForAdapterPosition(pos).itemView.findViewById(id);
    }

    @Test
    public void musicTabListsDeviceMp3sAndPlaysFromLeftThumb() throws Exception {
        TestHost.MediaProvider.install();
        File dir = new File(TestHost.app().getFilesDir(), "Music");
        File song = tone(new File(dir, "Song.mp3"), 3);
        // Each provider row is the file and its duration in milliseconds.
        TestHost.MediaProvider.audio.add(new Object[]{song, 3000L});
        TestHost.MediaProvider.audio.add(new Object[]{tone(new File(dir, "Other.wav"), 1), 1000L});
        TestHost.MediaProvider.audio.add(new Object[]{tone(new File(dir, "temp.mp3"), 1), 1000L});
        audio_activity_tab act = open(1);
        RecyclerView rv = act.fragment_selectAudio.getView().findViewById(R.id.gridview);
        // Of the three rows only Song.mp3 is listed, so the wav and the file named temp.mp3 are
        // left out; its 3000 ms shows as ( 00:03 ).
        assertEquals("( 00:03 )", ((TextView) row(rv, 0, R.id.tv_musicduaration)).getText().toString());
        assertEquals(1, rv.getAdapter().getItemCount());
        // Picking a row starts playback and sets the right thumb to the full 3000 ms.
        row(rv, 0, R.id.rl_main).performClick();
        TestHost.idleUntil(() -> true);
        assertTrue(audio_activity_tab.mp.isPlaying());
        assertEquals(3000, act.seekbar_music.getRightProgress());
        row(rv, 0, R.id.playpauese).performClick();
        assertFalse(audio_activity_tab.mp.isPlaying());
        act.seekbar_music.setLeftProgress(1000);
        // Once the left thumb is moved to 1000, play starts from 1000 ms rather than from 0.
        row(rv, 0, R.id.playpauese).performClick();
        TestHost.idleUntil(() -> true);
        assertTrue(audio_activity_tab.mp.isPlaying());
        assertEquals(1000, audio_activity_tab.mp.getCurrentPosition());
        // A second pick releases the player of the first.
        MediaPlayer first = audio_activity_tab.mp;
        row(rv, 0, R.id.rl_main).performClick();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
    }

    /** Rotation recreates the picker; the restored tabs still hand their picks to it. */
    @Test
    public void pickerSurvivesRecreation() throws Exception {
        // After recreation the fragment manager holds restored Fragment_selectAudio instances;
        // clicking the first row in each must set filepath on the new activity, not the old one.
        TestHost.MediaProvider.install();
        File song = tone(new File(TestHost.app().getFilesDir(), "Music/Song.mp3"), 1);
        TestHost.MediaProvider.audio.add(new Object[]{song, 1000L});
        TestHost.grantStorage();
        ActivityController<audio_activity_tab> controller = Robolectric.buildActivity(audio_activity_tab.class).setup();
        controller.get().tabs.getTabAt(1).select();
        TestHost.idleUntil(() -> true);
        audio_activity_tab act = controller.recreate().get();
        for (Fragment f : act.getSupportFragmentManager().getFragments()) {
            if (f instanceof Fragment_selectAudio) {
                row(f.getView().findViewById(R.id.gridview), 0, R.id.rl_main).performClick();
            }
        }
        assertEquals(song.getPath(), act.filepath);
    }

    /**
     * Joins the text of view id from every row, each followed by a comma, for example a.mp3,Pop,;
     * an empty list gives an empty string.
     */
    private static String names(RecyclerView rv, int id) {
        StringBuilder sb = new StringBuilder();
        TestHost.idleUntil(() -> rv.getAdapter() != null);
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            sb.append(((TextView) row(rv, i, id)).getText()).append(',');
        }
        return sb.toString();
    }

    /**
     * The loop has no end condition of its own and stops only on a match, so the name must be in
     * the list.
     */
    private static void tap(RecyclerView rv, int id, String name, int clickId) {
        for (int i = 0; ; i++) {
            if (((TextView) row(rv, i, id)).getText().toString().equals(name)) {
                row(rv, i, clickId).performClick();
                return;
            }
        }
    }

    @Test
    public void fileTabBrowsesFoldersAndBackClosesAtRoot() throws Exception {
        File top = new File("/storage/emulated/0/T11Music");
        try {
            tone(new File(top, "Pop/b.wav"), 1);
            tone(new File(top, "a.mp3"), 1);
            // notes.txt is a one-byte non-audio file that must stay out of the listing.
            TestHost.writeFile(new File(top, "notes.txt"), new byte[1]);
            audio_activity_tab act = open(2);
            View v = act.fragment_fileselectAudio.getView();
            RecyclerView list = v.findViewById(R.id.mlist), crumbs = v.findViewById(R.id.ll_listview_top);
            tap(list, R.id.txt_name_folderr, "T11Music", R.id.rl_main_folder);
            // Inside T11Music only the audio file and the folder show, in this order.
            assertEquals("a.mp3,Pop,", names(list, R.id.txt_name_folderr));
            tap(list, R.id.txt_name_folderr, "Pop", R.id.rl_main_folder);
            assertEquals("b.wav,", names(list, R.id.txt_name_folderr));
            // The breadcrumb list names each level from root down, and tapping a crumb jumps
            // straight back to that folder.
            assertEquals("root,T11Music,Pop,", names(crumbs, R.id.tv_top));
            tap(crumbs, R.id.tv_top, "T11Music", R.id.tv_top);
            assertEquals("a.mp3,Pop,", names(list, R.id.txt_name_folderr));
            tap(list, R.id.txt_name_folderr, "a.mp3", R.id.rl_main_folder);
            assertEquals(new File(top, "a.mp3").getPath(), act.filepath);
            // Back first climbs from Pop to T11Music, then to the root list, and only a third back
            // at the root finishes the activity.
            tap(list, R.id.txt_name_folderr, "Pop", R.id.rl_main_folder);
            act.onBackPressed();
            assertEquals("a.mp3,Pop,", names(list, R.id.txt_name_folderr));
            act.onBackPressed();
            assertTrue(names(list, R.id.txt_name_folderr).contains("T11Music,"));
            assertFalse(act.isFinishing());
            act.onBackPressed();
            assertTrue(act.isFinishing());
            // The default is true, so a missing result extra fails here just as a true one would.
            assertFalse(shadowOf(act).getResultIntent().getBooleanExtra("result", true));
        } finally {
            TestHost.app().deleteFile(top);
        }
    }

    @Test
    public void onlineTabListsServerMusicCachedADayAndDownloadsAfterAd() throws Exception {
        // With wifi off and no server yet, the online tab shows its noInternet view instead of a
        // list.
        TestHost.wifi(false);
        View none = open(0).onlineMusicFragment.getView();
        assertEquals(View.VISIBLE, none.findViewById(R.id.noInternet).getVisibility());
        TestHost.startServer();
        TestHost.wifi(true);
        audio_activity_tab act = open(0);
        RecyclerView rv = act.onlineMusicFragment.getView().findViewById(R.id.gridview);
        assertTrue(names(rv, R.id.tv_musicname).contains("Evening Tone.mp3,"));
        SharedPreferences prefs = act.getSharedPreferences("USER_PREF", 0);
        String served = prefs.getString("MusicRes", "");
        // Replaces the cached server answer with one entry whose assets point at
        // StoreTest.droppingUrl(). The next opening lists only Cached.mp3, so while the cache date
        // is current the tab reads MusicRes instead of asking the server.
        prefs.edit().putString("MusicRes", "{'data':[{'id':1,'title':'Cached','assets':'" + StoreTest.droppingUrl() + "','assets_size':9000,'duration':'1'}]}").commit();
        audio_activity_tab cached = open(0);
        assertEquals("Cached.mp3,", names(cached.onlineMusicFragment.getView().findViewById(R.id.gridview), R.id.tv_musicname));
        // Two pages away the tab's view is dropped; coming back builds it again from the cache.
        for (int tab : new int[]{1, 2, 0}) {
            cached.tabs.getTabAt(tab).select();
        }
        RecyclerView again = cached.onlineMusicFragment.getView().findViewById(R.id.gridview);
        assertEquals("Cached.mp3,", names(again, R.id.tv_musicname));
        // A download that breaks off is neither handed on nor kept.
        tap(again, R.id.tv_musicname, "Cached.mp3", R.id.rl_main);
        ShadowDialog.getLatestDialog().findViewById(R.id.rl_watch).performClick();
        Dialog cut = ShadowDialog.getLatestDialog();
        TestHost.idleUntil(() -> !cut.isShowing());
        assertNull(cached.filepath);
        assertFalse(new File(Glob.getOnlineMusicPath(act), "Cached.mp3").exists());
        // Backdating MusicDate makes the cache stale, so the next opening fetches from the server
        // again: the list must match the first served list, and MusicRes must hold the served
        // answer once more.
        prefs.edit().putString("MusicDate", "2000/01/01").commit();
        assertEquals(names(rv, R.id.tv_musicname), names(open(0).onlineMusicFragment.getView().findViewById(R.id.gridview), R.id.tv_musicname));
        assertEquals(served, prefs.getString("MusicRes", ""));

        // The download is saved under the title with its space removed, EveningTone.mp3. It gets a
        // 2000 ms shadow duration so playback can start once the download completes.
        File file = new File(Glob.getOnlineMusicPath(act), "EveningTone.mp3");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), new ShadowMediaPlayer.MediaInfo(2000, 0));
        tap(rv, R.id.tv_musicname, "Evening Tone.mp3", R.id.rl_main);
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals(act.getString(R.string.please_watch_full_video_ad_to_use_this_music), ((TextView) ask.findViewById(R.id.txtMsg)).getText().toString());
        ask.findViewById(R.id.rl_watch).performClick();
        Dialog download = ShadowDialog.getLatestDialog();
        TestHost.idleUntil(() -> file.getPath().equals(act.filepath) && audio_activity_tab.mp.isPlaying());
        assertEquals("100%", ((TextView) download.findViewById(R.id.download_progress)).getText().toString());
        assertFalse(download.isShowing());
        // Matching the byte length of the server's Evening_Tone.mp3 shows the whole file arrived.
        assertEquals(new File("stubs/server/data/music/Evening_Tone.mp3").length(), file.length());
    }

    /**
     * Reads the effect screen's private mPlayer by reflection; a reflection failure becomes an
     * AssertionError so the test fails instead of needing a checked exception.
     */
    private static MediaPlayer player(Activity a) {
        try {
            Field f = SelectEffectActivity.class.getDeclaredField("mPlayer");
            f.setAccessible(true);
            return (MediaPlayer) f.get(a);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * With csv=p=0, ffprobe prints only the format duration in seconds, for example 2.000000,
     * which is parsed as a double.
     */
    static double probe(File f) throws Exception {
        Process p = new ProcessBuilder("/usr/bin/ffprobe", "-v", "error", "-show_entries", "format=duration", "-of", "csv=p=0", f.getPath()).start();
        return Double.parseDouble(new String(p.getInputStream().readAllBytes()).trim());
    }

    @Test
    public void trimSavesSliceAndEffectScreenPlaysIt() throws Exception {
        TestHost.MediaProvider.install();
        MyApplication app = TestHost.app();
        TestHost.MediaProvider.audio.add(new Object[]{tone(new File(app.getFilesDir(), "Music/Song.mp3"), 4), 4000L});
        // The trim is written to temp.mp3 in TEMP_DIRECTORY_AUDIO, registered at 2000 ms so the
        // effect screen can play it later.
        File out = new File(app.TEMP_DIRECTORY_AUDIO, "temp.mp3");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(out.getPath()), new ShadowMediaPlayer.MediaInfo(2000, 0));
        // The photo is eight zero bytes; only its path is needed for the processedImagePath extra.
        File photo = TestHost.writeFile(new File(app.getFilesDir(), "photo.png"), new byte[8]);
        SelectEffectActivity effect = Robolectric.buildActivity(SelectEffectActivity.class,
                new Intent(app, SelectEffectActivity.class).putExtra("processedImagePath", photo.getPath())).setup().get();
        TestHost.idleUntil(() -> app.getMusicData() != null);
        TestHost.idleUntil(() -> player(effect) != null);
        // The theme player is kept so the test can see later that choosing music replaced it.
        MediaPlayer themePlayer = player(effect);
        effect.findViewById(R.id.ll_ibAddMusic_click).performClick();
        // Add music must start the picker for a result with request code 101; TestHost.follow then
        // opens that started activity.
        ShadowActivity.IntentForResult ask = shadowOf(effect).peekNextStartedActivityForResult();
        assertEquals(101, ask.requestCode);
        audio_activity_tab act = TestHost.follow(effect, audio_activity_tab.class);
        // Saving before any pick only shows a toast and leaves the picker open.
        act.card_add_music.performClick();
        assertEquals("Please Select Audio File", ShadowToast.getTextOfLatestToast());
        act.tabs.getTabAt(1).select();
        row(act.fragment_selectAudio.getView().findViewById(R.id.gridview), 0, R.id.rl_main).performClick();
        TestHost.idleUntil(() -> true);
        act.seekbar_music.setLeftProgress(1000);
        // Trimming to 1000 and 3000 ms shows as 00:01 and 00:03.
        act.seekbar_music.setRightProgress(3000);
        assertEquals("00:01", act.left_pointer_music.getText().toString());
        assertEquals("00:03", act.right_pointer_music.getText().toString());
        // Saving finishes with result true, points the app's music data at the trimmed file, and
        // records 3000 - 1000 = 2000 ms; ffprobe must agree within 0.1 s.
        act.card_add_music.performClick();
        TestHost.idleUntil(act::isFinishing);
        Intent result = shadowOf(act).getResultIntent();
        assertTrue(result.getBooleanExtra("result", false));
        assertEquals(out.getAbsolutePath(), app.getMusicData().track_data);
        assertEquals(2000, app.getMusicData().track_duration);
        assertEquals(2.0, probe(out), 0.1);

        // Handing the result back as RESULT_OK must make the preview tap build and play a new
        // player rather than reuse the theme one.
        shadowOf(effect).receiveResult(ask.intent, Activity.RESULT_OK, result);
        effect.findViewById(R.id.effectPreviewLayout).performClick();
        assertNotSame(themePlayer, player(effect));
        assertTrue(player(effect).isPlaying());
    }
}
