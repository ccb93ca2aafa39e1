/*
 * Robolectric tests drive the home screen after a real splash start, so each test begins with the
 * settings and the more-apps list that the splash loaded. home() builds that path. click() runs
 * whatever a tap posts, and next() pops one started intent at a time, so assertions read launches
 * in the order they happened. The ad switches and links in AppManage, ADS_SplashActivity and
 * AppOpenManager are static and shared by every test, so they are saved before each test and put
 * back after it. One test also rebuilds the process lifecycle owner by reflection so that leaving
 * and returning to the app behaves as it would in a new process.
 */
package animation.effect.movie.maker.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ProcessLifecycleOwner;

import animation.effect.movie.maker.Dialog.LoadingDialog;
import animation.effect.movie.maker.ExitActivity1;
import animation.effect.movie.maker.MyApplication;
import animation.effect.movie.maker.R;
import animation.effect.movie.maker.TestHost;
import animation.effect.movie.maker.Utill.Ads;

import com.pesonal.adsdk.ADS_SplashActivity;
import com.pesonal.adsdk.AppManage;
import com.pesonal.adsdk.AppOpenManager;
import com.pesonal.adsdk.MoreApp_Data;
import com.pesonal.adsdk.QurekaAppOpenAds;
import com.pesonal.adsdk.QurekaIntAds;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** The home screen's jobs: permissions, share/rate/privacy, more apps, exit sheet and screen, house ads, loaders. */
@RunWith(RobolectricTestRunner.class)
public class DashboardTest {
    /**
     * Prefix of the store links checked below; the tests append a package name to it.
     */
    private static final String STORE = "https://play.google.com/store/apps/details?id=";
    /**
     * The static links as they were before the test; some tests blank them out to reach the error
     * toast.
     */
    private String qurekaUrl, privacyLink;

    @Before
    public void save() {
        qurekaUrl = AppManage.QUREKA_URL;
        privacyLink = AppManage.app_privacyPolicyLink;
    }

    @After
    public void reset() {
        // These switches are static, so a test that turns house ads on would leave them on for the
        // next test. They are put back to the off values that the other tests expect.
        ADS_SplashActivity.appShowaAd = 0;
        AppManage.appShowQurekaAd = 0;
        AppOpenManager.isShowingAd = false;
        AppManage.QUREKA_URL = qurekaUrl;
        AppManage.app_privacyPolicyLink = privacyLink;
    }

    /** Splash loads the settings and more apps, opens home and is closed as the system would close it. */
    private static ActivityController<DashboardActivity> home() {
        // The splash reads its settings from the server that TestHost starts, so the server has to
        // be up before the splash is built.
        TestHost.startServer();
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        // Polls the main looper until the splash finishes, which happens once it has started the
        // next screen.
        TestHost.idleUntil(() -> splash.get().isFinishing());
        Intent intent = shadowOf(splash.get()).getNextStartedActivity();
        assertEquals(DashboardActivity.class.getName(), intent.getComponent().getClassName());
        // Home is built from the splash's own intent, so it gets any extras the splash passed.
        ActivityController<DashboardActivity> home = Robolectric.buildActivity(DashboardActivity.class, intent).setup();
        // The splash is torn down only after home is set up, matching a device, where the next
        // activity resumes before the previous one stops.
        splash.pause().stop().destroy();
        return home;
    }

