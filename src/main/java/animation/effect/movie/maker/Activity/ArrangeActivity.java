/*
 * Shows the images from MyApplication's selected list in a three-column grid and lets the user
 * reorder them by dragging, through an ItemTouchHelper whose SimpleItemTouchHelperCallback drives
 * the same RecyclerListAdapter. onCreate puts the shared application object into edit mode and
 * wires the buttons, then calls init, which needs myApplication already assigned. Tapping OK swaps
 * the button for a progress bar. From the interstitial callback it then clears the edit-mode flag
 * and opens PreviewActivity, and onResume brings the button back when the user returns.
 */
package animation.effect.movie.maker.Activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import animation.effect.movie.maker.Model.ImageData;
import animation.effect.movie.maker.MyApplication;
import animation.effect.movie.maker.R;
import animation.effect.movie.maker.Utill.Ads;
import animation.effect.movie.maker.helperr.OnStartDragListener;
import animation.effect.movie.maker.helperr.RecyclerListAdapter;
import animation.effect.movie.maker.helperr.SimpleItemTouchHelperCallback;

import com.bumptech.glide.Glide;
import com.pesonal.adsdk.AppManage;

import java.util.ArrayList;

public class ArrangeActivity extends BaseActivity implements OnStartDragListener {
    /**
     * Holds the most recently created instance; it is set in onCreate and not cleared anywhere in
     * this class.
     */
    public static Activity activity;
    private RecyclerListAdapter adapter;
    private ItemTouchHelper mItemTouchHelper;
    private ArrayList<ImageData> imageList;
    RecyclerView rvSelectedImages;
    MyApplication myApplication;
    ImageView imgOk;
    ProgressBar ProgressBarsaveData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_arrange);
        activity = this;

        // Glide requires its memory cache to be cleared on the main thread, so this happens here
        // rather than in the thread below.
        Glide.get(this).clearMemory();

        //CLEAN DISK CACHE = Requires a background thread
        new Thread(new Runnable() {
            @Override
            public void run() {
                Glide.get(ArrangeActivity.this).clearDiskCache();
            }
        }).start();
        imageList = new ArrayList<>();
        findViewById(R.id.ivBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        imgOk = findViewById(R.id.imgOk);
        ProgressBarsaveData = findViewById(R.id.ProgressBarsaveData);
        imgOk.setVisibility(View.VISIBLE);
        ProgressBarsaveData.setVisibility(View.GONE);
        imgOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Ads.animationPopUp(imgOk);
                // The button stays hidden and the progress bar visible until onResume runs again,
                // so a second tap cannot be made while the interstitial is pending.
                imgOk.setVisibility(View.GONE);
                ProgressBarsaveData.setVisibility(View.VISIBLE);
                AppManage.getInstance(ArrangeActivity.this).showInterstitialAd(ArrangeActivity.this, new AppManage.MyCallback() {
                    @Override
                    public void callbackCall() {
                        // myApplication is assigned further down in onCreate, but a click can only
                        // arrive after onCreate returns, so it is set by the time this runs.
                        myApplication.isEditModeEnable = false;
                        startActivity(new Intent(ArrangeActivity.this, PreviewActivity.class));
                    }
                }, "", AppManage.app_innerClickCntSwAd);
            }
        });

        myApplication = MyApplication.getInstance();
        // Edit mode stays on while this screen arranges the images; only the OK callback turns it
        // off.
        myApplication.isEditModeEnable = true;


        rvSelectedImages = findViewById(R.id.rvVideoAlbum);

        init();
    }

    private void init() {
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 3, GridLayoutManager.VERTICAL, false);
        rvSelectedImages.setLayoutManager(gridLayoutManager);
        rvSelectedImages.setItemAnimator(new DefaultItemAnimator());

        // init must run after myApplication is assigned in onCreate, since the grid's items come
        // from the application's selected images.
        imageList = myApplication.getSelectedImages();
        adapter = new RecyclerListAdapter(this, this, imageList);
        adapter.setHasStableIds(false);
        rvSelectedImages.setAdapter(adapter);

        // The helper's callback wraps the adapter, and onStartDrag below hands the helper the rows
        // whose drag should begin.
        ItemTouchHelper.Callback callback = new SimpleItemTouchHelperCallback(adapter);
        mItemTouchHelper = new ItemTouchHelper(callback);
        mItemTouchHelper.attachToRecyclerView(rvSelectedImages);
    }

    /**
     * Starts a drag on the given row through the attached helper, then refreshes imageList from
     * the adapter's current items; any exception is only logged.
     */
    @Override
    public void onStartDrag(RecyclerView.ViewHolder holder) {
        try {
            mItemTouchHelper.startDrag(holder);
            imageList = adapter.getItems();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadAds();
        // Restores the OK button that the click handler hid, so it is usable again after returning
        // from the preview.
        imgOk.setVisibility(View.VISIBLE);
        ProgressBarsaveData.setVisibility(View.GONE);
    }

    private void loadAds() {
        AppManage.getInstance(this).showNativeBanner(findViewById(R.id.ad_native_banner));
    }

    /**
     * The screen closes only from the interstitial callback; super.onBackPressed is not called.
     */
    @Override
    public void onBackPressed() {
        AppManage.getInstance(this).showInterstitialAd(ArrangeActivity.this, new AppManage.MyCallback() {
            @Override
            public void callbackCall() {
                finish();
            }
        }, "", AppManage.appBackClickCount);

    }
}
