/*
 * Shows a full-screen interstitial-style promotional dialog that rotates through five creatives,
 * each a round icon and a large image. The static creativeIndex advances once per single-argument
 * construction, so successive dialogs show different pairs. onCreate styles the top bar, button
 * and close icon from AppManage colors. Taps on the card or the ad layout open
 * AppManage.QUREKA_URL through qureka and openCustomTab. The close view and the release of Back
 * report to the OnCloseListener. When AppManage.appCloseQurekaAd is 1, the close view also opens
 * the link.
 */
package com.pesonal.adsdk;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.browser.customtabs.CustomTabsIntent;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import pl.droidsonroids.gif.GifImageView;

public class QurekaIntAds extends Dialog {
    private GifImageView native_ad_icon;
    /**
     * Both views receive the same image for the current creative.
     */
    private ImageView ad_media_view, ad_media_view1;
    private LinearLayout LLTop;
    /**
     * These are parallel arrays: one index picks the matching icon and image, so their lengths and
     * order must agree.
     */
    private int[] qurekaIcon = {R.drawable.qureka_round1, R.drawable.qureka_round2, R.drawable.qureka_round3, R.drawable.qureka_round4, R.drawable.qureka_round5};
    private int[] qurekaImage = {R.drawable.qureka_inter1, R.drawable.qureka_inter2, R.drawable.qureka_inter3, R.drawable.qureka_inter4, R.drawable.qureka_inter5};
    public Context mContext;
    public OnCloseListener closeListener;

    /**
     * Static, so every instance in the process shares it; it must stay within 0..4.
     */
    private static int creativeIndex = 0;

    public interface OnCloseListener {
        void onAdsCloseClick();
        void setOnKeyListener();
    }

    /**
     * Advances the shared index before onCreate reads it. Starting from 0, the first dialog uses
     * 1, then 2, 3 and 4, and the fifth wraps back to 0. The wrap test is hard-wired to 4, so it
     * must match the array length.
     */
    public QurekaIntAds(Context context) {
        super(context);
        mContext = context;
        // rotate through the five creatives on each new dialog
        if (creativeIndex == 4) {
            creativeIndex = 0;
        } else {
            creativeIndex = creativeIndex + 1;
        }
    }

    /**
     * Unlike the single-argument constructor, this one leaves creativeIndex unchanged, so it shows
     * the same creative as the last dialog built.
     */
    public QurekaIntAds(Context context, int themeResId) {
        super(context, themeResId);
        mContext = context;
    }

    /**
     * This constructor also leaves creativeIndex unchanged.
     */
    protected QurekaIntAds(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        mContext = context;
    }

    /**
     * Returns this so it can be chained after the constructor; with no listener, closing does not
     * notify anyone.
     */
    public QurekaIntAds setOnCloseListener(OnCloseListener listener) {
        this.closeListener = listener;
        return this;
    }


    /**
     * Reads the default display through WindowManager; getSize fills x with the width and y with
     * the height, in pixels.
     */
    public Point screen_size_get(Context activity) {
        WindowManager windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        Point point = new Point();
        display.getSize(point);
        return point;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.qureka_interstitial_layout);
        // Called after setContentView so the full-screen size applies to the inflated window, and
        // the transparent background removes the default dialog frame.
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        native_ad_icon = findViewById(R.id.gif_inter_round);
        ad_media_view = findViewById(R.id.qurekaAds);
        ad_media_view1 = findViewById(R.id.qurekaAds1);


        CardView cv_ad_call_to_action = findViewById(R.id.cv_ad_call_to_action);
        // Color.parseColor throws IllegalArgumentException on unreadable text, so the AppManage
        // color strings must be set, e.g. "#FF5722", before show.
        cv_ad_call_to_action.setCardBackgroundColor(Color.parseColor(AppManage.nativeAdButton));
        TextView ad_call_to_action = findViewById(R.id.ad_call_to_action);
        ad_call_to_action.setTextColor(Color.parseColor(AppManage.nativeAdButtonText));
        TextView qureka_headline_textView = findViewById(R.id.ad_headline);
        TextView qureka_body_textView = findViewById(R.id.ad_body);

        LLTop = findViewById(R.id.ll_ad);
        // The top bar, the button and the close icon all use nativeAdButton as their color.
        LLTop.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(AppManage.nativeAdButton)));
        // With creativeIndex 3 this shows qureka_round4 beside qureka_inter4 in both media views.
        native_ad_icon.setImageResource(qurekaIcon[creativeIndex]);
        Glide.with(mContext)
                .load(mContext.getResources().getDrawable(qurekaImage[creativeIndex]))
                .diskCacheStrategy(DiskCacheStrategy.ALL).into(ad_media_view);
        Glide.with(mContext)
                .load(mContext.getResources().getDrawable(qurekaImage[creativeIndex]))
                .diskCacheStrategy(DiskCacheStrategy.ALL).into(ad_media_view1);

        // The card and the whole ad layout both lead to qureka, so a tap anywhere on the creative
        // opens the link.
        cv_ad_call_to_action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                qureka(mContext);
            }
        });
        findViewById(R.id.qurekaAdLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                qureka(mContext);
            }
        });
        ImageView close = findViewById(R.id.qurekaAdsClose);
        close.setImageTintList(ColorStateList.valueOf(Color.parseColor(AppManage.nativeAdButton)));
        findViewById(R.id.qurekaAdsClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener runs first. When appCloseQurekaAd is 1, the link then opens as
                // well, so closing also launches the browser.
                if (closeListener != null) closeListener.onAdsCloseClick();
                if (AppManage.appCloseQurekaAd == 1) {
                    qureka(mContext);
                }
            }
        });
        setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Only the release of Back closes the ad; other keys, such as volume, leave it.
                // Returning false lets Back still cancel the dialog.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && closeListener != null) {
                    closeListener.onAdsCloseClick();
                }
                return false;
            }
        });
    }

    /**
     * Equals is called on AppManage.QUREKA_URL, so it must not be null; an empty value shows a
     * toast and opens nothing.
     */
    private void qureka(Context context) {
        CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
        builder.setToolbarColor(ContextCompat.getColor(context, R.color.colorPrimary));
        if (!AppManage.QUREKA_URL.equals(""))
            openCustomTab(context, builder.build(), Uri.parse(AppManage.QUREKA_URL));

        else {
            Toast.makeText(context, "Server Error!!!", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * With the package pinned, launchUrl throws if that browser is absent. The catch retries with
     * a plain ACTION_VIEW intent, and if no app handles that either, the exception leaves this
     * method.
     */
    private void openCustomTab(Context context, CustomTabsIntent customTabsIntent, Uri uri) {
        try {

            customTabsIntent.intent.setPackage("com.android.chrome");
            customTabsIntent.launchUrl(context, uri);

        } catch (Exception e) {
            // Chrome not available: fall back to any browser
            e.printStackTrace();
            context.startActivity(new Intent(Intent.ACTION_VIEW, uri));

        }

    }


    /**
     * Uses the Dialog default, which cancels a cancelable dialog after the key listener has seen
     * the same Back release.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