    /** Robolectric makes an application for each test but keeps the process-wide lifecycle owner: it is set back to a
     *  fresh process whose observers are this application's alone, as on a device, before its provider is installed. */
    @SuppressWarnings("unchecked")
    private static void freshProcessLifecycle() throws Exception {
        Object owner = ProcessLifecycleOwner.get();
        // Only observers that are also activity lifecycle callbacks of this test's application are
        // carried over, so observers left by earlier tests' applications are dropped.
        List<?> callbacks = (List<?>) field(Application.class, "mActivityLifecycleCallbacks").get(TestHost.app());
        // A new registry starts in the INITIALIZED state, so adding the observers dispatches no
        // events to them yet.
        LifecycleRegistry registry = new LifecycleRegistry((LifecycleOwner) owner);
        for (Map.Entry<LifecycleObserver, ?> e : (Iterable<Map.Entry<LifecycleObserver, ?>>) field(LifecycleRegistry.class, "mObserverMap").get(((LifecycleOwner) owner).getLifecycle())) {
            if (callbacks.contains(e.getKey())) registry.addObserver(e.getKey());
        }
        // After this swap, ProcessLifecycleOwner reports its events through the new registry.
        field(ProcessLifecycleOwner.class, "mRegistry").set(owner, registry);
        // Zero counters and both sent flags set to true are the values these fields hold in a
        // process with no started activity, so the next start is seen as the app coming to the
        // foreground.
        for (String name : new String[]{"mStartedCounter", "mResumedCounter", "mPauseSent", "mStopSent"}) {
            field(ProcessLifecycleOwner.class, name).set(owner, name.endsWith("Sent") ? (Object) true : (Object) 0);
        }
        TestHost.installLifecycle();
    }

