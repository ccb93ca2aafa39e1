/*
 * Loads and shows a full-screen app-open ad through the Google Mobile Ads AppOpenAd API whenever
 * the process comes back to the foreground. The constructor registers the instance for two kinds
 * of events. The activity callbacks keep currentActivity pointing at the screen that was last
 * started or resumed. The process lifecycle's ON_START calls showAdIfAvailable. fetchAd loads an
 * ad in the background and stores it with its load time. showAdIfAvailable shows the stored ad
 * only while it is under four hours old and the shared isShowingAd flag is clear, and it fetches
 * the next ad once that one is dismissed.
 */
package animation.effect.movie.maker;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.pesonal.adsdk.ADS_SplashActivity;
import com.pesonal.adsdk.AppManage;

import java.util.Date;
import java.util.Random;

public class AppOpenManager implements LifecycleObserver, Application.ActivityLifecycleCallbacks {

    private static final String LOG_TAG = "AppOpenManager";
    /**
     * Holds the last loaded ad; it is null until a load succeeds, and null again after the ad is
     * dismissed or fails to show.
     */
    private AppOpenAd appOpenAd = null;
    private AppOpenAd.AppOpenAdLoadCallback loadCallback;
    private final MyApplication myApplication;
    private Activity currentActivity;
    /**
     * Wall-clock millis of the last successful load, checked against the four-hour limit in
     * isAdAvailable.
     */
    private long loadTime = 0;


    public AppOpenManager(MyApplication myApplication) {
        this.myApplication = myApplication;
        this.myApplication.registerActivityLifecycleCallbacks(this);
        // The process-wide ON_START fires when the app's first activity becomes visible, not on
        // every switch between activities, so ads appear on a return from the background.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onStart() {
        // Any nonzero appShowaAd reaches showAdIfAvailable, but only the value 1 shows an ad; with
        // 2, for example, the call falls to the else branch and only fetches.
        if(ADS_SplashActivity.appShowaAd!=0){
            showAdIfAvailable();
        }
        Log.d(LOG_TAG, "onStart");
    }

    public void fetchAd() {
        // Returns early while a fresh ad is held, so repeated foreground events do not reload it.
        if (isAdAvailable()) {
            return;
        }


        loadCallback =
                new AppOpenAd.AppOpenAdLoadCallback() {

                    @Override
                    public void onAdLoaded(AppOpenAd ad) {
                        appOpenAd = ad;
                        loadTime = (new Date()).getTime();
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        Log.e("onAdFailedToLoad","====>>>>"+ loadAdError.getMessage());
                    }
                };
        AdRequest request = getAdRequest();
        String ads_id="";
        // When app_how_show_ad is 1, each load picks app_open_ad or app_open_ad2 with equal odds;
        // any other value uses app_open_ad.
        if(MyApplication.sharedPreferences.getInt("app_how_show_ad",0)==1){
            if(new Random().nextInt(2)==0){
                ads_id= MyApplication.sharedPreferences.getString("app_open_ad","");
            }else {
                ads_id= MyApplication.sharedPreferences.getString("app_open_ad2","");
            }
        }else {
            ads_id= MyApplication.sharedPreferences.getString("app_open_ad","");
        }
        // The load runs asynchronously; the ad becomes available only when onAdLoaded runs, so the
        // show attempt that triggered this fetch cannot use it.
        AppOpenAd.load(
                myApplication, /*AD_UNIT_ID*/ads_id, request,
                AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT, loadCallback);
    }

    private AdRequest getAdRequest() {
        return new AdRequest.Builder().build();
    }

    private boolean wasLoadTimeLessThanNHoursAgo(long numHours) {
        long dateDifference = (new Date()).getTime() - this.loadTime;
        long numMilliSecondsPerHour = 3600000;
        // Example with numHours 4: the limit is 14,400,000 ms, and an ad loaded 5 hours ago gives
        // 18,000,000, which is not less, so the ad counts as expired.
        return (dateDifference < (numMilliSecondsPerHour * numHours));
    }

    public boolean isAdAvailable() {
        return appOpenAd != null && wasLoadTimeLessThanNHoursAgo(4);
    }


    @Override
    public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {

    }

    @Override
    public void onActivityStarted(@NonNull Activity activity) {
        currentActivity = activity;
    }

    @Override
    public void onActivityResumed(@NonNull Activity activity) {
        currentActivity = activity;
    }

    @Override
    public void onActivityPaused(@NonNull Activity activity) {

    }

    @Override
    public void onActivityStopped(@NonNull Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(@NonNull Activity activity) {

        currentActivity = null;
    }

    public void showAdIfAvailable() {



        if (!com.pesonal.adsdk.AppOpenManager.isShowingAd && isAdAvailable() && ADS_SplashActivity.appShowaAd == 1) {
            Log.d(LOG_TAG, "Will show ad.");

            FullScreenContentCallback fullScreenContentCallback =
                    new FullScreenContentCallback() {
                        @Override
                        public void onAdDismissedFullScreenContent() {

                            // The ad must be cleared before fetchAd runs, because fetchAd returns
                            // early while isAdAvailable still sees an ad.
                            appOpenAd = null;
                            com.pesonal.adsdk.AppOpenManager.isShowingAd = false;

                            fetchAd();
                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(AdError adError) {
                            // The ad that could not be shown is dropped, so that a new one is
                            // fetched rather than this one counting as available.
                            Log.e(LOG_TAG, "onAdFailedToShowFullScreenContent: " + adError.getMessage());
                            appOpenAd = null;
                            fetchAd();
                        }

                        @Override
                        public void onAdShowedFullScreenContent() {
                            // The flag lives in com.pesonal.adsdk.AppOpenManager, so other code
                            // that reads it can tell that an app-open ad is on screen.
                            com.pesonal.adsdk.AppOpenManager.isShowingAd = true;
                        }
                    };
            appOpenAd.setFullScreenContentCallback(fullScreenContentCallback);
            // The ad is shown over the activity last recorded by the lifecycle callbacks.
            appOpenAd.show(currentActivity);

        } else {
            Log.d(LOG_TAG, "Can not show ad.");
            fetchAd();

            // When no ad can be shown, the AppManage showQurekaAppOpen call runs instead. It is
            // skipped while the splash is up, while another app-open ad is showing, or when
            // appShowaAd is not 1.
            if (  !MyApplication.isSplash && !com.pesonal.adsdk.AppOpenManager.isShowingAd && ADS_SplashActivity.appShowaAd == 1) {
                AppManage.getInstance(currentActivity).showQurekaAppOpen(currentActivity);
            }
        }
    }
}
