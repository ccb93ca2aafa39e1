/*
 * Lists every file in MyApplication's OUTPUT_DIRECTORY, newest first, as modelclass entries with
 * ad entries mixed in, and shows them in a two-column grid where ad rows span both columns. The
 * static modelclasses list is what the adapter, the span lookup and the click listener all index
 * into, so every position refers to that mixed list. A tap opens VideoViewActivity after an
 * interstitial. A long press starts selection mode, in which taps toggle entries in
 * multiselect_list. Delete removes the selected files, on Android 11 and later partly through the
 * system's delete request answered in onActivityResult, otherwise directly after a dialog, and
 * getData then rebuilds the list.
 */
package animation.effect.movie.maker.Activity;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import animation.effect.movie.maker.MyApplication;
import animation.effect.movie.maker.R;
import animation.effect.movie.maker.Utill.Ads;
import animation.effect.movie.maker.Utill.RecyclerItemClickListener;

import com.bumptech.glide.Glide;
import com.pesonal.adsdk.AppManage;

import java.io.File;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;
import java.util.Objects;

public class CreationActivity extends BaseActivity implements View.OnClickListener {
    private RecyclerView recyclerCreation;
    private ImageView btnBack, btndelete, btncancel;
    /**
     * Entries chosen in selection mode; membership is checked by file path ignoring case, both
     * when toggling and when drawing the check mark.
     */
    private ArrayList<modelclass> multiselect_list = new ArrayList<>();
    private AdapterMultiSelect customListAdapter;
    /**
     * Backs the adapter directly and includes the ad entries, so the indexes from clicks and from
     * binding all point into this list; getData replaces its contents on each load.
     */
    public static ArrayList<modelclass> modelclasses = new ArrayList<>();

    private LinearLayout tv_no_data;
    /**
     * View types: TYPE_LIST rows hold a native ad and span both grid columns, TYPE_GRID rows are
     * videos taking one column.
     */
    private final int TYPE_LIST = 0, TYPE_GRID = 1;

