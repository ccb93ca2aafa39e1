package com.pesonal.adsdk;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.StringRequestListener;
import com.google.android.gms.ads.nativead.NativeAd;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import animation.effect.movie.maker.BuildConfig;

/**
 * Stands in for the ad SDK's AppManage. No network ad is loaded or shown: interstitials and
 * rewarded ads call back at once, and native ad containers stay empty and hidden. Only the house
 * ads (QurekaIntAds, QurekaAppOpenAds) are shown, when the settings turn them on. The settings and
 * the more-apps list come from the SDK's server through loadSettings.
 */
public class AppManage {
    private static final String TAG = "AppManage";

    // Colours of the house ads and the exit sheet, in the forms Color.parseColor accepts.
    public static String nativeAdBg = "#FFFFFF";
    public static String nativeAdButton = "#3F51B5";
    public static String nativeAdButtonText = "#FFFFFF";
    public static String nativeAdText = "#212121";
    // How many interstitial calls it takes to show one ad: on the main screen, on inner screens
    // and on back presses.
    public static int app_mainClickCntSwAd = 1;
    public static int app_innerClickCntSwAd = 1;
    public static int appBackClickCount = 1;
    public static int appExitScreen = 0;
    public static int appShowQurekaAd = 0;
    public static int appCloseQurekaAd = 0;
    public static int appBottomNavigationGone = 0;
    public static String QUREKA_URL = "";
    public static String app_privacyPolicyLink = "";

    private static AppManage instance;
    private static int clickCounter = 0;
    private Context context;

    public interface MyCallback {
        void callbackCall();
    }

    public interface SettingsCallback {
        void onSettingsLoaded(List<MoreApp_Data> moreApps);
    }

    public static AppManage getInstance(Context context) {
        if (instance == null) instance = new AppManage();
        instance.context = context;
        return instance;
    }

