/*
 * Shows a full-screen, transparent-backed promotional dialog whose round icon and large image come
 * from two parallel drawable arrays, both picked by the static creativeIndex. onCreate reads its
 * button and text colors from AppManage. A tap on the call-to-action card or on the ad layout goes
 * through qureka, which opens AppManage.QUREKA_URL in a custom tab and falls back to a plain view
 * intent. The close view and the release of Back both report through the OnCloseListener given to
 * setOnCloseListener. A caller builds the dialog, attaches the listener and then calls show.
 */
package com.pesonal.adsdk;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.browser.customtabs.CustomTabsIntent;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import pl.droidsonroids.gif.GifImageView;

/**
 * Everything on screen is built in onCreate, so the creative reflects whatever creativeIndex holds
 * when the dialog is first shown.
 */
public class QurekaAppOpenAds extends Dialog {
    private GifImageView native_ad_icon;
    private ImageView ad_media_view;
    /**
     * The two arrays are parallel: one creativeIndex picks an icon and its matching image, so both
     * must keep the same length and order.
     */
    private int[] qurekaIcon = {R.drawable.qureka_round1, R.drawable.qureka_round2, R.drawable.qureka_round3, R.drawable.qureka_round4, R.drawable.qureka_round5};
    private int[] qurekaImage = {R.drawable.qureka_inter1, R.drawable.qureka_inter2, R.drawable.qureka_inter3, R.drawable.qureka_inter4, R.drawable.qureka_inter5};
    public Context mContext;
    public OnCloseListener closeListener;

    /**
     * Static, so one value is shared by every instance in the process; it must stay within 0..4 to
     * index the five-entry arrays.
     */
    private static int creativeIndex = 0;

    /**
     * Only onAdsCloseClick is called from this class, for both the close view and the release of
     * Back.
     */
    public interface OnCloseListener {
        void onAdsCloseClick();
        void setOnKeyListener();
    }

    public QurekaAppOpenAds(Context context) {
        super(context);
        mContext = context;
    }

    public QurekaAppOpenAds(Context context, int themeResId) {
        super(context, themeResId);
        mContext = context;
    }

    protected QurekaAppOpenAds(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        mContext = context;
    }

    /**
     * Returns this for chaining, as in new QurekaAppOpenAds(ctx).setOnCloseListener(l).show();
     * with a null listener the close view does nothing.
     */
    public QurekaAppOpenAds setOnCloseListener(OnCloseListener listener) {
        this.closeListener = listener;
        return this;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_appopen_qureka);
        // This must follow setContentView. MATCH_PARENT in both directions makes the dialog cover
        // the screen, and the transparent background drops the default dialog frame so only the
        // layout's own shapes show.
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        native_ad_icon = findViewById(R.id.gif_inter_round);
        ad_media_view = findViewById(R.id.qurekaAds);
        native_ad_icon.setImageResource(qurekaIcon[creativeIndex]);

        CardView cv_ad_call_to_action = findViewById(R.id.cv_ad_call_to_action);
        // Color.parseColor throws IllegalArgumentException on text it cannot read, so
        // AppManage.nativeAdButton and nativeAdButtonText must hold forms such as "#FF5722" before
        // show.
        cv_ad_call_to_action.setCardBackgroundColor(Color.parseColor(AppManage.nativeAdButton));
        TextView ad_call_to_action = findViewById(R.id.ad_call_to_action);
        ad_call_to_action.setTextColor(Color.parseColor(AppManage.nativeAdButtonText));
        TextView qureka_headline_textView = findViewById(R.id.ad_headline);
        TextView qureka_body_textView = findViewById(R.id.ad_body);
        // Glide loads the already-resolved drawable into the media view; with index 2 this is
        // qureka_inter3, paired with the qureka_round3 icon set above.
        Glide.with(mContext)
                .load(mContext.getResources().getDrawable(qurekaImage[creativeIndex]))
                .diskCacheStrategy(DiskCacheStrategy.ALL).into(ad_media_view);
        // The card and the whole ad layout both call qureka, so a tap anywhere on the creative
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
        ImageView iv_next = findViewById(R.id.iv_next);
        iv_next.setImageTintList(ColorStateList.valueOf(Color.parseColor(AppManage.nativeAdButton)));

        // Only notifies the listener; dismissing is left to it.
        findViewById(R.id.qurekaAdsClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (closeListener != null) closeListener.onAdsCloseClick();
            }
        });
        setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Only the release of Back closes the ad; other keys, such as volume, leave it.
                // Returning false keeps the default handling, so Back still cancels the dialog.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && closeListener != null) {
                    closeListener.onAdsCloseClick();
                }
                return false;
            }
        });
    }

    /**
     * AppManage.QUREKA_URL must not be null, because equals is called on it; an empty value shows
     * a toast and opens nothing.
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
     * Pinning the package makes launchUrl throw when that browser is not installed. The catch then
     * sends a plain ACTION_VIEW intent that any browser can take. If no app can handle it,
     * startActivity throws out of this method.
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
     * Defers to the Dialog default, which cancels the dialog when it is cancelable; the key
     * listener set in onCreate has already run for the same key by then.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
