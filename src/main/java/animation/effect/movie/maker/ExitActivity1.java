/*
 * Shows an exit screen that features one randomly chosen entry from MyApplication.arrayList, with
 * its logo, name and short description, and lists every other entry in a grid. onCreate builds
 * thumbRequest, a loader gif request from the assets, before getMoreappApi runs, because the
 * featured logo and each grid row attach it as a thumbnail. Tapping the featured block or a grid
 * cell opens the store details page for that entry's package name. onResume puts the window into
 * immersive fullscreen each time the screen comes back.
 */
package animation.effect.movie.maker;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import animation.effect.movie.maker.Activity.BaseActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.pesonal.adsdk.MoreApp_Data;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class ExitActivity1 extends BaseActivity {
    Context context;
    RelativeLayout rel_ad1, rel_ad2;
    /**
     * Shared thumbnail request for the loader gif, built once in onCreate and reused by each image
     * load on this screen.
     */
    private RequestBuilder<Drawable> thumbRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_exit);


        try {
            // Keeps the asset gif at its original size, untransformed and out of the disk cache.
            RequestOptions requestOptions = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE).override(Target.SIZE_ORIGINAL).dontTransform();
            thumbRequest = Glide.with(this).load(Uri.parse("file:///android_asset/loader.gif")).apply(requestOptions);
        } catch (Exception e) {
            e.printStackTrace();
        }
        context = this;
        rel_ad1 = findViewById(R.id.rel_ad1);
        rel_ad2 = findViewById(R.id.rel_ad2);


        // Called only after thumbRequest is set, since the views it fills attach that request.
        getMoreappApi();
    }


    public void getMoreappApi() {
        // With no entries there is nothing to feature, and the grid stays empty.
        if (MyApplication.arrayList.isEmpty()) {
            findViewById(R.id.lv_root).setVisibility(View.GONE);
            return;
        }
        // featuredIndex falls in 0..size-1, so any entry can be featured.
        int featuredIndex = new Random().nextInt(MyApplication.arrayList.size());
        final MoreApp_Data featuredApp = MyApplication.arrayList.get(featuredIndex);
        // list is the same object as MyApplication.arrayList, not a copy, so the loop reads the
        // shared entries directly.
        List<MoreApp_Data> list = MyApplication.arrayList;
        ArrayList<MoreApp_Data> data = new ArrayList<>();
        // The grid gets every entry except the featured one. Example: with 5 entries and
        // featuredIndex = 2, it shows indices 0, 1, 3 and 4.
        for (int i = 0; i < list.size(); i++) {
            if (i != featuredIndex) {
                try {
                    data.add(list.get(i));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        GridView gridView = findViewById(R.id.gridview);

        // The adapter receives the filtered list in data, so leaving out the featured entry never
        // changes the shared list.
        CustomAdapter customAdapter = new CustomAdapter(getApplicationContext(), data);

        gridView.setAdapter(customAdapter);
        RelativeLayout lv_root = findViewById(R.id.lv_root);
        ImageView img = findViewById(R.id.app_logo);
        TextView tv_name = findViewById(R.id.tv_appname);
        TextView tv_discription = findViewById(R.id.tv_discription);
        try {
            Glide.with(getApplicationContext())
                    .load("")
                    .thumbnail(thumbRequest)
                    .into(img);
            // Glide's second into on the same ImageView replaces the earlier request, so the
            // featured logo is what finally ends up in img.
            Glide.with(getApplicationContext())
                    .load(featuredApp.getApp_logo())
                    .into(img);
            tv_name.setText(featuredApp.getApp_name());
            tv_discription.setText(featuredApp.getApp_shortDecription());
            TextView rating = findViewById(R.id.txtRating);
            try {
                lv_root.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            // The package name is appended to the store details address; if no app
                            // can handle the intent, the exception is logged and the tap does
                            // nothing.
                            Intent browse = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + featuredApp.getApp_packageName()));
                            startActivity(browse);
                        } catch (Exception e) {
                            Log.e("ExitActivity1", "111111" + e.getMessage());
                            e.printStackTrace();
                        }
                    }
                });
            } catch (Exception e) {
                Log.e("ExitActivity1", "2222222" + e.getMessage());
                e.printStackTrace();
            }
        } catch (Exception e) {
            Log.e("ExitActivity1", "33333333" + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * super is called without the list, so ArrayAdapter's own storage stays empty. getCount and
     * getView must read apps directly.
     */
    class CustomAdapter extends ArrayAdapter<MoreApp_Data> {

        Context mContext;
        ArrayList<MoreApp_Data> apps = new ArrayList<>();

        CustomAdapter(Context mContext, ArrayList<MoreApp_Data> list) {

            super(mContext, R.layout.adepter_exit);
            this.mContext = mContext;
            apps = list;

        }


        @Override
        public int getCount() {
            // Counts the list passed in, so the grid size equals the number of non-featured
            // entries; with 5 entries the grid has 4 cells.
            return apps.size();
        }

        @Override
        public View getView(final int position, View convertView, @NonNull ViewGroup parent) {


            ViewHolder holder;
            // A new row is inflated and its three views are looked up once, then cached in the
            // tag; recycled rows reuse the cached holder and skip findViewById.
            if (convertView == null) {
                holder = new ViewHolder();
                LayoutInflater inflater = LayoutInflater.from(getContext());
                convertView = inflater.inflate(R.layout.adepter_exit, parent, false);

                holder.txtName = convertView.findViewById(R.id.tv_name);
                holder.appicon = convertView.findViewById(R.id.iv_icon);
                holder.imgLoading = convertView.findViewById(R.id.imgLoading);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            try {

                holder.txtName.setText(apps.get(position).getApp_name());


                Glide.with(mContext)
                        .load("")
                        .thumbnail(thumbRequest)
                        .into(holder.imgLoading);

                // Icons use DiskCacheStrategy.ALL, unlike the loader gif, so logos are kept on
                // disk for later rows and later visits.
                RequestBuilder<Drawable> requestBuilder = Glide.with(mContext)
                        .load(apps.get(position).getApp_logo())
                        .diskCacheStrategy(DiskCacheStrategy.ALL);
                // load the image
                requestBuilder.into(holder.appicon);

            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                // The listener is replaced on each bind so it captures the current position; a row
                // recycled from position 0 to position 7 then opens entry 7.
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + apps.get(position).getApp_packageName()));
                            // This is the enclosing activity's startActivity, so the intent starts
                            // from an activity context even though the adapter holds the
                            // application context.
                            startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }

            return convertView;
        }

        private class ViewHolder {

            TextView txtName;
            ImageView appicon, imgLoading;

        }

    }


    @Override
    protected void onResume() {
        super.onResume();
        // Reapplied on every resume so the screen is back in immersive fullscreen whenever it
        // returns to the front; IMMERSIVE_STICKY lets a swipe reveal the bars briefly before they
        // hide again.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LOW_PROFILE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);

        // layoutInDisplayCutoutMode exists only from API 28, hence the version check; SHORT_EDGES
        // lets content extend into a cutout on the short screen edges.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            getWindow().getAttributes().layoutInDisplayCutoutMode =
                    WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }
    }
}
