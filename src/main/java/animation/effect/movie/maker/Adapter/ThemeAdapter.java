/*
 * Lists downloadable themes in a RecyclerView. Null entries in the list become native ad rows, and
 * other entries become rows with an icon. Tapping a theme row opens a premium dialog. Confirming
 * it shows a rewarded ad, and the ad's callback builds a progress dialog and starts a background
 * download of the theme's zip. When the download ends with the file present and no cancel, the zip
 * is unpacked into a folder named after the theme with spaces removed, and the hosting activity
 * finishes with that name as its result. The fields pos, theme, flagstop and the progress views
 * are shared by the click handler, setDownloadDialog and the download task.
 */
package animation.effect.movie.maker.Adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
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

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import animation.effect.movie.maker.Model.DownlaodTheme;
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

public class ThemeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type codes chosen by getItemViewType: a null list entry yields AD_TYPE and any other
     * entry yields POST_TYPE.
     */
    final static int POST_TYPE = 0;
    final static int AD_TYPE = 1;
    /**
     * Theme picked by the most recent tap; the rewarded ad callback reads it later, so a newer tap
     * replaces it first.
     */
    DownlaodTheme theme;
    /**
     * These three views are assigned by setDownloadDialog and then handed to the download task's
     * constructor.
     */
    RoundedHorizontalProgressBar downloadProgress;
    Dialog downloadDialog;
    TextView download_progress;
    Activity context;
    private List<DownlaodTheme> themeList;
    /**
     * Index of the last tapped row; setDownloadDialog and onPostExecute read the theme name from
     * themeList at this index.
     */
    private int pos;
    /**
     * True while the download may continue; the cancel button clears it, and onPostExecute sets it
     * back to true after cleaning up a cancelled file.
     */
    private boolean flagstop = true;
    private LayoutInflater inflater = null;


    public ThemeAdapter(Activity context, List<DownlaodTheme> movies) {
        this.themeList = movies;
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == AD_TYPE) {
            return new MyViewHolder(inflater.inflate(R.layout.ad_native_list, parent, false));

        } else {
            return new MyViewHolder(inflater.inflate(R.layout.download_theme, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, final int position) {
        // The cast holds because onCreateViewHolder only ever creates MyViewHolder, for both view
        // types.
        final MyViewHolder myViewHolder = (MyViewHolder) holder;

        int currentType = getItemViewType(position);

        if (currentType == AD_TYPE) {
            AppManage.getInstance(context).showNativeInSideList(myViewHolder.ad_native);
        } else {

            // DiskCacheStrategy.ALL makes Glide keep both the original and the resized icon on
            // disk.
            Glide.with(context).load(themeList.get(position).getIcon()).diskCacheStrategy(DiskCacheStrategy.ALL).into(myViewHolder.effectItem);

            myViewHolder.itemView.setOnClickListener(view -> {


                // The lambda captures the position from bind time, and that index is stored for
                // the later download steps.
                pos = position;
                theme = themeList.get(position);
                // The dialog can't be dismissed by the back key or an outside touch, so it closes
                // only through the cancel or watch buttons.
                Dialog dialog = new Dialog(context, android.R.style.Theme_Light);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.setContentView(R.layout.dialog_premium);
                dialog.setCanceledOnTouchOutside(false);
                dialog.setCancelable(false);

                RelativeLayout rl_cancel = dialog.findViewById(R.id.rl_cancel);
                TextView txtTitle = dialog.findViewById(R.id.txtTitle);
                TextView txtMsg = dialog.findViewById(R.id.txtMsg);

                txtTitle.setText(context.getResources().getString(R.string.premium_effect));
                txtMsg.setText(context.getResources().getString(R.string.please_watch_full_video_ad_to_use_this_effect));

                AppManage.getInstance(context).showNative(dialog.findViewById(R.id.ad_native));

                rl_cancel.setOnClickListener(v -> dialog.dismiss());
                final RelativeLayout rl_purchase = dialog.findViewById(R.id.rl_watch);

                rl_cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                rl_purchase.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        AppManage.getInstance(context).showRewardedAd(context, new AppManage.MyCallback() {
                            @Override
                            public void callbackCall() {

                                try {
                                    // Spaces are removed, so "Love Story" becomes "LoveStory";
                                    // this string names the downloaded file and the unzip folder.
                                    String themeName = theme.getName().replaceAll(" ", "");
                                    // Rejects names that would leave the download directory, such
                                    // as "a/b" or "..". A name like "..x" still passes.
                                    if (!isPlainName(themeName)) {
                                        Log.e("Download", "Invalid theme name: " + themeName);
                                        return;
                                    }
                                    // Must run before the task is built, because it assigns
                                    // download_progress, downloadProgress and downloadDialog,
                                    // which the constructor receives.
                                    setDownloadDialog();
                                    // The cleaned name is appended directly to the directory
                                    // string returned by Glob, with no separator added here.
                                    String DownloadVideoPath = Glob.getDownloadDirectoryPath(context) + themeName;
                                    new DownloadFileFromURL(theme.getZip(), DownloadVideoPath, download_progress, theme.getZipSize(), downloadProgress, downloadDialog).execute();

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }, "");
                    }
                });

                dialog.show();
            });
        }
    }

    @Override
    public int getItemViewType(int position) {
        return (themeList.get(position) == null) ? AD_TYPE : POST_TYPE;
    }

    /**
     * Returns false for null, for any name containing "/" or the platform separator, and for
     * exactly "." or "..".
     */
    private static boolean isPlainName(String name) {
        return name != null && !name.contains("/") && !name.contains(File.separator)
                && !name.equals(".") && !name.equals("..");
    }

    /**
     * Builds a new dialog on each call and replaces the shared fields, so the running task holds
     * the views passed in when it was created.
     */
    public void setDownloadDialog() {
        downloadDialog = new Dialog(context);
        downloadDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        downloadDialog.setContentView(R.layout.download_dialog);
        downloadDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        downloadDialog.setCanceledOnTouchOutside(false);
        downloadDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        downloadDialog.setCancelable(false);

        AppManage.getInstance(context).showNative(downloadDialog.findViewById(R.id.ad_native));

        TextView themName = downloadDialog.findViewById(R.id.tv_effect_name);
        themName.setText(themeList.get(pos).getName());
        downloadProgress = downloadDialog.findViewById(R.id.rh_progress_bar);
        download_progress = downloadDialog.findViewById(R.id.download_progress);
        downloadDialog.findViewById(R.id.bt_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the flag makes the read loop stop at its next chunk. onPostExecute then
                // sees the flag is false and deletes the partial file.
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
     * The AsyncTask parameters are unused, since every input comes from the constructor, and
     * doInBackground returns null.
     */
    class DownloadFileFromURL extends AsyncTask<String, String, String> {

        TextView txtProgress;
        String downloadPath, zipUrl;
        int zipSize;
        RoundedHorizontalProgressBar downloadProgress;
        Dialog downloadDialog;

        /**
         * size is the divisor for the percentage and must be in the same unit as the bytes read. A
         * zero size counts as 1, so the bar shows 100% from the first chunk.
         */
        DownloadFileFromURL(String url, String download_path, TextView progress, int size, RoundedHorizontalProgressBar bar, Dialog dialog) {
            this.downloadPath = download_path;
            this.zipUrl = url;
            this.txtProgress = progress;
            this.zipSize = size;
            this.downloadProgress = bar;
            this.downloadDialog = dialog;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread before doInBackground, so the dialog is visible before any
            // bytes arrive.
            downloadDialog.show();
        }

        @Override
        protected String doInBackground(String... f_url) {

            int count;
            try {

                URL url = new URL(zipUrl);
                URLConnection connection = url.openConnection();
                connection.connect();
                // The return value is discarded; progress is based on zipSize.
                connection.getContentLength();
                // download the file
                InputStream input = new BufferedInputStream(url.openStream(), 8192);

                OutputStream output = new FileOutputStream(downloadPath);

                // Each read takes up to 1024 bytes and publishes one progress update.
                byte[] data = new byte[1024];

                long total = 0;

                while ((count = input.read(data)) != -1) {
                    Log.e("ThemeAdapter", " ---- " + flagstop);
                    // The flag is checked after a read, so on cancel the last chunk read is never
                    // written.
                    if (!flagstop)
                        break;

                    // Worked example: with zipSize 2048 and total 1024, the published value is
                    // 1024*100/2048 = 50. The long total keeps total*100 from overflowing int. If
                    // zipSize is below the real byte count, the values pass 100.
                    total += count;
                    // publishing the progress....
                    // After this onProgressUpdate will be called
                    publishProgress("" + (int) ((total * 100) / Math.max(zipSize, 1)));


                    // writing data to file
                    output.write(data, 0, count);
                }

                // A cancel reaches this point too, so the partial file is closed and left for
                // onPostExecute to delete.
                output.flush();
                output.close();
                input.close();

            } catch (Exception e) {
                // onPostExecute still runs after a failure and decides only from file existence
                // and flagstop, so the partial file is removed here.
                Log.e("Error: ", e.toString());
                new File(downloadPath).delete();
            }
            return null;
        }


        @Override
        protected void onProgressUpdate(String... progress) {
            try {
                //Set the progress bar....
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
            Log.d("Downloading Progress", "===>>>>" + Integer.parseInt(progress[0]));
        }

        //After completing background task
        @Override
        protected void onPostExecute(String file_url) {
            // The outcome is decided only from whether the file exists and from flagstop, not from
            // the result string, which is always null.
            final File file = new File(downloadPath);
            downloadDialog.dismiss();
            context.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (file.exists() && flagstop) {
                        try {
                            // The name is taken again from themeList at pos rather than from the
                            // theme field.
                            String themeName = themeList.get(pos).getName().replaceAll(" ", "");
                            if (!isPlainName(themeName)) {
                                new File(downloadPath).delete();
                                downloadDialog.dismiss();
                                return;
                            }
                            String path = Glob.getZipPath(context) +
                                    themeName + File.separator;
                            // Unpacks into Glob's zip path plus the cleaned name and a separator,
                            // and only then deletes the zip.
                            FileZipOperation.unzip(downloadPath, path);
                            boolean delete = new File(downloadPath).delete();
                            Log.d("DELETED ", " " + delete);
                            downloadDialog.dismiss();
                            Intent returnIntent = new Intent();
                            returnIntent.putExtra("result", themeList.get(pos).getName().replaceAll(" ", ""));
                            // Returns RESULT_OK with a "result" extra holding the cleaned name,
                            // then closes the hosting activity.
                            context.setResult(Activity.RESULT_OK, returnIntent);
                            context.finish();
                        } catch (Error e) {
                            Log.e("IOEXCEPTION: ", e.toString());
                        }
                    } else {
                        // Covers cancels and failures. After a failure the catch has already
                        // deleted the file, so this branch acts only on a cancelled partial file:
                        // it resets the bar, the text and the flag.
                        if (new File(downloadPath).exists()) {
                            flagstop = true;
                            downloadProgress.setProgress(0);
                            txtProgress.setText("0 %");
                            new File(downloadPath).delete();
                            downloadDialog.dismiss();
                        }
                    }
                }
            });
        }

    }

    /**
     * Used for both row types; findViewById returns null for any view id that the inflated layout
     * lacks.
     */
    public class MyViewHolder  extends RecyclerView.ViewHolder {

        public ImageView effectItem;

        LinearLayout ad_native;

        public MyViewHolder(View view) {
            super(view);
            effectItem = view.findViewById(R.id.effectItem);
            ad_native = view.findViewById(R.id.ad_native);
        }

    }
}
