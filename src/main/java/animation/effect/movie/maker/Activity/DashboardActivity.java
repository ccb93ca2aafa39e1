/*
 * Runs the app's home screen. On creation it paints the status bar black, inflates the main layout
 * and wires each tile (start, creations, rate, share, the two gift animations and the privacy
 * link) to its target. Most navigation goes through AppManage.showInterstitialAd, and the next
 * screen starts only inside its callback. Storage permission is checked in init() and again on
 * each start or creation tap, through the PermissionModelUtil that init() creates. On resume the
 * native banner is refreshed. Back press toggles an exit panel that is rebuilt from a native ad, a
 * rotating qureka creative or a fallback card.
 */
package animation.effect.movie.maker.Activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import animation.effect.movie.maker.MyApplication;
import animation.effect.movie.maker.R;
import animation.effect.movie.maker.Utill.Ads;
import animation.effect.movie.maker.Utill.PermissionModelUtil;
import animation.effect.movie.maker.Utill.Utils;

import com.airbnb.lottie.LottieAnimationView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessaging;
import com.pesonal.adsdk.ADS_SplashActivity;
import com.pesonal.adsdk.AppManage;

import java.io.File;

import pl.droidsonroids.gif.GifImageView;

public class DashboardActivity extends BaseActivity {


    LinearLayout ll_exit;
    Context ctx;
    PermissionModelUtil modelUtil;
    RecyclerView gridview;

    LinearLayout ll_native_ad;
    /**
     * qurekaIcon and qurekaImage are parallel arrays indexed by creativeIndex. Both must keep five
     * entries, because Exit_NATIV_AD wraps the index after 4.
     */
    private int[] qurekaIcon = new int[]{R.drawable.qureka_round1, R.drawable.qureka_round2, R.drawable.qureka_round3, R.drawable.qureka_round4, R.drawable.qureka_round5};
    private int[] qurekaImage = new int[]{R.drawable.qureka_inter1, R.drawable.qureka_inter2, R.drawable.qureka_inter3, R.drawable.qureka_inter4, R.drawable.qureka_inter5};
    /**
     * Static, so the rotation position outlives a single DashboardActivity instance while the
     * process lives. It is advanced before use, so the first exit panel shows index 1, not 0.
     */
    private static int creativeIndex = 0;

    @Override
    protected void onCreate(Bundle bundle) {


        super.onCreate(bundle);
        // The window flags are set before setContentView, so the black bar is in place when the
        // layout first draws.
        changeStatusbarColor(this, Color.BLACK);
        View decorView = getWindow().getDecorView();
        int uiOptions = decorView.getSystemUiVisibility();
        // Clears only the light-status-bar bit and keeps every other flag read on the line above.
        // Status icons therefore draw light on the black bar.
        uiOptions &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        decorView.setSystemUiVisibility(uiOptions);
        setContentView(R.layout.activity_launcher2);

        // All view lookups and listeners live in initViews, which needs the content view set on
        // the line above or findViewById returns null.
        initViews();


    }