    /**
     * Fetches the settings and the more-apps list for this package, stores the settings in the
     * static fields and in the preferences named after the package, then hands the more apps to
     * the callback on the main thread. A failed request hands an empty list, so the app goes on
     * with the settings it has.
     */
    public void loadSettings(SettingsCallback callback) {
        final Context appContext = context.getApplicationContext();
        AndroidNetworking.post(BuildConfig.MAIN_URL + "Get_Ads")
                .addBodyParameter("package_name", appContext.getPackageName())
                .setPriority(Priority.HIGH)
                .build()
                .getAsString(new StringRequestListener() {
                    @Override
                    public void onResponse(String response) {
                        List<MoreApp_Data> moreApps = new ArrayList<>();
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            if (jsonObject.getString("flag").equalsIgnoreCase("true")) {
                                storeSettings(appContext, jsonObject.getJSONObject("settings"));
                                JSONArray apps = jsonObject.getJSONArray("more_apps");
                                for (int i = 0; i < apps.length(); i++) {
                                    JSONObject app = apps.getJSONObject(i);
                                    moreApps.add(new MoreApp_Data(app.getString("app_name"), app.getString("app_packageName"),
                                            app.getString("app_logo"), app.getString("app_shortDecription")));
                                }
                            }
                        } catch (Exception e) {
                            Log.e(TAG, "Get_Ads: " + e);
                            moreApps.clear();
                        }
                        callback.onSettingsLoaded(moreApps);
                    }

                    @Override
                    public void onError(ANError anError) {
                        Log.e(TAG, "Get_Ads: " + anError);
                        callback.onSettingsLoaded(new ArrayList<>());
                    }
                });
    }

    private static void storeSettings(Context context, JSONObject settings) {
        ADS_SplashActivity.appShowaAd = settings.optInt("appShowaAd", ADS_SplashActivity.appShowaAd);
        appShowQurekaAd = settings.optInt("appShowQurekaAd", appShowQurekaAd);
        appCloseQurekaAd = settings.optInt("appCloseQurekaAd", appCloseQurekaAd);
        appExitScreen = settings.optInt("appExitScreen", appExitScreen);
        appBottomNavigationGone = settings.optInt("appBottomNavigationGone", appBottomNavigationGone);
        app_mainClickCntSwAd = settings.optInt("app_mainClickCntSwAd", app_mainClickCntSwAd);
        app_innerClickCntSwAd = settings.optInt("app_innerClickCntSwAd", app_innerClickCntSwAd);
        appBackClickCount = settings.optInt("appBackClickCount", appBackClickCount);
        QUREKA_URL = settings.optString("QUREKA_URL", QUREKA_URL);
        app_privacyPolicyLink = settings.optString("app_privacyPolicyLink", app_privacyPolicyLink);
        nativeAdBg = settings.optString("nativeAdBg", nativeAdBg);
        nativeAdButton = settings.optString("nativeAdButton", nativeAdButton);
        nativeAdButtonText = settings.optString("nativeAdButtonText", nativeAdButtonText);
        nativeAdText = settings.optString("nativeAdText", nativeAdText);
        // MyApplication and the app's AppOpenManager read these from the package's preferences.
        context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit()
                .putString("app_one_signal_id", settings.optString("app_one_signal_id"))
                .putString("app_open_ad", settings.optString("app_open_ad"))
                .putString("app_open_ad2", settings.optString("app_open_ad2"))
                .putInt("app_how_show_ad", settings.optInt("app_how_show_ad"))
                .apply();
    }

    /**
     * Counts the calls; once clickCount calls have passed and the house ads are on, QurekaIntAds
     * is shown and the callback runs when it is closed. Otherwise the callback runs at once.
     */
    public void showInterstitialAd(Activity activity, MyCallback callback, String adPlace, int clickCount) {
        clickCounter++;
        if (ADS_SplashActivity.appShowaAd == 1 && appShowQurekaAd == 1 && clickCounter >= clickCount) {
            clickCounter = 0;
            final QurekaIntAds qurekaIntAds = new QurekaIntAds(activity);
            qurekaIntAds.setOnCloseListener(new QurekaIntAds.OnCloseListener() {
                @Override
                public void onAdsCloseClick() {
                    // Only a report while the ad still shows closes it and goes on.
                    if (qurekaIntAds.isShowing()) {
                        qurekaIntAds.dismiss();
                        callback.callbackCall();
                    }
                }

                @Override
                public void setOnKeyListener() {
                }
            });
            qurekaIntAds.show();
        } else {
            callback.callbackCall();
        }
    }

    public void showRewardedAd(Activity activity, MyCallback callback, String adPlace) {
        callback.callbackCall();
    }

    public void showNative(ViewGroup container) {
        hideAd(container);
    }

    public void showNativeBanner(ViewGroup container) {
        hideAd(container);
    }

    public void showNativeInSideList(ViewGroup container) {
        hideAd(container);
    }

    private void hideAd(ViewGroup container) {
        container.removeAllViews();
        container.setVisibility(View.GONE);
    }

    public NativeAd getNativeAd() {
        return null;
    }

    /**
     * Shows QurekaAppOpenAds when the house ads are on. AppOpenManager.isShowingAd stays true
     * until it is closed, so coming back again meanwhile does not stack a second one.
     */
    public void showQurekaAppOpen(Activity activity) {
        if (activity == null || appShowQurekaAd != 1) return;
        AppOpenManager.isShowingAd = true;
        final QurekaAppOpenAds qurekaAppOpenAds = new QurekaAppOpenAds(activity);
        qurekaAppOpenAds.setOnCloseListener(new QurekaAppOpenAds.OnCloseListener() {
            @Override
            public void onAdsCloseClick() {
                qurekaAppOpenAds.dismiss();
            }

            @Override
            public void setOnKeyListener() {
            }
        });
        qurekaAppOpenAds.setOnDismissListener(dialog -> AppOpenManager.isShowingAd = false);
        qurekaAppOpenAds.show();
    }
}
