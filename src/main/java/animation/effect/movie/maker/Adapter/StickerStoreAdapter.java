/*
 * Lists downloadable sticker packs, where each null entry in the list becomes a native ad row.
 * Tapping a pack records it in the adapter fields pos and theme and opens a premium dialog.
 * Watching the rewarded ad from that dialog builds a progress dialog and starts a background task
 * that downloads the pack's zip into the download directory. When the download finishes and was
 * not cancelled, the zip is unpacked into a sticker folder named after the pack with its spaces
 * removed, and the zip is deleted. The pack's name is then returned as the activity result and the
 * activity finishes. The cancel flag, the dialog and the progress views are shared between the
 * click handlers, setDownloadDialog and the task.
 */
package animation.effect.movie.maker.Adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import animation.effect.movie.maker.Model.DownlaodSticker;
import animation.effect.movie.maker.R;
import animation.effect.movie.maker.Utill.FileZipOperation;
import animation.effect.movie.maker.Utill.Glob;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.pesonal.adsdk.AppManage;
import com.sasank.roundedhorizontalprogress.RoundedHorizontalProgressBar;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;

public class StickerStoreAdapter extends RecyclerView.Adapter<StickerStoreAdapter.MyViewHolder> {
    Activity context;
    /**
     * This flag stays true while a download may continue. The cancel button sets it to false,
     * which makes the read loop stop and makes onPostExecute discard the file; that discard path
     * sets it back to true.
     */
    private boolean flagstop = true;
    private List<DownlaodSticker> themeList;
    private RoundedHorizontalProgressBar downloadProgress;
    private Dialog downloadDialog;
    /**
     * The last tapped pack is kept here and in pos. setDownloadDialog and onPostExecute read the
     * name through themeList.get(pos) rather than from the task's own data.
     */
    private DownlaodSticker theme;
    private int pos;
    private TextView download_progress;
    private LayoutInflater inflater = null;