    private static Field field(Class<?> cls, String name) throws Exception {
        // getDeclaredField looks only at the named class, so a field declared in a superclass
        // throws NoSuchFieldException.
        Field f = cls.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        // Idling after the click runs anything the click posted, such as a dialog or an activity
        // start, before the test checks it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Intent next(Activity a) {
        // Each call removes the intent it returns from the shadow's queue, so successive calls
        // read launches in order, and null means nothing else was started.
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void startAndCreationsAskForPermissionsThenGoOn() {
        TestHost.MediaProvider.install();
        DashboardActivity a = home().get();
        // The start button first shows a dialog, and its positive button is what triggers the
        // permission request.
        click(a, R.id.start);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(Arrays.asList(shadowOf(a).getLastRequestedPermission().requestedPermissions).contains(Manifest.permission.READ_MEDIA_IMAGES));
        // Robolectric records a permission request as a started activity with this action, and the
        // next null shows that nothing else was launched.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", next(a).getAction());
        assertNull(next(a));
        // The old storage permissions don't give media access on this SDK: still asks.
        shadowOf(a.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Dialog asked = ShadowDialog.getLatestDialog();
        click(a, R.id.creation);
        // A different latest dialog means the creation button asked again instead of opening its
        // screen.
        assertNotEquals(asked, ShadowDialog.getLatestDialog());
        assertNull(next(a));
        // Once TestHost grants storage, each button opens its screen directly.
        TestHost.grantStorage();
        click(a, R.id.start);
        TestHost.follow(a, SelectOptionActivity.class);
        click(a, R.id.creation);
        TestHost.follow(a, CreationActivity.class);
    }

    @Test
    public void shareRateAndPrivacyOpenTheirLinks() {
        DashboardActivity a = home().get();
        // Both the share text and the web fallback for rating use this store link.
        String store = STORE + a.getPackageName();
        click(a, R.id.share);
        Intent chooser = next(a);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The shared text is inside the chooser's EXTRA_INTENT and ends with the store link.
        assertTrue(((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT).endsWith(store));
        click(a, R.id.rate);
        // With no activity check, the market link counts as launchable, so it is the one opened.
        assertEquals("market://details?id=" + a.getPackageName(), next(a).getDataString());
        // No market app: only a browser answers.
        shadowOf(a.getApplication()).checkActivities(true);
        // checkActivities(true) makes a launch that no activity can resolve throw, so the screen
        // has to fall back; the resolve info is registered for the exact http Uri the fallback
        // uses.
        Uri web = Uri.parse(store.replace("https", "http"));
        shadowOf(a.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, web), new ResolveInfo());
        click(a, R.id.rate);
        assertEquals(web, next(a).getData());
        // Turned off again so the custom tab below needs no resolve info.
        shadowOf(a.getApplication()).checkActivities(false);
        click(a, R.id.txtPrivacyPolicy);
        Intent tab = next(a);
        assertEquals("http://api.example/privacy.html", tab.getDataString());
        // A CustomTabsIntent carries EXTRA_SESSION even without a session, so this shows the link
        // went through a custom tab and not a plain view intent.
        assertTrue(tab.hasExtra(CustomTabsIntent.EXTRA_SESSION));
        // An empty privacy link takes the error path: a toast and no launch.
        AppManage.app_privacyPolicyLink = "";
        click(a, R.id.txtPrivacyPolicy);
        assertEquals("Server Error!!!", ShadowToast.getTextOfLatestToast());
        assertNull(next(a));
    }

    @Test
    public void giftButtonsOpenMoreAppsAndStorePages() {
        DashboardActivity a = home().get();
        click(a, R.id.llGift1);
        // llGift1 always opens this one app's store page.
        assertEquals(STORE + "com.example.ringtonemaker", next(a).getDataString());
        click(a, R.id.llGift);
        MoreAppActivity m = TestHost.follow(a, MoreAppActivity.class);
        GridView top = m.findViewById(R.id.gridview), rest = m.findViewById(R.id.gridview2);
        // With this server list, six apps fill the top grid and the remaining two go to the lower
        // one.
        assertEquals(6, top.getAdapter().getCount());
        assertEquals(2, rest.getAdapter().getCount());
        assertEquals(View.VISIBLE, m.findViewById(R.id.layout).getVisibility());
        // Index 1 in the lower grid is list index 6 + 1 = 7, because the top grid holds the first
        // six.
        rest.getChildAt(1).performClick();
        assertEquals(STORE + MyApplication.arrayList.get(7).getApp_packageName(), next(m).getDataString());
        // Back finishes the more-apps screen.
        m.onBackPressed();
        assertTrue(m.isFinishing());
        // Without more apps the developer's store page opens instead.
        MyApplication.arrayList.clear();
        // The list is static on MyApplication, so clearing it changes what the gift button does
        // without rebuilding home.
        click(a, R.id.llGift);
        assertEquals("https://play.google.com/store/apps/developer?id=Example.Developer", next(a).getDataString());
    }

    @Test
    public void backTogglesExitSheetWhoseExitOpensExitScreen() {
        DashboardActivity a = home().get();
        View sheet = a.findViewById(R.id.ll_exit);
        // On home, back toggles the exit sheet instead of leaving: the first press shows the sheet
        // with its ad card, and the second hides it.
        a.onBackPressed();
        assertEquals(View.VISIBLE, sheet.getVisibility());
        assertEquals(View.VISIBLE, sheet.findViewById(R.id.cv_ad).getVisibility());
        a.onBackPressed();
        assertEquals(View.GONE, sheet.getVisibility());
        a.onBackPressed();
        // The exit button hides the sheet before it opens the exit screen.
        sheet.findViewById(R.id.cv_ad_call_to_action2).performClick();
        assertEquals(View.GONE, sheet.getVisibility());
        ExitActivity e = TestHost.follow(a, ExitActivity.class);
        String featured = ((TextView) e.findViewById(R.id.tv_appname)).getText().toString();
        GridView grid = e.findViewById(R.id.gridview);
        // One app is featured, so the grid holds the list size minus one, and no row repeats the
        // featured name.
        assertEquals(MyApplication.arrayList.size() - 1, grid.getAdapter().getCount());
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            assertNotEquals(featured, ((TextView) grid.getAdapter().getView(i, null, grid).findViewById(R.id.tv_name)).getText());
        }
        e.findViewById(R.id.lv_root).performClick();
        // The package is looked up by name because the test does not fix which app is featured.
        String pkg = MyApplication.arrayList.stream().filter(d -> d.getApp_name().equals(featured)).findFirst().get().getApp_packageName();
        assertEquals(STORE + pkg, next(e).getDataString());
    }

    @Test
    public void exitScreenOpensWithOneMoreAppOrNone() {
        // Both exit screen classes use the same view ids, so one loop checks the same two cases on
        // each.
        for (Class<? extends Activity> exit : Arrays.asList(ExitActivity.class, ExitActivity1.class)) {
            MyApplication.arrayList.clear();
            // With a single app, that app is featured and the grid is empty; with an empty list,
            // the featured card is hidden.
            MyApplication.arrayList.add(new MoreApp_Data("Only", "com.example.only", "", ""));
            Activity e = Robolectric.buildActivity(exit).setup().get();
            assertEquals("Only", ((TextView) e.findViewById(R.id.tv_appname)).getText().toString());
            assertEquals(0, ((GridView) e.findViewById(R.id.gridview)).getAdapter().getCount());
            MyApplication.arrayList.clear();
            e = Robolectric.buildActivity(exit).setup().get();
            assertEquals(View.GONE, e.findViewById(R.id.lv_root).getVisibility());
        }
    }

    @Test
    public void houseAdsShowWhenSettingsTurnThemOn() throws Exception {
        // This runs before home() so that the start of this test counts as the process coming to
        // the foreground.
        freshProcessLifecycle();
        ActivityController<DashboardActivity> c = home();
        DashboardActivity a = c.get();
        // Both switches are turned on after home is up, so the next gift tap shows a house
        // interstitial instead of launching right away.
        ADS_SplashActivity.appShowaAd = 1;
        AppManage.appShowQurekaAd = 1;
        click(a, R.id.llGift);
        QurekaIntAds ad = (QurekaIntAds) ShadowDialog.getLatestDialog();
        assertTrue(ad.isShowing());
        // The launch is held back while the ad is showing.
        assertNull(next(a));
        // A volume key leaves the ad up.
        ad.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        // The volume key reaches the dialog but does not dismiss it.
        assertTrue(ad.isShowing());
        ad.findViewById(R.id.cv_ad_call_to_action).performClick();
        assertEquals("http://api.example/house_ad.html", next(a).getDataString());
        // A blank house URL takes the error toast path.
        AppManage.QUREKA_URL = "";
        ad.findViewById(R.id.cv_ad_call_to_action).performClick();
        assertEquals("Server Error!!!", ShadowToast.getTextOfLatestToast());
        ad.findViewById(R.id.qurekaAdsClose).performClick();
        assertFalse(ad.isShowing());
        // Closing the ad releases the launch that the earlier tap asked for.
        assertEquals(MoreAppActivity.class.getName(), next(a).getComponent().getClassName());

        // Leaving the app and coming back.
        c.pause().stop();
        // ProcessLifecycleOwner sends its background events after a short delay, which a second of
        // idling covers; no app-open ad may appear while the app is away.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(ShadowDialog.getLatestDialog() instanceof QurekaAppOpenAds);
        // Coming back shows the app-open house ad on top of home itself.
        c.restart().resume();
        Dialog open = ShadowDialog.getLatestDialog();
        assertTrue(open instanceof QurekaAppOpenAds && open.isShowing());
        assertSame(a, ((QurekaAppOpenAds) open).mContext);
        open.findViewById(R.id.qurekaAdsClose).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Closing the ad must also clear the static isShowingAd flag, which reset() would
        // otherwise have to clear.
        assertFalse(open.isShowing() || AppOpenManager.isShowingAd);

        a.onBackPressed();
        // With ads on, the exit sheet holds a house native ad in its ad slot.
        View houseAd = a.findViewById(R.id.ll_native_ad).findViewById(R.id.qurekaAds);
        assertNotNull(houseAd);
        assertEquals(View.VISIBLE, a.findViewById(R.id.ll_exit).getVisibility());
    }

    @Test
    public void loadingDialogsShowTheirText() {
        // A plain Activity host is enough because LoadingDialog is shown through the framework
        // fragment manager.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        for (String text : new String[]{"Saving video", ""}) {
            LoadingDialog d = new LoadingDialog();
            Bundle args = new Bundle();
            args.putString("adsText", text);
            d.setArguments(args);
            d.show(host.getFragmentManager(), text);
            // executePendingTransactions makes the show happen now, so getDialog() below is not
            // null.
            host.getFragmentManager().executePendingTransactions();
            // Empty text falls back to the default label.
            assertEquals(text.isEmpty() ? "Loading..." : text, ((TextView) d.getDialog().findViewById(R.id.text)).getText().toString());
        }
        // startLoader1 returns a dialog that is already showing, and stopLoader1 dismisses that
        // same dialog.
        Dialog loader = Ads.startLoader1(host);
        assertTrue(loader.isShowing() && loader.findViewById(R.id.text) != null);
        Ads.stopLoader1(loader);
        assertFalse(loader.isShowing());
    }
}
