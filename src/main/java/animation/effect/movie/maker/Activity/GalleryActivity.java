/*
 * Lets the user pick images from the device's media store, grouped by folder, into the shared
 * MyApplication.sourceImages list, then copies the picks into a fixed directory for the next step.
 * A CursorLoader queries all images newest first, and onLoadFinished groups them into folderData.
 * CustomListAdapter shows folderData as a folder grid, and CustomImageAdepter shows one folder's
 * images in a second grid, where a tap appends the path to sourceImages, so one path may appear
 * several times. MyRecycleviewAdepter lists sourceImages in a horizontal strip, where a tap
 * removes an entry. The next button checks for 2 to 50 picks and copies them to numbered files,
 * then either returns a result to the caller or opens ArrangeActivity once the ad callback runs.
 */
package animation.effect.movie.maker.Activity;

import android.app.Activity;
import android.app.LoaderManager;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.graphics.Rect;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import animation.effect.movie.maker.Model.FolderData;
import animation.effect.movie.maker.Model.ImageData;
import animation.effect.movie.maker.MyApplication;
import animation.effect.movie.maker.R;
import animation.effect.movie.maker.Utill.Ads;

import com.bumptech.glide.Glide;
import com.pesonal.adsdk.AppManage;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;

public class GalleryActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor> {
    /**
     * Static reference to the latest instance, set in onCreate; the strip's removal toast uses it
     * as its context.
     */
    public static Activity activity;
    /**
     * Horizontal strip of the picks, shown in the order they were tapped.
     */
    static RecyclerView recyclerView;
    MyApplication application;
    MyRecycleviewAdepter myRecycleviewAdepter;
    GridView gridView;
    GridView gridview_sub;
    TextView tv_count;
    TextView tv_title;
    ImageView iv_back;
    CardView iv_next;
    /**
     * One entry per parent directory, keyed by its absolute path, in the order the cursor first
     * reaches each folder. It is rebuilt on each load and read by index from all three adapters.
     */
    ArrayList<FolderData> folderData = new ArrayList<>();
    CustomListAdapter customListAdapter;
    CustomImageAdepter customImageAdepter;
    /**
     * Pixel gap used for both grids, horizontally and vertically.
     */
    int gridSpacing = 5;
    /**
     * Index in folderData of the folder last opened from the folder grid.
     */
    int selectedPosition = 0;
    /**
     * True when the launching intent carries the onActivity extra. The picks then go back to the
     * caller with RESULT_OK instead of on to ArrangeActivity, and back does not clear them.
     */
    private boolean onActivity = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);
        activity = this;
        application = MyApplication.getInstance();

        onActivity = getIntent().getBooleanExtra("onActivity", false);

        gridView = findViewById(R.id.gridview);
        gridview_sub = findViewById(R.id.gridview_sub);
        recyclerView = findViewById(R.id.recyclerView);
        // Both grids share three columns and the same spacing; gridview_sub holds one folder's
        // images and is shown in place of gridView.
        gridView.setNumColumns(3);
        gridview_sub.setNumColumns(3);
        gridView.setHorizontalSpacing(gridSpacing);
        gridview_sub.setHorizontalSpacing(gridSpacing);
        gridView.setVerticalSpacing(gridSpacing);
        gridview_sub.setVerticalSpacing(gridSpacing);
        tv_count = findViewById(R.id.tv_count);
        // Counts the picks already held in sourceImages, so a return visit starts from the earlier
        // selection.
        tv_count.setText("(" + MyApplication.sourceImages.size() + ")");
        tv_title = findViewById(R.id.tv_title);
        iv_back = findViewById(R.id.iv_back);
        iv_next = findViewById(R.id.iv_next);

        // Loader id 0 with no arguments. Results arrive in onLoadFinished, which fills folderData
        // and sets gridView's adapter, so the folder grid stays empty until then.
        getLoaderManager().initLoader(0, null, this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        // Adds 10 px on every side of each strip item.
        recyclerView.addItemDecoration(new ItemOffsetDecoration(10));
        myRecycleviewAdepter = new MyRecycleviewAdepter();
        recyclerView.setAdapter(myRecycleviewAdepter);
        tv_title.setText("Gallery");
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The back arrow gives two-level navigation: from the folder grid it runs
                // onBackPressed, and from a folder's images it returns to the folder grid.
                if (gridView.getVisibility() == View.VISIBLE) {
                    onBackPressed();
                } else {
                    tv_title.setText("Gallery");
                    gridview_sub.setVisibility(View.GONE);
                    gridView.setVisibility(View.VISIBLE);
                }
            }
        });

        iv_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Ads.animationPopUp(iv_next);
                if (onActivity) {
                    // Uses the same 2-to-50 check and copy as method_next_screeen_move, but ends
                    // by returning to the caller instead of opening the next screen.
                    if (MyApplication.sourceImages.size() < 2) {
                        Toast.makeText(GalleryActivity.this, "Please Add atleast 2 Images", Toast.LENGTH_SHORT).show();
                    } else if (MyApplication.sourceImages.size() > 50) {
                        Toast.makeText(GalleryActivity.this, "Max 50 Images", Toast.LENGTH_SHORT).show();
                    } else {
                        // Removes the selected images from the end backwards, so each index stays
                        // valid while the list shrinks.
                        for (int i = application.getSelectedImages().size() - 1; i >= 0; i--) {
                            application.removeSelectedImage(i);
                        }
                        File imageDir = new File(MyApplication.getInstance().APP_DIRECTORY, ".SelectedImage");
                        if (!imageDir.exists()) {
                            imageDir.mkdirs();
                        }
                        // Clears files left by an earlier run, so the directory holds only this
                        // run's copies.
                        deleteImages(imageDir);
                        ArrayList<String> copiedPaths = new ArrayList<>();
                        Log.e("onClick: spider", "totoal imag :" + MyApplication.sourceImages.size());
                        for (int i = 0; i < MyApplication.sourceImages.size(); i++) {
                            Log.e("spider-before", MyApplication.sourceImages.get(i));
                        }
                        int i = 0;
                        // i and sum advance together, so the pick at index sum is copied to
                        // imgNN.jpg, where NN is that index in two digits. With 50 picks the files
                        // run from img00.jpg to img49.jpg, and a path picked twice is copied to
                        // two files.
                        for (int sum = 0; sum < MyApplication.sourceImages.size(); sum++) {

                            File sourceImage = new File(MyApplication.sourceImages.get(i));
                            File selectedImageFile = new File(imageDir, String.format("img%02d.jpg", sum));

                            // Each target path is listed, and its ImageData added, before the copy
                            // is tried, so the selected images follow the order of sourceImages.
                            copiedPaths.add(selectedImageFile.getAbsolutePath());
                            ImageData imageData = new ImageData();
                            imageData.setImagePath(selectedImageFile.getAbsolutePath());
                            application.addSelectedImage(imageData);
                            try {
                                // A failed copy is logged and its entry taken off the selected
                                // images, so the caller gets only copies that exist.
                                copy(sourceImage, selectedImageFile);
                            } catch (IOException e) {
                                e.printStackTrace();
                                application.removeSelectedImage(application.getSelectedImages().size() - 1);
                            }
                            i = i + 1;
                        }
                        String[] list = new String[copiedPaths.size()];
                        list = copiedPaths.toArray(list);
                        // Hands the new files to the media scanner so the media store indexes
                        // them.
                        mediascan(list);
                        // The result carries the launching intent as it came; the copies
                        // themselves are held in MyApplication's selected images.
                        setResult(Activity.RESULT_OK, getIntent());
                        finish();
                    }
                } else {
                    method_next_screeen_move();
                }
            }
        });
    }

    /**
     * Asks the system scanner to index each path. The completion callback is empty, so nothing
     * here waits on or reacts to the scan.
     */
    void mediascan(String[] list) {
        MediaScannerConnection.scanFile(this, list
                , null,
                new MediaScannerConnection.OnScanCompletedListener() {
                    @Override
                    public void onScanCompleted(String path, Uri uri) {

                    }
                });
    }

    /**
     * Deletes each entry directly inside imageDir. File.delete removes a directory only when it is
     * empty, so a non-empty subdirectory would stay.
     */
    void deleteImages(File imageDir) {
        for (File file : imageDir.listFiles()) {
            file.delete();
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
        // Queries all external images with every column, newest first by DATE_ADDED. Both the
        // folder order and each folder's image order in onLoadFinished follow this sort.
        return new CursorLoader(this, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // The loader delivers again whenever the media store changes, so the folders are rebuilt
        // from this cursor alone, and each image's count is taken from the picks kept so far.
        folderData.clear();
        // Column holding each image's file path; the path's parent directory becomes the folder
        // key.
        int dataColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        boolean found = false;
        int folderIndex = 0;
        // Group every image under the folder that contains it
        while (cursor.moveToNext()) {
            try {
                String image_path = cursor.getString(dataColumn);
                File imageFile = new File(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)));
                File file = imageFile.getParentFile();
                int i = 0;
                // Linear search by the parent's absolute path. found is reset on every miss, so
                // after the loop it is true only when a folder matched, and folderIndex holds that
                // folder's index.
                while (i < folderData.size()) {
                    if (folderData.get(i).getFolderName().equals(file.getAbsolutePath())) {
                        found = true;
                        folderIndex = i;
                        break;
                    }
                    i++;
                    found = false;
                }
                if (found) {
                    ArrayList<ImageData> imageList = new ArrayList<>();
                    ImageData imageData = new ImageData();
                    imageData.setImagePath(image_path);
                    imageData.setSelected(false);
                    // The count is how many times this path occurs in sourceImages; a photo tapped
                    // three times earlier shows 3.
                    imageData.setCount(Collections.frequency(MyApplication.sourceImages, image_path));
                    // The folder's current list is copied into a new list, the image is appended,
                    // and the new list is set back on the folder.
                    imageList.addAll(folderData.get(folderIndex).getImageData());
                    imageList.add(imageData);
                    folderData.get(folderIndex).setImageData(imageList);

                } else {
                    ArrayList<ImageData> imageList = new ArrayList<ImageData>();
                    ImageData imageData = new ImageData();
                    imageData.setImagePath(image_path);
                    imageData.setSelected(false);
                    imageData.setCount(Collections.frequency(MyApplication.sourceImages, image_path));
                    imageList.add(imageData);
                    // The first image seen from a new directory starts that folder, so given the
                    // sort, its thumbnail is the newest image in it.
                    FolderData newFolder = new FolderData();
                    newFolder.setFolderName(file.getAbsolutePath());
                    newFolder.setImageData(imageList);
                    folderData.add(newFolder);

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // A new adapter is set on every delivery, so the folder grid redraws from the rebuilt
        // folderData.
        customListAdapter = new CustomListAdapter();
        gridView.setHorizontalSpacing(gridSpacing);
        gridView.setVerticalSpacing(gridSpacing);
        gridView.setNumColumns(3);
        tv_title.setText("Gallery");
        gridView.setAdapter(customListAdapter);

    }

    @Override
    public void onBackPressed() {
        // On the folder grid, back leaves the screen through the ad callback; from a folder's
        // images it only returns to the folder grid.
        if (gridView.getVisibility() == View.VISIBLE) {
            // Picks are discarded only in the forward flow; when picking for a caller, the earlier
            // list is kept.
            if (!onActivity) {
                MyApplication.sourceImages.clear();
                application.getSelectedImages().clear();
            }
            // finish runs only inside the callback passed to showInterstitialAd with the
            // back-click counter, so leaving depends on that callback being called.
            AppManage.getInstance(this).showInterstitialAd(this, new AppManage.MyCallback() {
                @Override
                public void callbackCall() {
                    finish();
                }
            },"",AppManage.appBackClickCount);
        } else {
            try {
                tv_title.setText("Gallery");
                gridview_sub.setVisibility(View.GONE);
                gridView.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Gives every strip item the same offset on all four sides, so neighbouring items end up twice
     * the offset apart.
     */
    public class ItemOffsetDecoration extends RecyclerView.ItemDecoration {
        private int mItemOffset;

        ItemOffsetDecoration(int itemOffset) {
            mItemOffset = itemOffset;
        }

        @Override
        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            outRect.set(mItemOffset, mItemOffset, mItemOffset, mItemOffset);
        }
    }

    /**
     * Folder grid: one cell per folderData entry, showing the folder's first image, the last
     * segment of its directory path and its image count. A tap swaps in gridview_sub with that
     * folder's images.
     */
    class CustomListAdapter extends BaseAdapter {
        LayoutInflater layoutInflater = LayoutInflater.from(GalleryActivity.this.getApplicationContext());
        SparseBooleanArray sparseBooleanArray = new SparseBooleanArray();

        @Override

        public int getCount() {
            return folderData.size();
        }

        @Override
        public Object getItem(int i) {
            // Returns the position itself, not the folder; cells read folderData directly.
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int i, View view, ViewGroup viewGroup) {
            ViewHolder viewHolder;
            if (view == null) {
                view = layoutInflater.inflate(R.layout.adepter_folder, viewGroup, false);
                viewHolder = new ViewHolder();
                viewHolder.imageView = view.findViewById(R.id.imageview);
                viewHolder.tv_folder_name = view.findViewById(R.id.tv_foldername);
                viewHolder.tv_count = view.findViewById(R.id.tv_count);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }

            // Index 0 is the newest image in the folder given the DATE_ADDED DESC sort. A folder
            // is only created together with one image, so the list is never empty.
            Glide.with(GalleryActivity.this.getApplicationContext())
                    .load(folderData.get(i).getImageData().get(0).getImagePath())
                    .into(viewHolder.imageView);
            try {

                File file = new File(folderData.get(i).getFolderName());
                viewHolder.tv_folder_name.setText(file.getName());
                viewHolder.tv_count.setText(""+folderData.get(i).getImageData().size());
                // The listener is set again on each bind, so a recycled cell opens the folder it
                // currently shows.
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            selectedPosition = i;
                            // A new adapter is made for each opened folder, holding that folder's
                            // index into folderData.
                            customImageAdepter = new CustomImageAdepter(i);
                            gridView.setVisibility(View.GONE);
                            tv_title.setText(file.getName());
                            gridview_sub.setAdapter(customImageAdepter);
                            gridview_sub.setVisibility(View.VISIBLE);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
            return view;
        }

        class ViewHolder {
            ImageView imageView;
            TextView tv_folder_name, tv_count;

            ViewHolder() {

            }
        }


    }

    /**
     * One folder's images. Each cell shows the image, a selected mark when its path is anywhere in
     * sourceImages, and the entry's count. A tap adds one more pick of that image.
     */
    class CustomImageAdepter extends BaseAdapter {
        private LayoutInflater mInflater;
        int rootPosition;

        CustomImageAdepter(int rootPosition) {
            this.rootPosition = rootPosition;
            mInflater = LayoutInflater.from(GalleryActivity.this);
        }

        int getRootPosition() {
            return rootPosition;
        }

        @Override
        public int getCount() {
            return folderData.get(rootPosition).getImageData().size();
        }

        @Override
        public Object getItem(int i) {
            return folderData.get(rootPosition).getImageData().get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int position, View view, ViewGroup viewGroup) {
            ViewHolder viewHolder;
            if (view == null) {
                view = mInflater.inflate(R.layout.adepter_image, viewGroup, false);
                viewHolder = new ViewHolder();
                viewHolder.imageView = view.findViewById(R.id.imageview);
                viewHolder.lv_selected = view.findViewById(R.id.lv_selected);
                viewHolder.tv_count = view.findViewById(R.id.tv_count);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }

            try {
                Log.e("GalleryActivity", " ==== " + folderData.get(rootPosition).getImageData().get(position).getImagePath());

                Glide.with(GalleryActivity.this)
                        .load(folderData.get(rootPosition).getImageData().get(position).getImagePath())
                        .into(viewHolder.imageView);
                // Selection is judged by the path's presence in sourceImages, not by ImageData's
                // selected flag.
                if (!MyApplication.sourceImages.contains(folderData.get(rootPosition).getImageData().get(position).getImagePath())) {
                    viewHolder.lv_selected.setImageDrawable(getResources().getDrawable(R.drawable.round_unselect));
                    viewHolder.tv_count.setText("");
                } else {
                    viewHolder.tv_count.setText("" + folderData.get(rootPosition).getImageData().get(position).getCount());
                    viewHolder.lv_selected.setImageDrawable(getResources().getDrawable(R.drawable.roundselect));
                }

                // Captured so the click handler updates the holder of the view it was set on.
                final ViewHolder clickedHolder = viewHolder;
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            // Each tap adds a pick, even for an image already picked, so one image
                            // can appear several times in the strip and in the copies. countadd is
                            // called on the entry, and the cell then shows that entry's count.
                            folderData.get(rootPosition).getImageData().get(position).countadd();
                            MyApplication.sourceImages.add(folderData.get(rootPosition).getImageData().get(position).getImagePath());
                            tv_count.setText("(" + MyApplication.sourceImages.size() + ")");
                            clickedHolder.lv_selected.setImageDrawable(getResources().getDrawable(R.drawable.roundselect));
                            clickedHolder.tv_count.setText("" + folderData.get(rootPosition).getImageData().get(position).getCount());
                            // The strip is rebound as a whole and scrolled toward its end, where
                            // the new pick sits.
                            myRecycleviewAdepter.notifyDataSetChanged();
                            recyclerView.smoothScrollToPosition(MyApplication.sourceImages.size());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
            return view;
        }

        class ViewHolder {
            ImageView imageView, lv_selected;
            TextView tv_count;

            ViewHolder() {

            }
        }
    }

    /**
     * Strip of picks, one item per sourceImages entry in tap order. Tapping an item removes that
     * pick, but only while more than two remain.
     */
    public class MyRecycleviewAdepter extends RecyclerView.Adapter<MyRecycleviewAdepter.ViewHolder> {

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.adepter_image_recycle, viewGroup, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder viewHolder, final int position) {
            try {

                Log.e("GalleryActivity", " ==== " + MyApplication.sourceImages.get(position));
                for (int i = 0; i < application.getSelectedImages().size(); i++) {
                    Log.e("GalleryActivity", " === " + application.getSelectedImages().get(i).imagePath);
                }
                Glide.with(getApplicationContext()).load(MyApplication.sourceImages.get(position)).into(viewHolder.imageView);
                viewHolder.imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            // A removal happens only when three or more picks exist, so it never
                            // leaves fewer than two; with exactly 3 picks, one can still go,
                            // leaving 2.
                            if (MyApplication.sourceImages.size() > 2) {
                                if (customImageAdepter != null) {
                                    customImageAdepter.notifyDataSetChanged();
                                }
                                Log.e("GalleryActivity", " === " + position + " ===>>> " + MyApplication.sourceImages.size());
                                // The removed pick no longer counts on its cell in the folder grid.
                                for (FolderData folder : folderData) {
                                    for (ImageData image : folder.getImageData()) {
                                        if (image.getImagePath().equals(MyApplication.sourceImages.get(position))) {
                                            image.setCount(image.getCount() - 1);
                                        }
                                    }
                                }
                                // Drops the entry at this position only; the same path elsewhere
                                // in the list stays.
                                MyApplication.sourceImages.remove(position);
                                tv_count.setText("(" + MyApplication.sourceImages.size() + ")");
                                // Rebinds every item, so the position each click handler captured
                                // matches the shortened list.
                                myRecycleviewAdepter.notifyDataSetChanged();
                            } else {
                                Toast.makeText(activity, "Please select atlist two images", Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public int getItemCount() {
            return MyApplication.sourceImages.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            ImageView imageView;

            ViewHolder(@NonNull View view) {
                super(view);
                imageView = view.findViewById(R.id.imageview);
            }
        }
    }

    /**
     * Forward flow for the next button. It runs the same checks and copy as the onActivity branch,
     * then opens ArrangeActivity once the interstitial callback runs. This screen is not finished,
     * so it stays on the back stack.
     */
    private void method_next_screeen_move() {
        if (MyApplication.sourceImages.size() < 2) {
            Toast.makeText(this, "Please Add atleast 2 Images", Toast.LENGTH_SHORT).show();
        } else if (MyApplication.sourceImages.size() > 50) {
            Toast.makeText(this, "Max 50 Images", Toast.LENGTH_SHORT).show();
        } else {
            // Removes from the end backwards, so each index stays valid while the list shrinks.
            for (int i = application.getSelectedImages().size() - 1; i >= 0; i--) {
                application.removeSelectedImage(i);
            }
            // Same directory as the result flow, so every run replaces the previous copies.
            File imageDir = new File(MyApplication.getInstance().APP_DIRECTORY, ".SelectedImage");
            if (!imageDir.exists()) {
                imageDir.mkdirs();
            }
            deleteImages(imageDir);
            ArrayList<String> copiedPaths = new ArrayList<>();
            int i = 0;
            for (int sum = 0; sum < MyApplication.sourceImages.size(); sum++) {

                File sourceImage = new File(MyApplication.sourceImages.get(i));
                File selectedImageFile = new File(imageDir, String.format("img%02d.jpg", sum));

                copiedPaths.add(selectedImageFile.getAbsolutePath());
                ImageData imageData = new ImageData();
                imageData.setImagePath(selectedImageFile.getAbsolutePath());
                application.addSelectedImage(imageData);
                try {
                    copy(sourceImage, selectedImageFile);
                } catch (IOException e) {
                    e.printStackTrace();
                    application.removeSelectedImage(application.getSelectedImages().size() - 1);
                }
                i = i + 1;
            }
            String[] list = new String[copiedPaths.size()];
            list = copiedPaths.toArray(list);
            mediascan(list);
            AppManage.getInstance(this).showInterstitialAd(this, new AppManage.MyCallback() {
                @Override
                public void callbackCall() {
                    // ArrangeActivity starts without extras; the copied files are held in
                    // MyApplication's selected images.
                    startActivity(new Intent(getApplicationContext(), ArrangeActivity.class));

                }
            },"",AppManage.app_innerClickCntSwAd);
        }
    }

    /**
     * Copies src to dst in 1024-byte chunks, creating or overwriting dst. Each stream closes in
     * its own finally, so the input still closes when opening or writing the output throws.
     */
    public void copy(File src, File dst) throws IOException {
        InputStream in = new FileInputStream(src);

        try {
            OutputStream out = new FileOutputStream(dst);

            try {
                byte[] buffer = new byte[1024];

                int read;
                // The loop ends at end of stream, when read returns -1.
                while ((read = in.read(buffer)) > 0) {
                    out.write(buffer, 0, read);
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Loads the native banner into its container each time the screen resumes, including on
        // return from ArrangeActivity.
        AppManage.getInstance(this).showNativeBanner(findViewById(R.id.ad_native_banner));
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

}