    /**
     * True while in selection mode, where a tap toggles an entry instead of opening it; it is
     * cleared when the selection empties, is cancelled, is dropped by back, or is deleted.
     */
    private boolean is_select_long = false;
    private RecyclerItemClickListener itemClickListener;
    private TextView txtDeleteMsg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_creation);
        txtDeleteMsg = findViewById(R.id.txtDeleteMsg);
        recyclerCreation = findViewById(R.id.gridview);
        btnBack = findViewById(R.id.btnBack);
        btndelete = findViewById(R.id.btndelete);
        btncancel = findViewById(R.id.btncancel);
        tv_no_data = findViewById(R.id.tv_no_data);
        tv_no_data.setVisibility(View.GONE);
        btndelete.setVisibility(View.GONE);
        btncancel.setVisibility(View.GONE);
        getData();

        btnBack.setOnClickListener(this);
        btndelete.setOnClickListener(this);
        btncancel.setOnClickListener(this);
    }

    /**
     * Deletes the selected files that still exist. On Android 11 and later, each file with a
     * media-store video entry is collected into deleteUris for one system delete request, and
     * files without one are deleted at once. On older versions every file is deleted directly.
     * Selection mode ends either way, but the selection and grid are reset here only when no
     * system request is started; otherwise onActivityResult does it once the user confirms.
     */
    private void deleteVideos() {

        // Rebuilt on each call so URIs from an earlier delete are not sent again.
        deleteUris = new ArrayList<>();
        for (int i = 0; i < multiselect_list.size(); i++) {
            File file = new File(multiselect_list.get(i).filepath);
            if (file.exists()) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    try {
                        // A video the media store doesn't know can't go in the system's delete
                        // request, so it is deleted here as on older versions.
                        Uri uri = getUriFromPath(file.getAbsolutePath(), this);
                        if (uri != null) {
                            deleteUris.add(uri);
                        } else {
                            file.delete();
                        }

                        Log.e("TAG", "deleteVideo1 ==>" + getUriFromPath(file.getAbsolutePath(), this) + " ==> " + file.getAbsolutePath());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    file.delete();
                }
            }
        }

        final File outputDirectory = MyApplication.getInstance().OUTPUT_DIRECTORY;

        is_select_long = false;

        // The request code 1020 ties the system prompt to the check in onActivityResult.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && !deleteUris.isEmpty()) {
            try {
                final PendingIntent pendingIntent = MediaStore.createDeleteRequest(getContentResolver(), deleteUris);
                startIntentSenderForResult(pendingIntent.getIntentSender(), 1020, null, 0, 0, 0, null);
            } catch (IntentSender.SendIntentException e) {
                e.printStackTrace();
            }
            // Asks the media scanner to rescan the output directory; the callback only logs the
            // scanned path and URI.
            MediaScannerConnection.scanFile(CreationActivity.this, new String[]{outputDirectory.getAbsolutePath()}, null, new MediaScannerConnection.OnScanCompletedListener() {
                public void onScanCompleted(String path, Uri uri) {
                    Log.e("ExternalStorage", "Scanned " + path + ":");
                    Log.e("ExternalStorage", "-> uri=" + String.valueOf(uri));
                }
            });
        } else {
            MediaScannerConnection.scanFile(CreationActivity.this, new String[]{outputDirectory.getAbsolutePath()}, null, new MediaScannerConnection.OnScanCompletedListener() {
                public void onScanCompleted(String path, Uri uri) {
                    Log.e("ExternalStorage", "Scanned " + path + ":");
                    Log.e("ExternalStorage", "-> uri=" + String.valueOf(uri));
                }
            });

            // Nothing waits for a system prompt on this path, which includes Android 11 and later
            // when every file lacked a media-store entry, so the selection is reset and the grid
            // reloaded right away.
            multiselect_list = new ArrayList<>();
            getData();
            btndelete.setVisibility(View.GONE);
            btncancel.setVisibility(View.GONE);
        }


    }

    /**
     * Looks up the media-store video row whose DATA column equals the path exactly and builds its
     * content URI by appending the _ID; for example, an _ID of 42 gives EXTERNAL_CONTENT_URI
     * followed by /42. Returns null when the query gives no cursor or no matching row, which
     * deleteVideos treats as a file to delete directly.
     */
    private Uri getUriFromPath(String path, Context context) {
        Cursor returnCursor =
                context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Video.Media._ID}, MediaStore.Video.Media.DATA + "=? ", new String[]{path}, null);
        Uri uri = null;
        if (returnCursor != null) {
            if (returnCursor.moveToFirst()) {
                int id = returnCursor.getInt(returnCursor.getColumnIndex(MediaStore.Video.Media._ID));
                uri = Uri.withAppendedPath(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, id + "");
            }
            returnCursor.close();
        }
        Log.e("CreationActivity", " ===== " + uri);

        return uri;
    }

    /**
     * Rebuilds modelclasses from the output directory and attaches a fresh adapter, span lookup
     * and click listener. An empty or unreadable directory instead shows the no-data view and
     * hides the grid and the delete hint.
     */
    private void getData() {
        File file = MyApplication.getInstance().OUTPUT_DIRECTORY;

        if (file.listFiles() != null && Objects.requireNonNull(file.listFiles()).length > 0) {

            tv_no_data.setVisibility(View.GONE);
            recyclerCreation.setVisibility(View.VISIBLE);
            txtDeleteMsg.setVisibility(View.VISIBLE);

            // Newest first, by last-modified time.
            File[] listFiles = getAllFolderByDescendingDate(file);
            modelclasses = new ArrayList<>();

            try {
                if (listFiles != null) {
                    for (File videoFile : listFiles) {
                        modelclass modelvideo = new modelclass();
                        modelvideo.filename = videoFile.getName();
                        modelvideo.filepath = videoFile.getAbsolutePath();
                        modelvideo.filesize = getFileSize(videoFile);
                        // Every directory entry is labelled a video whatever its kind; the adapter
                        // only tells "ad" entries apart from the rest.
                        modelvideo.type = "video";
                        modelclasses.add(modelvideo);
                    }
                } else {
                    tv_no_data.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            Log.e("CreationActivity", " ---> " + modelclasses.size());


            // Insert an ad entry before every sixth video
            ArrayList<modelclass> itemsWithAds = new ArrayList<>();

            // With more than six videos, an ad goes before each index that is a multiple of six,
            // except 0, which the non-empty check skips. So 14 videos give v0 to v5, ad, v6 to
            // v11, ad, v12, v13, which is 16 entries. Six or fewer get a single ad at the end: 3
            // videos give v0, v1, v2, ad, and exactly 6 still gives one trailing ad rather than an
            // inner one.
            if (modelclasses.size() > 6) {
                for (int i = 0; i < modelclasses.size(); i++) {
                    if (itemsWithAds.size() != 0) {
                        if (i % 6 == 0) {
                            modelclass adItem = new modelclass();
                            adItem.type = "ad";
                            itemsWithAds.add(adItem);
                        }
                    }
                    itemsWithAds.add(modelclasses.get(i));
                }
            } else {
                itemsWithAds.addAll(modelclasses);
                modelclass adItem = new modelclass();
                adItem.type = "ad";
                itemsWithAds.add(adItem);
            }

            // The mixed list replaces the plain one in place, so from here on positions count the
            // ads too.
            modelclasses.clear();
            modelclasses.addAll(itemsWithAds);


            tv_no_data.setVisibility(View.GONE);
            customListAdapter = new AdapterMultiSelect(this);

            GridLayoutManager layoutManager = new GridLayoutManager(this, 2);
            // Ad rows take both columns and videos one; getItemViewType returns only TYPE_LIST or
            // TYPE_GRID, so the -1 branch is not reached.
            layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    switch (customListAdapter.getItemViewType(position)) {
                        case TYPE_LIST:
                            return 2;
                        case TYPE_GRID:
                            return 1;
                        default:
                            return -1;
                    }
                }
            });
            recyclerCreation.setLayoutManager(layoutManager);
            recyclerCreation.setAdapter(customListAdapter);

            // getData runs again after a delete, so the listener of the earlier load is taken off first.
            recyclerCreation.removeOnItemTouchListener(itemClickListener);
            recyclerCreation.addOnItemTouchListener(itemClickListener = new RecyclerItemClickListener(this, recyclerCreation, new RecyclerItemClickListener.OnItemClickListener() {
                // Ad rows and NO_POSITION are ignored. A long press starts a new selection holding
                // just this entry and shows delete and cancel, even when selection mode is already
                // on.
                public void onItemLongClick(View view, int i) {
                    if (i == RecyclerView.NO_POSITION) {
                        return;
                    }

                    if (modelclasses.get(i).type.equalsIgnoreCase("ad")) {
                        return;
                    }

                    is_select_long = true;
                    multiselect_list = new ArrayList<>();
                    multi_select(i);
                    btndelete.setVisibility(View.VISIBLE);
                    btncancel.setVisibility(View.VISIBLE);
                }

                @Override
                public void onItemClick(View view, int i) {
                    if (i == RecyclerView.NO_POSITION) {
                        return;
                    }

                    if (modelclasses.get(i).type.equalsIgnoreCase("ad")) {
                        return;
                    }

                    // In selection mode a tap toggles the entry; otherwise it opens the video
                    // after the interstitial.
                    if (is_select_long) {
                        multi_select(i);
                    } else {
                        redirectToShare(i, modelclasses.get(i).filepath);
                    }
                }
            }));
        } else {
            tv_no_data.setVisibility(View.VISIBLE);
            recyclerCreation.setVisibility(View.GONE);
            txtDeleteMsg.setVisibility(View.GONE);
        }
    }

    /**
     * The path opened is read from modelclasses at index i inside the interstitial callback.
     */
    private void redirectToShare(int i, String filepath) {
        AppManage.getInstance(CreationActivity.this).showInterstitialAd(CreationActivity.this, new AppManage.MyCallback() {
            @Override
            public void callbackCall() {
                redirectToNext(modelclasses.get(i).filepath);
            }
        }, "", AppManage.app_innerClickCntSwAd);
    }

    /**
     * VideoViewActivity receives the path under "filepath" and a true "backpressed" extra.
     */
    private void redirectToNext(String filepath) {
        Intent intent = new Intent(getApplicationContext(), VideoViewActivity.class);
        intent.putExtra("filepath", filepath);
        intent.putExtra("backpressed", true);
        startActivity(intent);
    }

    /**
     * Toggles the entry at position: the first selected entry with the same path, ignoring case,
     * is removed, otherwise the entry is added. For example, selecting A, then B, then tapping A
     * again leaves just B. All rows are then rebound so the check marks follow. When the selection
     * becomes empty, selection mode ends and the delete and cancel buttons are hidden.
     */
    private void multi_select(int position) {
        Log.e("CreationActivity", " --- " + position+" size -> "+multiselect_list.size());
        String file_path = modelclasses.get(position).filepath;

        if (multiselect_list.size() != 0) {
            boolean removed = false;
            for (int i = 0; i < multiselect_list.size(); i++) {
                if (multiselect_list.get(i).filepath.equalsIgnoreCase(file_path)) {
                    multiselect_list.remove(i);
                    removed = true;
                    break;
                }
            }

            if (!removed) {
                multiselect_list.add(modelclasses.get(position));
            }
        } else {
            multiselect_list.add(modelclasses.get(position));
        }

        for (int a = 0; a < multiselect_list.size(); a++) {
            Log.e("CreationActivity", " --- " + multiselect_list.get(a).filepath);
        }

        customListAdapter.notifyDataSetChanged();

        if (multiselect_list.size() <= 0) {
            btndelete.setVisibility(View.GONE);
            btncancel.setVisibility(View.GONE);
            is_select_long = false;
        }
    }

    /**
     * One grid row: type is "video" for files and "ad" for ad slots, whose other fields stay null.
     */
    class modelclass {
        String filename, filepath, filesize, type;
    }

    /**
     * Returns null when the path is not a directory; otherwise sorts the listed files by
     * lastModified, larger first, so a file modified at 200 comes before one at 100.
     */
    private File[] getAllFolderByDescendingDate(File file) {
        if (!file.isDirectory()) {
            return null;
        }
        File[] files = file.listFiles();
        Arrays.sort(files, (file1, file2) -> Long.compare(file2.lastModified(), file1.lastModified()));
        return files;
    }

    /**
     * Formats a file's length with binary units and up to two decimals, so 1536 bytes gives 1.5KB
     * and 3145728 gives 3.0MB. Under 1024 bytes the raw double is printed, so 500 becomes
     * 500.0Bytes. Anything that is not a regular file, such as a subdirectory, gives "Unknown".
     */
    private String getFileSize(File file) {
        double size;
        String fileSize;
        if (file.isFile()) {
            size = file.length();
            if (size < 1024) {
                fileSize = String.valueOf(size).concat("Bytes");
            } else if ((size >= 1024) && (size < 1024 * 1024)) {
                fileSize = String.valueOf(roundTwoDecimals((size / 1024))).concat("KB");
            } else if ((size > 1024) && (size < 1024 * 1024 * 1024)) {
                fileSize = String.valueOf(roundTwoDecimals(size / (1024 * 1024))).concat("MB");
            } else if ((size > 1024) && (size < 1024L * 1024 * 1024 * 1024)) {
                fileSize = String.valueOf(roundTwoDecimals((size / (1024 * 1024 * 1024)))).concat("GB");
            } else {
                fileSize = String.valueOf(roundTwoDecimals((size / (1024L * 1024 * 1024 * 1024)))).concat("TB");
            }
        } else {
            fileSize = "Unknown";
        }
        return fileSize;
    }

    /**
     * Rounds to at most two decimals by formatting with "#.##" and parsing the text back, so 1.456
     * gives 1.46 under DecimalFormat's default half-even rounding; if formatting or parsing
     * throws, 1 is returned.
     */
    private double roundTwoDecimals(double d) {
        try {
            // A point as the decimal separator in every locale, so parseDouble can read it back.
            DecimalFormat twoDForm = new DecimalFormat("#.##", DecimalFormatSymbols.getInstance(Locale.ENGLISH));
            return Double.parseDouble(twoDForm.format(d));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 1;
    }

    @Override
    public void onBackPressed() {
        // While entries are selected, back clears the selection and leaves selection mode instead
        // of closing the screen.
        if (multiselect_list.size() > 0) {
            btndelete.setVisibility(View.GONE);
            btncancel.setVisibility(View.GONE);
            is_select_long = false;
            multiselect_list = new ArrayList<>();
            customListAdapter.notifyDataSetChanged();
        } else {
            finish();
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnBack:
                onBackPressed();
                break;
            case R.id.btncancel:
                onCancelClick();
                break;
            case R.id.btndelete:
                onDeleteClick();
                break;
        }
    }

    /**
     * Leaves selection mode, drops every selected entry and redraws the rows without their check
     * marks.
     */
    private void onCancelClick() {
        Ads.animationPopUp(btncancel);
        btndelete.setVisibility(View.GONE);
        btncancel.setVisibility(View.GONE);
        is_select_long = false;
        multiselect_list = new ArrayList<>();
        customListAdapter.notifyDataSetChanged();
    }

    /**
     * With nothing selected only a toast is shown. On Android 11 and later no dialog appears here,
     * since deleteVideos raises the system's delete request for media-store entries. Older
     * versions ask in a dialog and delete only on Yes.
     */
    private void onDeleteClick() {
        Ads.animationPopUp(btndelete);
        if (multiselect_list.size() == 0) {
            Toast.makeText(this, "Please Select Video", Toast.LENGTH_SHORT).show();
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                deleteVideos();
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(CreationActivity.this, R.style.MyAlertDialogStyle);
                builder.setMessage("Your video will be deleted permanently.\n\nAre you sure want to Delete ?")
                        .setTitle("Confirmation");
                builder.setPositiveButton(
                        "Yes",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                                deleteVideos();
                            }
                        });

                builder.setNegativeButton(
                        "No",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        });

                builder.create().show();
            }
        }
    }

    /**
     * Rebinds the rows on return to this screen; the list itself is only reloaded by getData.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (customListAdapter != null) {
            customListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Reads the outer modelclasses and multiselect_list directly rather than holding its own copy,
     * so notifyDataSetChanged is enough to show changes to them.
     */
    public class AdapterMultiSelect extends RecyclerView.Adapter<AdapterMultiSelect.MyViewHolder> {
        Activity mContext;

        AdapterMultiSelect(Activity mContext) {
            this.mContext = mContext;
        }

        class MyViewHolder extends RecyclerView.ViewHolder {
            private ImageView image, imgSelected;
            private TextView tv_filename;
            LinearLayout ad_native;

            MyViewHolder(View view) {
                super(view);
                image = view.findViewById(R.id.squreimageview);
                imgSelected = view.findViewById(R.id.imgSelect);
                tv_filename = view.findViewById(R.id.tv_filename);
                ad_native = itemView.findViewById(R.id.ad_native);
            }
        }

        /**
         * Ad rows inflate the native-ad list layout and video rows the creation item layout;
         * getItemViewType returns only these two types, so null is not returned in practice.
         */
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            switch (viewType) {
                case TYPE_LIST:
                    return new MyViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.ad_native_list, parent, false));
                case TYPE_GRID:
                    return new MyViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.adepter_video_creation, parent, false));
                default:
                    return null;
            }
        }


        /**
         * Ad rows hand their container to AppManage to show a native ad. Video rows first hide the
         * check mark, because holders are recycled and may still carry one from another row. The
         * mark is shown again if any selected entry has the same path ignoring case, and Glide
         * loads the file from its path into the thumbnail.
         */
        public void onBindViewHolder(final MyViewHolder myViewHolder, final int i) {
            if (getItemViewType(i) == TYPE_LIST) {
                AppManage.getInstance(CreationActivity.this).showNativeInSideList(myViewHolder.ad_native);
            } else {
                modelclass item = modelclasses.get(i);
                myViewHolder.imgSelected.setVisibility(View.GONE);

                for (int a = 0; a < multiselect_list.size(); a++) {
                    if (multiselect_list.get(a).filepath.equalsIgnoreCase(item.filepath)) {
                        myViewHolder.imgSelected.setVisibility(View.VISIBLE);
                    }
                }

                Glide.with(mContext)
                        .load(item.filepath)
                        .into(myViewHolder.image);
                myViewHolder.tv_filename.setText(item.filename);
            }
        }

        public int getItemCount() {
            return modelclasses.size();
        }

        /**
         * An entry whose type is "ad", in any letter case, gives TYPE_LIST; everything else gives
         * TYPE_GRID.
         */
        public int getItemViewType(int position) {
            if (modelclasses.get(position).type.equalsIgnoreCase("ad")) {
                return TYPE_LIST;
            }
            return TYPE_GRID;
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1020 is the request code of the system delete request in deleteVideos; a refusal or any
        // other result leaves the selection and list as they are.
        if (requestCode == 1020 && resultCode == RESULT_OK) {
            // deletion confirmed by the user
            multiselect_list = new ArrayList<>();
            btndelete.setVisibility(View.GONE);
            btncancel.setVisibility(View.GONE);
            getData();
        }
    }

    /**
     * URIs for the system delete request; each deleteVideos call rebuilds the list.
     */
    private ArrayList<Uri> deleteUris = new ArrayList<>();

}
