/*
 * Shows an exit screen that promotes other apps from the shared list in MyApplication.arrayList.
 * onCreate builds a reusable Glide request for an animated loader from the assets, then calls
 * getMoreappApi. That method picks one app at random to feature in a header and hands the rest to
 * a grid through CustomAdapter. Tapping the header or a grid cell opens that app's store details
 * page by package name. onResume reapplies fullscreen window flags each time the screen returns.
 */
package animation.effect.movie.maker.Activity;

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

import animation.effect.movie.maker.MyApplication;
import animation.effect.movie.maker.R;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.pesonal.adsdk.MoreApp_Data;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class ExitActivity extends BaseActivity {

    Context context;
    RelativeLayout rel_ad1,rel_ad2;
    /**
     * Built once in onCreate and used as a thumbnail by both the header and every grid cell, so
     * the loader settings live in one place; it stays null if building it throws.
     */
    private RequestBuilder<Drawable> thumbRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exit);
        try {
            // No disk cache for a local asset, original size and no transform let the loader GIF
            // load at its own dimensions instead of being scaled to each target view.
            RequestOptions requestOptions = new RequestOptions()
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .override(Target.SIZE_ORIGINAL)
                    .dontTransform();
            thumbRequest =  Glide.with(this)
                    .load(Uri.parse("file:///android_asset/loader.gif"))

                    .apply(requestOptions);
        } catch (Exception e) {
            e.printStackTrace();
        }
        context=this;

        rel_ad1=findViewById(R.id.rel_ad1);
        rel_ad2=findViewById(R.id.rel_ad2);

        // Must run after setContentView, since it looks up the header and grid views from that
        // layout.
        getMoreappApi();

    }


    public void getMoreappApi(){
        // One app is featured at the top; the others fill the grid.
        Random random = new Random();
        // With no apps there is nothing to feature, and the grid stays empty.
        if (MyApplication.arrayList.isEmpty()) {
            // Returning here skips setAdapter, so the grid gets no adapter on this path, and
            // hiding the header root also removes its click target.
            findViewById(R.id.lv_root).setVisibility(View.GONE);
            return;
        }
        // The featured index falls in 0..size-1; with 5 apps it is 0 to 4.
        int randomNumber = random.nextInt(MyApplication.arrayList.size());
        final MoreApp_Data featuredApp = MyApplication.arrayList.get(randomNumber);
        // An alias of the shared list, not a copy; it is only read here.
        List<MoreApp_Data> moreAppDataArrayList = MyApplication.arrayList;
        ArrayList<MoreApp_Data> tempResultList = new ArrayList<>();
        // Copies every index except the featured one. For 5 apps with randomNumber 2 the grid gets
        // indices 0, 1, 3 and 4, so the featured app never appears twice.
        for (int count = 0; count <moreAppDataArrayList.size(); count++) {
            if (count != randomNumber) {
                try {
                    tempResultList.add(moreAppDataArrayList.get(count));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        GridView gridview = findViewById(R.id.gridview);

        // The adapter holds tempResultList, a fresh list, so the shared list in MyApplication is
        // never handed to the grid.
        CustomAdapter customAdapter = new CustomAdapter(getApplicationContext(), tempResultList);
        gridview.setAdapter(customAdapter);

        RelativeLayout lv_root = findViewById(R.id.lv_root);
        ImageView iv_logo = findViewById(R.id.app_logo);
        TextView tv_appname = findViewById(R.id.tv_appname);
        TextView tv_discription = findViewById(R.id.tv_discription);
        try
        {
            Glide.with(getApplicationContext()).load("").thumbnail(thumbRequest).into(iv_logo);

            // A second into on the same ImageView cancels the earlier request, so the logo load
            // takes over the view.
            Glide.with(getApplicationContext()).load(featuredApp.getApp_logo()).into(iv_logo);

            tv_appname.setText(featuredApp.getApp_name());
            tv_discription.setText(featuredApp.getApp_shortDecription());

            TextView txtRating = findViewById(R.id.txtRating);
            try {
                // The listener captures the final featuredApp, so it opens the store page for the
                // same package whose name and logo the header shows.
                lv_root.setOnClickListener(new View.OnClickListener()
                {
                    public void onClick(View view)
                    {

                        try
                        {
                            // The URL is the store details address plus the package name; if no
                            // app handles ACTION_VIEW, the exception is logged here rather than
                            // thrown.
                            startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("https://play.google.com/store/apps/details?id=" + featuredApp.getApp_packageName())));

                        }
                        catch (Exception e)
                        {
                            Log.e("ExitActivity","111111"+e.getMessage());
                            e.printStackTrace();
                        }

                    }

                });
            }
            catch (Exception e)
            {
                Log.e("ExitActivity","2222222"+e.getMessage());
                e.printStackTrace();
            }

        }
        catch (Exception e)
        {
            Log.e("ExitActivity","33333333"+e.getMessage());
            e.printStackTrace();
        }




    }



    @Override
    protected void onResume() {
        super.onResume();
        // Reapplied on every resume because the system can clear these visibility flags while the
        // activity is away; IMMERSIVE_STICKY lets a swipe reveal the bars briefly before they hide
        // again.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        // layoutInDisplayCutoutMode exists only from API 28, so older devices skip it; SHORT_EDGES
        // lets content extend into a cutout along the short screen edges.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            getWindow().getAttributes().layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }
    }




    /**
     * Binds each non-featured app to a cell that shows its name, an icon and a loader image. As an
     * inner class it can use thumbRequest and startActivity from the activity.
     */
    class CustomAdapter extends ArrayAdapter<MoreApp_Data> {
        Context mContext;
        ArrayList<MoreApp_Data> apps = new ArrayList();

        CustomAdapter(Context context, ArrayList<MoreApp_Data> arrayList) {
            // The base adapter gets no list, so its own item store stays empty. getCount below
            // must report the size of apps instead.
            super(context, R.layout.adepter_exit);
            this.mContext = context;
            this.apps = arrayList;
        }

        /**
         * Counts apps rather than the base class store, so an empty apps list yields an empty
         * grid.
         */
        public int getCount() {
            return apps.size();
        }

        public View getView(final int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            // Inflates the cell and caches its child views in a holder only for a new cell; a
            // recycled cell reads the holder from its tag and skips findViewById.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.adepter_exit, parent, false);
                holder.txtName = convertView.findViewById(R.id.tv_name);
                holder.appicon = convertView.findViewById(R.id.iv_icon);
                holder.imgLoading = convertView.findViewById(R.id.imgLoading);

                convertView.setTag(holder);
            } else {
                holder = (CustomAdapter.ViewHolder) convertView.getTag();
            }

            try {
                holder.txtName.setText(apps.get(position).getApp_name());
                // The loader and the icon are requested again on every bind, so loads still
                // pending from a recycled cell's previous position are replaced.
                Glide.with(mContext).load("").thumbnail(thumbRequest).into(holder.imgLoading);


                // ALL caches both the downloaded source and the resized result, so scrolling back
                // to a cell can reuse the icon from disk.
                Glide.with(mContext).load(apps.get(position).getApp_logo())
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(holder.appicon);

            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                // A new listener is set on every bind, with position captured as final, so a
                // recycled cell opens the app now at its position, not the one it showed before.
                convertView.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        try {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" +apps.get(position).getApp_packageName() ));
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

        /**
         * Holds the cell's views so getView can rebind them without searching the layout again.
         */
        private class ViewHolder {
            ImageView appicon;
            TextView txtName;
            ImageView imgLoading;
        }
    }


}