    public StickerStoreAdapter(Activity context, List<DownlaodSticker> themeList) {
        this.themeList = themeList;
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public StickerStoreAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 1) {
            return new StickerStoreAdapter.MyViewHolder(inflater.inflate(R.layout.ad_native_list, parent, false));
        } else {
            return new StickerStoreAdapter.MyViewHolder(inflater.inflate(R.layout.download_sticker, parent, false));
        }
    }

    @Override
    public int getItemViewType(int position) {
        // A null entry marks an ad slot and gets view type 1; every other entry gets type 0.
        return themeList.get(position) == null ? 1 : 0;
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        if (getItemViewType(position) == 1) {
            AppManage.getInstance(context).showNativeInSideList(holder.ad_native);
        } else {
            Glide.with(context).load(themeList.get(position).getIcon())
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(holder.effectItem);
            // Spaces are stripped from the shown name, the same form later used for the zip file,
            // the sticker folder and the returned result.
            holder.stickerName.setText(themeList.get(position).getName().replaceAll(" ", ""));

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    pos = position;
                    theme = themeList.get(position);
                    final Dialog premiumDialog = new Dialog(context, android.R.style.Theme_Light);
                    premiumDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    premiumDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    premiumDialog.setContentView(R.layout.dialog_premium);
                    premiumDialog.setCanceledOnTouchOutside(false);
                    premiumDialog.setCancelable(false);

                    RelativeLayout rl_cancel = (RelativeLayout) premiumDialog.findViewById(R.id.rl_cancel);
                    TextView txtTitle = (TextView) premiumDialog.findViewById(R.id.txtTitle);
                    TextView txtMsg = (TextView) premiumDialog.findViewById(R.id.txtMsg);
                    txtTitle.setText(context.getResources().getString(R.string.premium_sticker));
                    txtMsg.setText(context.getResources().getString(R.string.please_watch_full_video_ad_to_use_this_sticker));
                    AppManage.getInstance(context).showNative((ViewGroup) premiumDialog.findViewById(R.id.ad_native));
                    rl_cancel.setOnClickListener(v -> premiumDialog.dismiss());
                    RelativeLayout rlWatch = (RelativeLayout) premiumDialog.findViewById(R.id.rl_watch);
                    rl_cancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            premiumDialog.dismiss();
                        }
                    });
                    rlWatch.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            premiumDialog.dismiss();
                            AppManage.getInstance(context).showRewardedAd(context, new AppManage.MyCallback() {
                                @Override
                                public void callbackCall() {
                                    try {
                                        // The name with its spaces removed must pass
                                        // isPlainFileName. If it does not, the callback returns
                                        // quietly, with no dialog shown and no download started.
                                        if (!isPlainFileName(theme.getName().replaceAll(" ", ""))) {
                                            return;
                                        }
                                        // This call has to come first, because the task
                                        // constructor below takes the dialog, progress bar and
                                        // text view that setDownloadDialog creates and stores in
                                        // fields.
                                        setDownloadDialog();
                                        // The name is appended straight to the directory path with
                                        // no separator added between them.
                                        String zipfile = Glob.getDownloadDirectoryPath(context) + theme.getName().replaceAll(" ", "");
                                        // The task runs with no arguments; doInBackground uses
                                        // only the values passed to this constructor.
                                        new DownloadFileFromURL(theme.getZip(), zipfile, download_progress, theme.getZipSize(), downloadProgress, downloadDialog).execute();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }, "");
                        }
                    });
                    premiumDialog.show();
                }
            });
        }
    }

    /**
     * Builds a new dialog on every call and overwrites the dialog and progress-view fields that
     * the next task will capture.
     */
    public void setDownloadDialog() {
        downloadDialog = new Dialog(context);
        downloadDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        downloadDialog.setContentView(R.layout.download_dialog);
        downloadDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        downloadDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        downloadDialog.setCanceledOnTouchOutside(false);
        downloadDialog.setCancelable(false);
        AppManage.getInstance(context).showNative(downloadDialog.findViewById(R.id.ad_native));
        TextView txtname = downloadDialog.findViewById(R.id.tv_effect_name);
        txtname.setText(themeList.get(pos).getName());
        downloadProgress = downloadDialog.findViewById(R.id.rh_progress_bar);
        download_progress = downloadDialog.findViewById(R.id.download_progress);
        View btCancel = downloadDialog.findViewById(R.id.bt_cancel);
        btCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The running loop sees this flag the next time a read returns data.
                flagstop = false;
                downloadDialog.cancel();
            }
        });
    }

    @Override
    public int getItemCount() {
        return themeList.size();
    }

    /**
     * Accepts a non-null name that has no forward slash or backslash and is not "." or "..". For
     * example, "Love Pack" becomes "LovePack" and passes, while "a/b" fails.
     */
    private static boolean isPlainFileName(String name) {
        return name != null && name.indexOf('/') < 0 && name.indexOf('\\') < 0
                && !name.equals(".") && !name.equals("..");
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public ImageView effectItem;
        TextView stickerName;
        LinearLayout ad_native;

        public MyViewHolder(View view) {
            super(view);
            effectItem = view.findViewById(R.id.effectItem);
            stickerName = view.findViewById(R.id.stickerName);
            ad_native = view.findViewById(R.id.ad_native);
        }
    }

    /* Downloads the sticker zip to the given path, reporting progress in the dialog. */
    class DownloadFileFromURL extends AsyncTask<String, String, String> {
        /**
         * These fields share names with the adapter's downloadDialog and downloadProgress but are
         * separate copies, so the task keeps the dialog that existed when it was built.
         */
        String downloadPath;
        int zipSize;
        Dialog downloadDialog;
        String zipUrl;
        TextView txtProgress;
        RoundedHorizontalProgressBar downloadProgress;

        DownloadFileFromURL(String fromLink, String tofile,
                            TextView txtProgress, int size, RoundedHorizontalProgressBar downloadProgress, Dialog downloadDialog) {
            downloadPath = tofile;
            this.zipUrl = fromLink;
            this.txtProgress = txtProgress;
            zipSize = size;
            this.downloadProgress = downloadProgress;
            this.downloadDialog = downloadDialog;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread, so the dialog is visible before the background work starts.
            downloadDialog.show();
        }

        @Override
        protected String doInBackground(String... f_url) {
            try {

                URL url = new URL(zipUrl);
                URLConnection conection = url.openConnection();
                conection.connect();
                // The bytes come from url.openStream(), a separate stream from the connection
                // opened just above, with an 8192-byte buffer.
                InputStream input = new BufferedInputStream(url.openStream(), 8192);
                OutputStream output = new FileOutputStream(downloadPath);
                byte data[] = new byte[1024];
                long total = 0;
                int count;
                while ((count = input.read(data)) != -1) {
                    // The flag is checked after a read but before the write, so the chunk just
                    // read is dropped when a cancel is seen. The streams are still flushed and
                    // closed after the break.
                    if (!flagstop) {
                        break;
                    }
                    total += count;
                    // The percentage is computed against the declared zip size in long arithmetic
                    // before the cast. For example, 512000 of 1024000 bytes gives 50. If the
                    // declared size is too small this can exceed 100, and onProgressUpdate clamps
                    // it. A declared size of 0 counts as 1, so such a zip still downloads.
                    publishProgress("" + (int) ((total * 100) / Math.max(zipSize, 1)));
                    output.write(data, 0, count);
                }

                output.flush();
                output.close();
                input.close();

            } catch (Exception e) {
                // onPostExecute decides what to do from whether the file exists and from
                // flagstop, so the partial file of a failed download is removed here.
                Log.e("Error: ", e.toString());
                new File(downloadPath).delete();
            }

            // The result is not used; onPostExecute works from the file on disk and the flag
            // instead.
            return null;
        }

        @Override
        protected void onProgressUpdate(String... progress) {

            try {
                // Values above 100 are shown as 100. A value that fails to parse is caught and
                // printed inside this try.
                if (Integer.parseInt(progress[0]) <= 100) {
                    downloadProgress.setProgress(Integer.parseInt(progress[0]));
                    txtProgress.setText(Integer.parseInt(progress[0]) + "%");
                } else {
                    downloadProgress.setProgress(100);
                    txtProgress.setText("100%");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            Log.d("Downloading Progress",
                    "===>>>>" + Integer.parseInt(progress[0]));
        }

        /**
         * After completing background task Dismiss the progress dialog
         **/
        @Override
        protected void onPostExecute(String file_url) {
            // The dialog is dismissed before the outcome is checked, so it closes on success, on
            // cancel and on failure alike.
            downloadDialog.dismiss();
            context.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    String path = downloadPath;
                    // The zip is unpacked only when the file exists and the flag is still true. A
                    // failed download whose file was deleted skips both branches, so nothing
                    // further happens.
                    if (new File(path).exists() && flagstop) {
                        try {
                            String DefaultFolder = Glob.getStickerPath(context);
                            // The target folder is the sticker path, then the pack name without
                            // spaces, then a trailing separator. The downloaded zip is deleted
                            // right after unpacking.
                            FileZipOperation.unzip(path, DefaultFolder + themeList.get(pos).getName().replaceAll(" ", "") + File.separator);
                            Log.d("DELETED ", " " + new File(path).delete());

                            downloadDialog.dismiss();
                            Intent intent = new Intent();
                            intent.putExtra("result", themeList.get(pos).getName().replaceAll(" ", ""));
                            // The caller receives RESULT_OK with the pack name without spaces
                            // under the "result" key, and this activity then closes.
                            context.setResult(Activity.RESULT_OK, intent);
                            context.finish();
                        } catch (Error e) {
                            Log.e("IOEXCEPTION: ", e.toString());
                        }

                    } else {
                        // Reached after a cancel that left a partial file. The flag is reset so
                        // the next download can run, the progress shown is zeroed and the partial
                        // file is removed.
                        if (new File(path).exists()) {
                            flagstop = true;
                            downloadProgress.setProgress(0);
                            txtProgress.setText("0 %");
                            new File(path).delete();
                            downloadDialog.dismiss();
                        }
                    }
                }
            });
        }
    }
}
