/*
 * Drives the theme and sticker stores end to end under Robolectric, with real network calls to the
 * stub server and real files on disk. Each test builds the effect screen, or a store on its own,
 * and runs the main looper until the store's list has loaded. It then taps through the premium and
 * download dialogs and checks the download folder, the unzipped pack and the result handed back.
 * The helpers chain together: open passes the started store to list, download taps the first row,
 * and cancelThenDownload calls download twice. Tests that check offline behaviour switch Wi-Fi off
 * after setUp has turned it on.
 */
package animation.effect.movie.maker.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import animation.effect.movie.maker.Model.StickerCategoryModel;
import animation.effect.movie.maker.MyApplication;
import animation.effect.movie.maker.R;
import animation.effect.movie.maker.TestHost;
import animation.effect.movie.maker.Utill.Glob;
import animation.effect.movie.maker.Utill.Utils;

import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;

/** The theme and sticker stores, opened from the effect screen; downloads come from the stub server. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StoreTest {

    @Before
    public void setUp() {
        // Runs before each test, so every store fetch and download can reach the stub server, with
        // storage granted and a Wi-Fi network reported.
        TestHost.startServer();
        TestHost.grantStorage();
        TestHost.wifi(true);
    }

    /**
     * Builds the effect screen from a fresh 64×64 PNG passed as processedImagePath, and returns
     * only once its media player exists.
     */
    private SelectEffectActivity effect() throws Exception {
        File photo = new File(TestHost.app().getFilesDir(), "photo.png");
        try (FileOutputStream os = new FileOutputStream(photo)) {
            Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        // The shadow media player can only prepare sources that have been registered this way;
        // this one gets a 10000 ms duration and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(new File(MyApplication.getInstance().TEMP_DIRECTORY_AUDIO, "temp.mp3").getPath()),
                new ShadowMediaPlayer.MediaInfo(10000, 0));
        SelectEffectActivity effect = Robolectric.buildActivity(SelectEffectActivity.class,
                new Intent().putExtra("processedImagePath", photo.getPath())).setup().get();
        // mPlayer may not be set when setup returns, so the main looper is run until it is.
        TestHost.idleUntil(() -> effect.mPlayer != null);
        return effect;
    }

    /** Opens the store from the given button and waits for its list. */
    private static <T extends Activity> T open(SelectEffectActivity effect, int button, Class<T> cls) {
        // The click only records a start request; follow builds the store from that intent, and
        // list waits for the store's rows.
        effect.findViewById(button).performClick();
        return list(TestHost.follow(effect, cls));
    }

    private static <T extends Activity> T list(T store) {
        // The progress bar turns GONE once loading ends, and that also happens when the store ends
        // on its no-data message.
        TestHost.idleUntil(() -> store.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        RecyclerView rv = store.findViewById(R.id.rv_store);
        // A RecyclerView creates view holders only when it is measured and laid out, so the fixed
        // 480×800 pass lets findViewHolderForAdapterPosition(0) in download return a holder.
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 800);
        return store;
    }

    private static int count(Activity store) {
        RecyclerView.Adapter<?> adapter = ((RecyclerView) store.findViewById(R.id.rv_store)).getAdapter();
        // A store that has no adapter set counts as empty instead of throwing.
        return adapter == null ? 0 : adapter.getItemCount();
    }

    /** Taps the first item, watches the ad in the premium dialog and returns the download dialog. */
    private static Dialog download(Activity store) {
        ((RecyclerView) store.findViewById(R.id.rv_store)).findViewHolderForAdapterPosition(0).itemView.performClick();
        // getLatestDialog returns the dialog shown most recently, so right after the tap that is
        // the premium dialog.
        Dialog premium = ShadowDialog.getLatestDialog();
        assertTrue(premium.isShowing());
        premium.findViewById(R.id.rl_watch).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Checking identity against premium proves that a new dialog opened, instead of the
        // premium one still being the latest.
        assertTrue(dialog != premium && dialog.isShowing());
        return dialog;
    }

    /** A cancelled download leaves nothing behind; a second one unzips into the folder and closes the store. */
    private static void cancelThenDownload(Activity store, String folder, String name) {
        // The first attempt is cancelled at once; its progress label is held before the click so
        // it can still be read after the dialog goes.
        Dialog cancelled = download(store);
        TextView progress = cancelled.findViewById(R.id.download_progress);
        cancelled.findViewById(R.id.bt_cancel).performClick();
        // The cancelled dialog shows "0 %" with a space, unlike the "100%" checked after a
        // finished download.
        TestHost.idleUntil(() -> progress.getText().toString().equals("0 %"));
        // The download folder must be empty, so no partial zip is left behind by the cancel.
        assertEquals(0, new File(Glob.getDownloadDirectoryPath(store)).list().length);
        assertFalse(new File(folder, name).exists());
        assertFalse(store.isFinishing());

        // The second attempt runs to the end; the store finishes itself only after the pack is in
        // place.
        Dialog dialog = download(store);
        TestHost.idleUntil(store::isFinishing);
        assertEquals("100%", ((TextView) dialog.findViewById(R.id.download_progress)).getText().toString());
        assertEquals(100, ((ProgressBar) dialog.findViewById(R.id.rh_progress_bar)).getProgress());
        // The folder is empty again after success, so the zip is removed once it has been
        // unzipped.
        assertEquals(0, new File(Glob.getDownloadDirectoryPath(store)).list().length);
        assertTrue(new File(folder, name + "/thumb.png").exists());
        assertEquals(Activity.RESULT_OK, shadowOf(store).getResultCode());
        // The result extra carries the pack's folder name, which the effect screen uses to pick
        // the new theme or pack.
        assertEquals(name, shadowOf(store).getResultIntent().getStringExtra("result"));
    }

    private static void handBack(SelectEffectActivity effect, Activity store) {
        // Delivers the store's result to the effect screen as the system would, with the store's
        // own intent as the request; the always-true condition idles the looper once so the work
        // the result posts can run.
        shadowOf(effect).receiveResult(store.getIntent(), shadowOf(store).getResultCode(), shadowOf(store).getResultIntent());
        TestHost.idleUntil(() -> true);
    }

    @Test
    public void themeStoreDownloadsThemeThatEffectPlays() throws Exception {
        SelectEffectActivity effect = effect();
        StoreActivity store = open(effect, R.id.imgStore, StoreActivity.class);
        // Expects the two entries in the stub server's theme list.
        assertEquals(2, count(store));
        cancelThenDownload(store, Glob.getZipPath(store), "bubbles");

        handBack(effect, store);
        // The first frame of the effect's current theme lies inside the bubbles folder, so the
        // downloaded theme was loaded.
        assertEquals("bubbles", new File(effect.zip.get(0)).getParentFile().getName());
        ViewGroup strip = effect.findViewById(R.id.effectLayout);
        assertEquals(2, strip.getChildCount());
        // Exactly the strip item named bubbles is selected, and every other item is not.
        for (int i = 0; i < 2; i++) {
            assertEquals(effect.themeArrayList.get(i).getName().equals("bubbles"), strip.getChildAt(i).findViewById(R.id.effectItem).isSelected());
        }
        // The frame runnable is left running, not paused, after the handback.
        assertFalse(effect.lockRunnable.isPause());
        Bitmap shown = ((BitmapDrawable) ((ImageView) effect.findViewById(R.id.ivOverlay)).getDrawable()).getBitmap();
        // The overlay bitmap must match, pixel for pixel, one of the theme's frame files, so a
        // frame of the new theme is on screen.
        assertTrue(effect.zip.stream().anyMatch(f -> shown.sameAs(BitmapFactory.decodeFile(f))));
    }

    @Test
    public void stickerStoreDownloadsPackThatEffectSelects() throws Exception {
        SelectEffectActivity effect = effect();
        // Clicks the add-stickers button before the store button, in the order a user follows.
        effect.findViewById(R.id.ll_ibAddStrickers).performClick();
        StickerStoreActivity store = open(effect, R.id.stickerMore, StickerStoreActivity.class);
        assertEquals(2, count(store));
        cancelThenDownload(store, Glob.getStickerPath(store), "shapes");

        handBack(effect, store);
        // Counts the selected categories, and each selected one must come from the shapes folder.
        int selected = 0;
        for (StickerCategoryModel c : effect.stickerCategoryArrayList) {
            if (c.isSelected()) {
                selected++;
                assertTrue(c.getPath(), c.getPath().contains("/shapes/"));
            }
        }
        assertEquals(1, selected);
        // The sticker list then holds three entries.
        assertEquals(3, effect.stickerArrayList.size());
    }

    /** A server on a free port that sends the start of a body and then drops the connection. */
    public static String droppingUrl() throws IOException {
        // Port 0 on the loopback address lets the system choose a free port.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            // A length of 0 makes the response chunked with no declared size, so the header alone
            // does not show the client that the body is short.
            exchange.sendResponseHeaders(200, 0);
            exchange.getResponseBody().write(new byte[3000]);
            exchange.getResponseBody().flush();
            // Throwing after 3000 bytes closes the exchange in the middle of the body, so the
            // client reads a stream that ends early.
            throw new IOException("dropped");
        });
        server.start();
        // The context "/" answers any path, so the x.zip name only serves as a file name for the
        // client.
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/x.zip";
    }

    /** A download that breaks off is not taken for a finished one; a pack declared as size 0 still arrives. */
    @Test
    public void brokenDownloadDeliversNothing() throws Exception {
        // With Wi-Fi off the stores do not fetch, so they list the responses stored below instead
        // of the server's.
        TestHost.wifi(false);
        // Fills in name, zip URL and declared zip_size for a one-item list.
        String item = "{\"flag\":\"true\",\"data\":[{\"name\":\"%s\",\"icon\":\"\",\"zip\":\"%s\",\"zip_size\":%d}]}";
        Activity host = Robolectric.buildActivity(Activity.class).get();
        // The declared 9000 bytes is more than the 3000 the dropping server sends.
        Utils.setEffectResponse(host, String.format(item, "bubbles", droppingUrl(), 9000));
        Utils.setStickerResponse(host, String.format(item, "shapes", droppingUrl(), 9000));
        for (Activity store : new Activity[]{list(Robolectric.buildActivity(StoreActivity.class).setup().get()),
                list(Robolectric.buildActivity(StickerStoreActivity.class).setup().get())}) {
            Dialog dialog = download(store);
            // The dialog closes, but the store stays open and the download folder is empty, so the
            // cut-off zip is neither used nor kept.
            TestHost.idleUntil(() -> !dialog.isShowing());
            assertFalse(store.isFinishing());
            assertEquals(0, new File(Glob.getDownloadDirectoryPath(store)).list().length);
        }
        // A zip_size of 0 cannot be compared with the bytes received, yet this download from the
        // stub server must still unzip its pack.
        Utils.setStickerResponse(host, String.format(item, "shapes", "http://api.example/stickers/shapes.zip", 0));
        StickerStoreActivity store = list(Robolectric.buildActivity(StickerStoreActivity.class).setup().get());
        Dialog dialog = download(store);
        TestHost.idleUntil(() -> !dialog.isShowing());
        assertTrue(new File(Glob.getStickerPath(store), "shapes/thumb.png").exists());
    }

    @Test
    public void storesNeedWifi() throws Exception {
        SelectEffectActivity effect = effect();
        // Mobile data is still a connected network, but the stores refuse it just the same.
        TestHost.wifi(false);
        for (int button : new int[]{R.id.imgStore, R.id.stickerMore}) {
            // Clears earlier toasts so the check reads only the toast from this button.
            ShadowToast.reset();
            effect.findViewById(button).performClick();
            assertEquals("Please check your internet connection..", ShadowToast.getTextOfLatestToast());
            // getNextStartedActivity returns null, so the click started no store.
            assertNull(shadowOf(effect).getNextStartedActivity());
        }
    }

    /** The list is fetched only when the cache is due and Wi-Fi is on; otherwise the cache, or a no-data message. */
    @Test
    public void listComesFromCacheUnlessDueOnWifi() {
        // With Wi-Fi off and nothing cached yet, both stores end on the no-data message.
        TestHost.wifi(false);
        StoreActivity store = list(Robolectric.buildActivity(StoreActivity.class).setup().get());
        assertEquals(View.VISIBLE, store.findViewById(R.id.tv_no_data).getVisibility());
        assertEquals(View.VISIBLE, list(Robolectric.buildActivity(StickerStoreActivity.class).setup().get())
                .findViewById(R.id.tv_no_data).getVisibility());

        TestHost.wifi(true);
        // On Wi-Fi with no cache the store fetches the server's two items and stamps today's date
        // as the effect response date.
        assertEquals(2, count(list(Robolectric.buildActivity(StoreActivity.class).setup().get())));
        assertEquals(Utils.getFormattedDate(), Utils.getEffectResDate(store));
        TestHost.wifi(false);
        // With Wi-Fi off again, the cached response still gives two items.
        assertEquals(2, count(list(Robolectric.buildActivity(StoreActivity.class).setup().get())));

        // A two-entry response placed in the cache; the next store shows three rows, where the
        // server gives two, so the rows come from this cache and not from a fetch.
        String two = "{\"flag\":\"true\",\"data\":[{\"name\":\"a\",\"icon\":\"\",\"zip\":\"\",\"zip_size\":1},{\"name\":\"b\",\"icon\":\"\",\"zip\":\"\",\"zip_size\":1}]}";
        Utils.setEffectResponse(store, two);
        TestHost.wifi(true);
        assertEquals(3, count(list(Robolectric.buildActivity(StoreActivity.class).setup().get())));
        // Backdating effectDate makes the cache due, so the next store on Wi-Fi fetches again and
        // shows the server's two items.
        store.getSharedPreferences("USER_PREF", 0).edit().putString("effectDate", "2000/01/01").commit();
        assertEquals(2, count(list(Robolectric.buildActivity(StoreActivity.class).setup().get())));
    }
}