    private void initViews() {
        ll_exit = findViewById(R.id.ll_exit);
        ll_native_ad = findViewById(R.id.ll_native_ad);
        // Runs on every creation of this screen, not once per process.
        FirebaseApp.initializeApp(this);
        FirebaseMessaging.getInstance().subscribeToTopic("PhotoEffectAnimationVideoNews");

        ctx = this;

        gridview = findViewById(R.id.gridview);


        // init() creates modelUtil, which the start and creation listeners below dereference.
        // Listeners only fire after onCreate returns, so the field is set by then.
        init();

        LottieAnimationView lottieGift1 = findViewById(R.id.llGift1);
        lottieGift1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Launches a store page by implicit intent. Unlike the gift handler below, it has
                // no try around the launch.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.example.ringtonemaker")));
            }
        });
        LottieAnimationView lottieGift = findViewById(R.id.llGift);
        lottieGift.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With entries in MyApplication.arrayList, the in-app MoreAppActivity opens after
                // the interstitial. An empty list opens the developer's store page instead, and
                // any launch exception is only logged.
                if (MyApplication.arrayList.size() > 0) {
                    AppManage.getInstance(DashboardActivity.this).showInterstitialAd(DashboardActivity.this, new AppManage.MyCallback() {
                        @Override
                        public void callbackCall() {
                            startActivity(new Intent(DashboardActivity.this, MoreAppActivity.class));
                        }
                    }, "", AppManage.app_mainClickCntSwAd);

                } else {
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/developer?id=Example.Developer")));

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });


        RelativeLayout rl_start = findViewById(R.id.start);
        RelativeLayout rl_creation = findViewById(R.id.creation);
        RelativeLayout rl_rate = findViewById(R.id.rate);
        RelativeLayout share = findViewById(R.id.share);


        share.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {
                // The package name is read at runtime, so the shared link always matches the
                // installed application id.
                String shareBody = "Downlaod App : https://play.google.com/store/apps/details?id=" + getPackageName();
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");

                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share Using"));

            }
        });


        rl_rate.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Uri uri = Uri.parse("market://details?id=" + getPackageName());
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                // NO_HISTORY keeps the store screen off this task's back stack, and MULTIPLE_TASK
                // with NEW_DOCUMENT opens it as its own document task.
                goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                try {
                    startActivity(goToMarket);
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
                }
            }
        });


        // Empties the .SelectedImage folder each time the dashboard is created, so an earlier
        // selection does not carry over. Only direct children are deleted; a delete failure is
        // ignored.
        File file = new File(MyApplication.getInstance().APP_DIRECTORY, ".SelectedImage");
        if (file.exists()) {
            File[] fileArray = file.listFiles();
            // listFiles returns null when the path is not a directory or cannot be read, so the
            // loop is skipped then.
            if (fileArray != null) {
                for (int i = 0; i < fileArray.length; i++) {
                    fileArray[i].delete();
                }
            }
        }


        rl_start.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {

                // Permission is re-checked on every tap. Without it the request dialog is shown
                // again and navigation does not happen on this tap.
                if (modelUtil.needPermissionCheck()) {
                    modelUtil.showPermissionExplanationThenAuthorization();
                } else {
                    loadImageSelection();
                }


            }
        });
        rl_creation.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {
                if (modelUtil.needPermissionCheck()) {
                    modelUtil.showPermissionExplanationThenAuthorization();
                } else {
                    File outputDir = MyApplication.getInstance().OUTPUT_DIRECTORY;
                    // Creates the output folder on first use. listFiles can still return null if
                    // creation fails, hence the null check below.
                    if (!outputDir.exists()) {
                        outputDir.mkdirs();
                    }
                    File[] listFiles = outputDir.listFiles();
                    // The interstitial is shown only when at least one creation exists. An empty
                    // or unreadable folder opens CreationActivity directly, with no ad.
                    if (listFiles != null && listFiles.length > 0) {

                        AppManage.getInstance(DashboardActivity.this).showInterstitialAd(DashboardActivity.this, new AppManage.MyCallback() {
                            @Override
                            public void callbackCall() {
                                startActivity(new Intent(DashboardActivity.this, CreationActivity.class));
                            }
                        }, "", AppManage.app_mainClickCntSwAd);

                        // Returning here keeps CreationActivity from being started twice: once by
                        // the ad callback and once by the line below.
                        return;
                    }
                    startActivity(new Intent(DashboardActivity.this, CreationActivity.class));

                }
            }
        });


        TextView txtPrivacyPolicy = findViewById(R.id.txtPrivacyPolicy);
        // Html.fromHtml turns the tag into an underline span, so the text reads as a link.
        txtPrivacyPolicy.setText(Html.fromHtml("<u>Privacy Policy</u>"));
        txtPrivacyPolicy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Ads.animationPopUp(view);
                Utils.privacy(DashboardActivity.this);
            }
        });

    }

    /**
     * Resets MyApplication.isBreak and clears the stored music before a new selection, so a new
     * project does not reuse the previous track. SelectOptionActivity opens only from the
     * interstitial callback.
     */
    private void loadImageSelection() {
        MyApplication.isBreak = false;
        MyApplication.getInstance().setMusicData(null);
        AppManage.getInstance(this).showInterstitialAd(this, new AppManage.MyCallback() {
            @Override
            public void callbackCall() {
                startActivity(new Intent(DashboardActivity.this, SelectOptionActivity.class));
            }
        }, "", AppManage.app_mainClickCntSwAd);


    }


    /**
     * FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS must be set for setStatusBarColor to take effect.
     * FLAG_TRANSLUCENT_STATUS is cleared because a translucent bar ignores the colour. Being
     * static, it can be called for any Activity.
     */
    public static void changeStatusbarColor(Activity activity, int color) {
        Window window = activity.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.setStatusBarColor(color);
    }


    private void init() {
        this.modelUtil = new PermissionModelUtil(this);
        // On first launch without permission, the explanation and request run here. Folder loading
        // is then skipped on this pass.
        if (this.modelUtil.needPermissionCheck()) {
            this.modelUtil.showPermissionExplanationThenAuthorization();
        } else {
            // Folder scanning only runs once permission is already granted.
            MyApplication.getInstance().getFolderList();

        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so the banner is requested again each time the user comes back to
        // this screen.
        loadAds();
    }

    private void loadAds() {
        AppManage.getInstance(this).showNativeBanner(findViewById(R.id.ad_native_banner));
    }


    ///Exit
    private void slideDown() {
        // Hides the exit panel with the top-to-bottom animation. It is called both from back press
        // and from the panel's own buttons.
        this.ll_exit.startAnimation(AnimationUtils.loadAnimation(this, R.anim.top_to_bottom));
        this.ll_exit.setVisibility(View.GONE);
    }

    /**
     * Public counterpart that reveals the panel. onBackPressed calls it after the panel's contents
     * are built.
     */
    public void slideUp() {
        this.ll_exit.startAnimation(AnimationUtils.loadAnimation(this, R.anim.bottom_to_top));
        this.ll_exit.setVisibility(View.VISIBLE);
    }

    @Override
    public void onBackPressed() {
        // Back never finishes this activity directly. The first press opens the exit panel and a
        // press while it is visible closes it again.
        if (ll_exit.getVisibility() == View.VISIBLE) {
            slideDown();
        } else {

            // The panel is rebuilt on every opening, from whatever native ad AppManage holds at
            // that moment, which may be null.
            Exit_NATIV_AD(AppManage.getInstance(DashboardActivity.this).getNativeAd());
            slideUp();


        }
    }


    /**
     * Fills ll_native_ad with one of three layouts. A loaded native ad is used when nativeAd is
     * non-null and appShowaAd is non-zero. Otherwise the qureka creative is used when both qureka
     * flags equal 1. Otherwise the plain fallback card cv_ad is shown. Each variant has an exit
     * button that hides the panel and opens ExitActivity, behind an interstitial when
     * AppManage.appExitScreen is 1.
     */
    public void Exit_NATIV_AD(NativeAd nativeAd) {
        ll_native_ad.setVisibility(View.VISIBLE);
        // Inflated with a null parent, so the root's XML layout params are not applied until
        // addView gives it default ones.
        View inflateAdView = LayoutInflater.from(this).inflate(R.layout.csc_ads_nativ_admob, null);
        ll_native_ad.removeAllViews();
        ll_native_ad.addView(inflateAdView);
        ((CardView) inflateAdView.findViewById(R.id.cv_native_ad)).setCardBackgroundColor(Color.parseColor(AppManage.nativeAdBg));
        NativeAdView adView = inflateAdView.findViewById(R.id.uadview);
        ((CardView) adView.findViewById(R.id.cv_ad_text)).setCardBackgroundColor(Color.parseColor(AppManage.nativeAdButton));
        ((TextView) adView.findViewById(R.id.tv_ad_text)).setTextColor(Color.parseColor(AppManage.nativeAdButtonText));
        ((TextView) adView.findViewById(R.id.ad_headline)).setTextColor(Color.parseColor(AppManage.nativeAdText));
        ((TextView) adView.findViewById(R.id.ad_body)).setTextColor(Color.parseColor(AppManage.nativeAdText));
        ((RatingBar) adView.findViewById(R.id.ad_stars)).setProgressTintList(ColorStateList.valueOf(Color.parseColor(AppManage.nativeAdButton)));
        ((CardView) adView.findViewById(R.id.cv_ad_call_to_action)).setCardBackgroundColor(Color.parseColor(AppManage.nativeAdButton));

        ((TextView) adView.findViewById(R.id.ad_call_to_action)).setTextColor(Color.parseColor(AppManage.nativeAdButtonText));
        ((CardView) adView.findViewById(R.id.cv_ad_call_to_action2)).setCardBackgroundColor(Color.parseColor(AppManage.nativeAdButton));
        ((TextView) adView.findViewById(R.id.tvExit)).setTextColor(Color.parseColor(AppManage.nativeAdButtonText));

        if (nativeAd != null && ADS_SplashActivity.appShowaAd != 0) {
            // cv_ad is the fallback card, hidden while a real ad fills the view.
            adView.findViewById(R.id.cv_ad).setVisibility(View.GONE);
            // Each asset view is registered with the NativeAdView so the SDK can track clicks and
            // impressions on it.
            adView.setMediaView(adView.findViewById(R.id.ad_media));
            adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
            adView.setBodyView(adView.findViewById(R.id.ad_body));
            adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
            adView.setIconView(adView.findViewById(R.id.ad_app_icon));
            adView.setPriceView(adView.findViewById(R.id.ad_price));
            adView.setStarRatingView(adView.findViewById(R.id.ad_stars));
            adView.setStoreView(adView.findViewById(R.id.ad_store));
            adView.setAdvertiserView(adView.findViewById(R.id.ad_advertiser));

            // The headline and mediaContent are guaranteed to be in every NativeAd.
            ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
            adView.getMediaView().setMediaContent(nativeAd.getMediaContent());

            // These assets aren't guaranteed to be in every NativeAd, so it's important to
            // check before trying to display them.
            if (nativeAd.getBody() == null) {
                // Body, call-to-action, stars and advertiser use INVISIBLE so their space stays
                // reserved. The icon below uses GONE so its slot collapses.
                adView.getBodyView().setVisibility(View.INVISIBLE);
            } else {
                adView.getBodyView().setVisibility(View.VISIBLE);
                ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
            }

            if (nativeAd.getCallToAction() == null) {
                adView.getCallToActionView().setVisibility(View.INVISIBLE);
            } else {
                adView.getCallToActionView().setVisibility(View.VISIBLE);
                ((TextView) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
            }

            if (nativeAd.getIcon() == null) {
                adView.getIconView().setVisibility(View.GONE);
            } else {
                ((ImageView) adView.getIconView()).setImageDrawable(nativeAd.getIcon().getDrawable());
                adView.getIconView().setVisibility(View.VISIBLE);
            }

            if (nativeAd.getStarRating() == null) {
                adView.getStarRatingView().setVisibility(View.INVISIBLE);
            } else {
                ((RatingBar) adView.getStarRatingView()).setRating(nativeAd.getStarRating().floatValue());
                adView.getStarRatingView().setVisibility(View.VISIBLE);
            }

            if (nativeAd.getAdvertiser() == null) {
                adView.getAdvertiserView().setVisibility(View.INVISIBLE);
            } else {
                ((TextView) adView.getAdvertiserView()).setText(nativeAd.getAdvertiser());
                adView.getAdvertiserView().setVisibility(View.VISIBLE);
            }

            // This method tells the Google Mobile Ads SDK that you have finished populating your
            // native ad view with this native ad.
            adView.setNativeAd(nativeAd);

            // The exit button is made visible and bound in every branch, because the layout's
            // default visibility for it is not relied on.
            adView.findViewById(R.id.cv_ad_call_to_action2).setVisibility(View.VISIBLE);
            adView.findViewById(R.id.cv_ad_call_to_action2).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    slideDown();
                    // When appExitScreen is 1, ExitActivity opens from the interstitial callback.
                    // Any other value opens it at once.
                    if (AppManage.appExitScreen == 1) {
                        AppManage.getInstance(DashboardActivity.this).showInterstitialAd(DashboardActivity.this, () -> {
                            startActivity(new Intent(DashboardActivity.this, ExitActivity.class));
                        }, "", AppManage.app_mainClickCntSwAd);
                    } else {
                        startActivity(new Intent(DashboardActivity.this, ExitActivity.class));
                    }
                }
            });
        } else if (AppManage.appShowQurekaAd == 1 && ADS_SplashActivity.appShowaAd == 1) {
            // Rotate through the five qureka creatives on each show.
            if (creativeIndex == 4) creativeIndex = 0;
            else creativeIndex++;
            // Inflating with the parent but attachToRoot false applies ll_native_ad's layout
            // params. The view is attached manually further down.
            View view = LayoutInflater.from(this).inflate(R.layout.qureka_native, ll_native_ad, false);
            CardView cv_native_ad = view.findViewById(R.id.cv_native_ad);
            cv_native_ad.setCardBackgroundColor(Color.parseColor(AppManage.nativeAdBg));
            ((CardView) view.findViewById(R.id.cv_ad_text)).setCardBackgroundColor(Color.parseColor(AppManage.nativeAdButton));
            ((TextView) view.findViewById(R.id.tv_ad_text)).setTextColor(Color.parseColor(AppManage.nativeAdButtonText));
            ((TextView) view.findViewById(R.id.ad_headline)).setTextColor(Color.parseColor(AppManage.nativeAdText));
            ((TextView) view.findViewById(R.id.ad_body)).setTextColor(Color.parseColor(AppManage.nativeAdText));
            CardView cv_ad_call_to_action = view.findViewById(R.id.cv_ad_call_to_action);
            cv_ad_call_to_action.setCardBackgroundColor(Color.parseColor(AppManage.nativeAdButton));
            ((TextView) view.findViewById(R.id.ad_call_to_action)).setTextColor(Color.parseColor(AppManage.nativeAdButtonText));
            ((CardView) view.findViewById(R.id.cv_ad_call_to_action2)).setCardBackgroundColor(Color.parseColor(AppManage.nativeAdButton));
            ((TextView) view.findViewById(R.id.tvExit)).setTextColor(Color.parseColor(AppManage.nativeAdButtonText));
            GifImageView gifImageView = view.findViewById(R.id.gif_inter_round);
            ImageView imageView = view.findViewById(R.id.qurekaAds);
            ImageView bannerView = view.findViewById(R.id.qurekaAds1);
            gifImageView.setImageResource(qurekaIcon[creativeIndex]);
            // The same creative image goes into both the large view and the banner view, so the
            // two always match.
            Glide.with(this)
                    .load(getResources().getDrawable(qurekaImage[creativeIndex]))
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(imageView);
            Glide.with(this)
                    .load(getResources().getDrawable(qurekaImage[creativeIndex]))
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(bannerView);
            // The call-to-action and the whole card both go to Utils.qureka, so a tap anywhere on
            // the creative has the same effect.
            cv_ad_call_to_action.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Utils.qureka(DashboardActivity.this);
                }
            });
            cv_native_ad.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Utils.qureka(DashboardActivity.this);
                }
            });
            view.findViewById(R.id.cv_ad_call_to_action2).setVisibility(View.VISIBLE);
            view.findViewById(R.id.cv_ad_call_to_action2).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    slideDown();
                    if (AppManage.appExitScreen == 1) {
                        AppManage.getInstance(DashboardActivity.this).showInterstitialAd(DashboardActivity.this, () -> {
                            startActivity(new Intent(DashboardActivity.this, ExitActivity.class));
                        }, "", AppManage.app_mainClickCntSwAd);
                    } else {
                        startActivity(new Intent(DashboardActivity.this, ExitActivity.class));
                    }
                }
            });
            // Replaces the ad layout added near the top of the method, so the NativeAdView built
            // there is no longer on screen.
            ll_native_ad.removeAllViews();
            ll_native_ad.addView(view);
            // This acts on the removed ad layout, not on the qureka view now shown.
            adView.findViewById(R.id.cv_ad).setVisibility(View.GONE);
        } else {
            // The fallback card is shown when there is neither a usable native ad nor an enabled
            // qureka creative.
            adView.findViewById(R.id.cv_ad).setVisibility(View.VISIBLE);
            adView.findViewById(R.id.cv_ad_call_to_action2).setVisibility(View.VISIBLE);
            adView.findViewById(R.id.cv_ad_call_to_action2).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    slideDown();
                    if (AppManage.appExitScreen == 1) {
                        AppManage.getInstance(DashboardActivity.this).showInterstitialAd(DashboardActivity.this, () -> {
                            startActivity(new Intent(DashboardActivity.this, ExitActivity.class));
                        }, "", AppManage.app_mainClickCntSwAd);
                    } else {
                        startActivity(new Intent(DashboardActivity.this, ExitActivity.class));
                    }
                }
            });
            // In the fallback card, the call-to-action only closes the panel and starts no other
            // screen.
            adView.findViewById(R.id.cv_ad_call_to_action).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    slideDown();
                }
            });
        }
    }
}
