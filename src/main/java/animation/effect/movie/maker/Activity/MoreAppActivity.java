/*
 * Shows the app list held in MyApplication.arrayList as two grids of tappable tiles, with a native
 * ad on the screen and an interstitial when leaving. init splits that list: the first six entries
 * feed the top grid and any further entries feed the second grid, whose container layout is shown
 * only when there are more than six. Each grid gets its own CustomAdapter over one of the two
 * lists. The adapter binds a name and a logo loaded through Glide, keeps a loading image beside
 * the logo until it arrives, and sets a click that opens the store page for that entry's package.
 */
package animation.effect.movie.maker.Activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import animation.effect.movie.maker.MyApplication;
import animation.effect.movie.maker.R;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.pesonal.adsdk.AppManage;
import com.pesonal.adsdk.MoreApp_Data;

import java.util.ArrayList;
import java.util.List;

public class MoreAppActivity extends BaseActivity {
    private static final String TAG = "MoreAppActivity";
    /**
     * Built once in init and shared by every tile as the thumbnail request for its progress view;
     * it stays null if building it throws.
     */
    private RequestBuilder<Drawable> thumbRequest;
    public ArrayList<MoreApp_Data> topGridApps = new ArrayList<>();
    public ArrayList<MoreApp_Data> secondGridApps = new ArrayList<>();
    private Activity activity;
    private GridView gridView, gridView2;
    private ImageView image_back;
    private LinearLayout layout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more_app);
        activity = MoreAppActivity.this;
        init();
    }

    private void init() {
        loadAds();
        gridView = findViewById(R.id.gridview);
        gridView2 = findViewById(R.id.gridview2);

        try {
            // No disk cache, original size and no transform keep the loading drawable exactly as
            // it is stored.
            RequestOptions options = new RequestOptions()
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .override(Target.SIZE_ORIGINAL)
                    .dontTransform();

            thumbRequest = Glide.with(this).load(R.drawable.load_gif)
                    .apply(options);
        } catch (Exception e) {
            e.printStackTrace();
        }
        image_back = findViewById(R.id.image_back);
        layout = findViewById(R.id.layout);
        image_back.setOnClickListener(v -> onBackPressed());
        // Both lists are rebuilt on each init, so entries cannot pile up from an earlier call.
        topGridApps = new ArrayList<>();
        secondGridApps = new ArrayList<>();
        if (MyApplication.arrayList.size() > 0) {

            // First six apps go to the top grid, the rest to the second grid
            if (MyApplication.arrayList.size() > 6) {
                for (int i = 0; i < 6; i++) {
                    topGridApps.add(MyApplication.arrayList.get(i));
                }
                for (int i = 6; i < MyApplication.arrayList.size(); i++) {
                    secondGridApps.add(MyApplication.arrayList.get(i));
                }
            } else {
                topGridApps.addAll(MyApplication.arrayList);
            }
        }
        // Example: with 10 entries the top grid gets indices 0 to 5, the second grid gets 6 to 9,
        // and layout is shown; with 4 entries all of them go to the top grid, layout is gone and
        // gridView2 gets no adapter. With an empty list the top grid gets an empty adapter.
        if (MyApplication.arrayList.size() > 6) {
            layout.setVisibility(View.VISIBLE);
            getMoreappApi();
            getMoreappApi2();
        } else {
            layout.setVisibility(View.GONE);
            getMoreappApi();
        }
    }

    // Native ad
    private void loadAds() {
        // Fills the ad_native container through the ad library each time the screen is created.
        AppManage.getInstance(this).showNative(findViewById(R.id.ad_native));
    }

    private void getMoreappApi() {
        // Only sets the adapter, so the list must already have been filled by init.
        gridView.setAdapter(new CustomAdapter(activity, topGridApps));
    }

    private void getMoreappApi2() {
        gridView2.setAdapter(new CustomAdapter(activity, secondGridApps));
    }

    /**
     * The list is kept in apps and never passed to the superclass, so getCount must be
     * overridden to read from it.
     */
    class CustomAdapter extends ArrayAdapter<MoreApp_Data> {
        /**
         * The adapter keeps the list object it was given rather than passing it to ArrayAdapter.
         */
        List<MoreApp_Data> apps;
        Context mContext;

        @Override
        public int getCount() {
            // Logs the size on every call, and the grid calls this often.
            Log.e(TAG, "CustomAdapter ==> getCount" + apps.size());
            return this.apps.size();
        }

        CustomAdapter(Context context, List<MoreApp_Data> list) {
            super(context, R.layout.more_app_item);
            this.mContext = context;
            apps = list;
        }

        @Override
        public View getView(int position, View view, final ViewGroup viewGroup) {
            final ViewHolder viewHolder;
            // A recycled row already carries its ViewHolder in its tag, so the child lookups
            // happen only when a row is first inflated.
            if (view == null) {
                viewHolder = new ViewHolder();
                view = LayoutInflater.from(getContext()).inflate(R.layout.more_app_item, viewGroup, false);
                viewHolder.txtName = view.findViewById(R.id.tv_name);
                viewHolder.appicon = view.findViewById(R.id.iv_icon);
                viewHolder.progress = view.findViewById(R.id.progress);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }
            try {
                viewHolder.txtName.setText(apps.get(position).getApp_name());

                Glide.with(view)
                        .load("")
                        .thumbnail(thumbRequest)
                        .into(viewHolder.progress);
                // The listener keeps the loading view visible when the logo fails and hides it
                // once the logo is ready; returning false in both cases leaves Glide to put the
                // result or error into the icon itself.
                Glide.with(mContext).load(apps.get(position).getApp_logo())
                        .listener(new RequestListener<Drawable>() {
                            @Override
                            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                viewHolder.progress.setVisibility(View.VISIBLE);
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                viewHolder.progress.setVisibility(View.GONE);
                                return false;
                            }
                        })
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(viewHolder.appicon);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                // The listener is set again on every bind because rows are reused; this way a
                // recycled row opens the store page for its current position, not for the position
                // it was first built for.
                view.setOnClickListener(v -> {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        // The store details URL takes the package name as its id; if no app can
                        // handle the intent, the exception is printed and nothing opens.
                        intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + apps.get(position).getApp_packageName()));
                        startActivity(intent);
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
            return view;
        }

        private class ViewHolder {
            ImageView appicon;
            ImageView progress;
            TextView txtName;

            private ViewHolder() {
            }
        }
    }

    @Override
    public void onBackPressed() {
        // finish runs only from the ad callback, so the screen closes after the interstitial flow
        // ends rather than straight away.
        AppManage.getInstance(MoreAppActivity.this).showInterstitialAd(MoreAppActivity.this, new AppManage.MyCallback() {
            @Override
            public void callbackCall() {
                finish();
            }
        }, "", AppManage.appBackClickCount);
    }
}
