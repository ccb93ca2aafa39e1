/*
 * Lists online music tracks, plays a track that is already on disk and downloads one that is not
 * before handing it over. onCreateView shows a cached JSON response kept through Utils, or calls
 * getSongs, which posts to a server and, when the answer's flag is "true", stores it with a date
 * before parsing it. setMusicArray turns a response into the static arrayList of OnlineMusic and
 * binds a GridAdapter. Tapping a row builds a file name from the track title. An existing file
 * goes straight to the onClickAudio3 callback; otherwise a premium dialog offers a rewarded ad,
 * and its completion starts DownloadFileFromURL, which shows progress in a dialog and passes the
 * finished file to the callback. The adapter keeps the tapped position and type in fields that the
 * download's completion reads back.
 */
package animation.effect.movie.maker.music;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import animation.effect.movie.maker.Model.OnlineMusic;
import animation.effect.movie.maker.R;
import animation.effect.movie.maker.Utill.Glob;
import animation.effect.movie.maker.Utill.Utils;

import cn.jzvd.JZUtils;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.StringRequestListener;
import com.pesonal.adsdk.AppManage;
import com.sasank.roundedhorizontalprogress.RoundedHorizontalProgressBar;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OnlineMusicFragment extends Fragment {
    /**
     * Receives the chosen file's absolute path, the row position and a type: 1 from the play area,
     * 0 from the row itself.
     */
    private onClickAudio3 clickListener;
    private RecyclerView gridView;
    /**
     * Static and read by index in the adapter's bind and click code, while the adapter's item
     * count comes from musicList, so the two lists must stay the same length; each parse replaces
     * it.
     */
    private static ArrayList<OnlineMusic> arrayList;
    private TextView noInternet;
    private ProgressBar onlinProgressbar;
    private Activity context;
    /**
     * One entry per parsed track, holding its asset URL; its size is the adapter's item count.
     */
    private ArrayList<ModelMusicList> musicList = new ArrayList<>();

    public class ModelMusicList {
        String filepath;
    }

    /**
     * Implemented by whoever picks a track; the no-argument constructor path requires the host
     * activity to implement it.
     */
    public interface onClickAudio3 {
        void onclick3(String audioPath, int position, int type);
    }

    /**
     * Leaves clickListener null, so onCreateView must be able to take it from the host activity.
     */
    public OnlineMusicFragment() {

    }

    public OnlineMusicFragment(onClickAudio3 clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_online_music, container, false);
        this.gridView = view.findViewById(R.id.gridview);
        this.noInternet = view.findViewById(R.id.noInternet);
        this.onlinProgressbar = view.findViewById(R.id.onlinProgressbar);
        // Later callbacks and the adapter use this stored activity, so it must be set before
        // getSongs or setMusicArray run.
        context = getActivity();
        // A fragment that the system recreated was built without the callback; its activity is it.
        if (clickListener == null) {
            clickListener = (onClickAudio3) context;
        }

        // Use the cached response unless a refresh is due and Wi-Fi is available
        if (!Utils.checkIsCallAPI(Utils.getMusicResDate(context)) || !JZUtils.isWifiConnected(context)) {
            // An empty cached response leaves nothing to parse, so the offline message replaces
            // both the spinner and the list.
            if (Utils.getMusicResponse(context).equalsIgnoreCase("")) {
                onlinProgressbar.setVisibility(View.GONE);
                noInternet.setVisibility(View.VISIBLE);
                gridView.setVisibility(View.GONE);
            } else {
                setMusicArray(Utils.getMusicResponse(context));
            }

        } else {
            // The spinner stays visible until one of getSongs' callbacks reaches setMusicArray.
            getSongs();
        }
        return view;
    }

    /**
     * Hides the spinner first, then shows the offline message for a null or empty response.
     * Otherwise it parses the "data" array, and every element must have id, title, assets,
     * assets_size and duration. Any parse error is only printed, so the spinner stays hidden and
     * the list keeps whatever adapter it had before.
     */
    private void setMusicArray(String response) {
        onlinProgressbar.setVisibility(View.GONE);
        if (response == null) {
            noInternet.setVisibility(View.VISIBLE);
            gridView.setVisibility(View.GONE);
            return;
        }
        if (response.equals("")) {
            noInternet.setVisibility(View.VISIBLE);
            gridView.setVisibility(View.GONE);
            return;
        }

        try {
            JSONObject jsonObject = new JSONObject(response);
            JSONArray jsonArray = jsonObject.getJSONArray("data");
            // A new list for each parse, so the adapter only reads the most recent tracks.
            arrayList = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject object = jsonArray.getJSONObject(i);
                OnlineMusic music = new OnlineMusic();
                music.id = object.getInt("id");
                music.title = object.getString("title");
                music.assets = object.getString("assets");
                music.assets_size = object.getInt("assets_size");
                music.duration = object.getString("duration");
                arrayList.add(music);
            }
            ModelMusicList item = new ModelMusicList();
            // The view can be created again for this fragment, so the rows are filled afresh.
            musicList.clear();
            for (int j = 0; j < arrayList.size(); j++) {
                item.filepath = arrayList.get(j).assets;
                musicList.add(item);
            }
            onlinProgressbar.setVisibility(View.GONE);
            // Layout manager and adapter are both set again on each parse, which drops any earlier
            // selection state held in a previous adapter.
            gridView.setLayoutManager(new LinearLayoutManager(context));
            gridView.setAdapter(new GridAdapter(musicList));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Binds one row per track. pos_old marks the row last tapped on its main area. name, pos and
     * flag carry the selected track from a click to the end of its download. Row text comes from
     * the static OnlineMusicFragment.arrayList by position, not from the list passed in.
     */
    public class GridAdapter extends RecyclerView.Adapter<GridAdapter.MyViewHolder> {
        String name;
        /**
         * Starts at 0, so the first row counts as selected before any tap.
         */
        int pos_old = 0;
        private ArrayList<ModelMusicList> arrayList ;

        public GridAdapter(ArrayList<ModelMusicList> arrayList) {
            this.arrayList = arrayList;
        }

        public class MyViewHolder extends RecyclerView.ViewHolder {
            RelativeLayout playpauese;
            LinearLayout rl_main;
            TextView tv_musicname, tv_musicduaration;
            ImageView iv_music, iv_music_pause,iv_play;

            public MyViewHolder(View itemView) {
                super(itemView);
                rl_main = itemView.findViewById(R.id.rl_main);
                iv_play = itemView.findViewById(R.id.iv_play);
                iv_music = itemView.findViewById(R.id.iv_music);
                playpauese = itemView.findViewById(R.id.playpauese);
                iv_music_pause = itemView.findViewById(R.id.iv_music_pause);
                tv_musicname = itemView.findViewById(R.id.tv_musicname);
                tv_musicduaration = itemView.findViewById(R.id.tv_musicduaration);
            }
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemview = LayoutInflater.from(parent.getContext()).inflate(R.layout.adepter_audio, parent, false);
            return new MyViewHolder(itemview);
        }

        /**
         * Set by setDownloadDialog and passed by value into each DownloadFileFromURL, so a running
         * task keeps its own dialog even if another is built.
         */
        private RoundedHorizontalProgressBar downloadProgress;
        private TextView download_progress;
        private Dialog downloadDialog;

        /**
         * Builds a new dialog for each download that cannot be dismissed by touch or back. It
         * stores the dialog's progress bar and percentage text in fields. It must run before the
         * task is constructed, because that constructor reads these fields.
         */
        public void setDownloadDialog() {
            downloadDialog = new Dialog(context);
            downloadDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            downloadDialog.setContentView(R.layout.download_dialog);
            downloadDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            downloadDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            downloadDialog.setCanceledOnTouchOutside(false);
            downloadDialog.setCancelable(false);
            AppManage.getInstance(context).showNative(downloadDialog.findViewById(R.id.ad_native));
            TextView effect = downloadDialog.findViewById(R.id.tv_effect_name);
            // Shows the file name chosen by the last click, for example "MySong.mp3".
            effect.setText(name);
            downloadProgress = downloadDialog.findViewById(R.id.rh_progress_bar);
            download_progress = downloadDialog.findViewById(R.id.download_progress);
            View bt_cancel = downloadDialog.findViewById(R.id.bt_cancel);
            bt_cancel.setOnClickListener(view -> {
                // Clearing flagstop makes the running task stop at its next read, and sends
                // onPostExecute into its cancel branch.
                flagstop = false;
                downloadDialog.cancel();
            });
        }

        /**
         * pos and flag are written on click before the ad is shown, and read by onPostExecute to
         * report which row and type finished.
         */
        private int pos;
        private int flag;
        private boolean isRewarded;

        /**
         * Sets the icons. The row equal to pos_old shows iv_play when audio_activity_tab.mp exists
         * and iv_music otherwise. Every other row shows iv_music. Titles get ".mp3" appended and
         * durations are wrapped in parentheses.
         */
        @Override
        public void onBindViewHolder(final MyViewHolder holder, final int position) {
            holder.tv_musicname.setText(OnlineMusicFragment.arrayList.get(position).title + ".mp3");
            holder.tv_musicduaration.setText("( " + OnlineMusicFragment.arrayList.get(position).duration + " )");
            try {
                if (pos_old==position){
                    if (audio_activity_tab.mp != null){
                        holder.iv_play.setVisibility(View.VISIBLE);
                        holder.iv_music_pause.setVisibility(View.GONE);
                        holder.iv_music.setVisibility(View.GONE);
                    }else {
                        holder.iv_play.setVisibility(View.GONE);
                        holder.iv_music_pause.setVisibility(View.GONE);
                        holder.iv_music.setVisibility(View.VISIBLE);
                    }
                }else {
                    holder.iv_music_pause.setVisibility(View.GONE);
                    holder.iv_play.setVisibility(View.GONE);
                    holder.iv_music.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Acts only on the selected row, the one whose main area was tapped before. It first
            // switches icons by whether audio_activity_tab.mp is playing, then resolves the
            // track's file.
            holder.playpauese.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (pos_old == position) {
                        if (audio_activity_tab.mp != null) {
                            if (audio_activity_tab.mp.isPlaying()) {
                                holder.iv_music.setVisibility(View.GONE);
                                holder.iv_music_pause.setVisibility(View.VISIBLE);
                                holder.iv_play.setVisibility(View.GONE);
                            } else {
                                holder.iv_music.setVisibility(View.GONE);
                                holder.iv_music_pause.setVisibility(View.GONE);
                                holder.iv_play.setVisibility(View.VISIBLE);
                            }
                        }

                        File namemp3 = new File(Glob.getOnlineMusicPath(context));
                        // Creates the music folder if it is missing, so the exists check and the
                        // later download target a real directory.
                        namemp3.mkdirs();
                        // The name is the title with every space removed plus ".mp3"; for the
                        // title "My Song" this gives "MySong.mp3".
                        name = OnlineMusicFragment.arrayList.get(position).title.replaceAll(" ", "") + ".mp3";
                        File filenew = new File(namemp3, name);
                        if (filenew.exists()) {
                            // Type 1 marks a request from the play area of a track that is already
                            // on disk.
                            clickListener.onclick3(filenew.getAbsolutePath(), position, 1);
                        } else {
                            try {
                                // Any current playback is stopped before the premium dialog, so
                                // the old track does not keep playing while the user decides.
                                if (audio_activity_tab.mp != null)
                                    if (audio_activity_tab.mp.isPlaying()) {
                                        audio_activity_tab.mp.stop();
                                    }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            pos = position;
                            // Saved for onPostExecute, which reports this position and type once
                            // the download has finished.
                            flag = 1;

                            // Not downloaded yet: offer a rewarded ad before downloading
                            Dialog premiumDialog = new Dialog(context, android.R.style.Theme_Light);
                            premiumDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            premiumDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
                            premiumDialog.setContentView(R.layout.dialog_premium);
                            premiumDialog.setCanceledOnTouchOutside(false);
                            premiumDialog.setCancelable(false);
                            final RelativeLayout rl_cancel = premiumDialog.findViewById(R.id.rl_cancel);
                            TextView text_tittle = premiumDialog.findViewById(R.id.txtTitle);
                            TextView text_desc = premiumDialog.findViewById(R.id.txtMsg);
                            text_tittle.setText(context.getResources().getString(R.string.premium_music));
                            text_desc.setText(context.getResources().getString(R.string.please_watch_full_video_ad_to_use_this_music));
                            AppManage.getInstance(context).showNative((ViewGroup) premiumDialog.findViewById(R.id.ad_native));
                            rl_cancel.setOnClickListener(v12 -> premiumDialog.dismiss());
                            RelativeLayout rl_watch = premiumDialog.findViewById(R.id.rl_watch);
                            rl_cancel.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    premiumDialog.dismiss();
                                }
                            });
                            rl_watch.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // Dismissed before the ad so the ad is not shown under the
                                    // dialog.
                                    premiumDialog.dismiss();
                                    AppManage.getInstance(context)
                                            .showRewardedAd(context, new AppManage.MyCallback() {
                                                @Override
                                                public void callbackCall() {
                                                    // The target joins the folder path and the name
                                                    // directly. The download runs only when the target's
                                                    // canonical form lies under the canonical music
                                                    // folder, so a name that resolves elsewhere is
                                                    // dropped without a message.
                                                    String downloadPath = Glob.getOnlineMusicPath(context) + name;
                                                    if (!isInsideFolder(new File(Glob.getOnlineMusicPath(context)), new File(downloadPath))) {
                                                        return;
                                                    }
                                                    // Must come before the task is built, because the
                                                    // task takes download_progress, downloadProgress and
                                                    // downloadDialog as they are right now.
                                                    setDownloadDialog();
                                                    // Passes the track's asset URL as the source and
                                                    // assets_size as the expected byte count used for
                                                    // percentages.
                                                    new DownloadFileFromURL(OnlineMusicFragment.arrayList.get(position).assets, downloadPath, download_progress, OnlineMusicFragment.arrayList.get(position).assets_size, downloadProgress, downloadDialog).execute();
                                                }
                                            }, "");
                                }
                            });
                            premiumDialog.show();
                        }
                    }
                }
            });

            // Tapping the row makes it the selected one and shows its play icon. An existing file
            // then goes to the callback with type 0; otherwise the same ad-gated download runs
            // with flag 0.
            holder.rl_main.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Set before rebinding, so notifyDataSetChanged turns the previously selected
                    // row back to iv_music.
                    pos_old = position;
                    holder.iv_music.setVisibility(View.GONE);
                    holder.iv_music_pause.setVisibility(View.GONE);
                    holder.iv_play.setVisibility(View.VISIBLE);
                    File namemp3 = new File(Glob.getOnlineMusicPath(context));
                    namemp3.mkdirs();
                    name = OnlineMusicFragment.arrayList.get(position).title.replaceAll(" ", "") + ".mp3";
                    File filenew = new File(namemp3, name);
                    if (filenew.exists()) {
                        // Type 0 marks a request from the row itself rather than the play area.
                        clickListener.onclick3(filenew.getAbsolutePath(), position, 0);
                    } else {
                        try {
                            if (audio_activity_tab.mp != null)
                                if (audio_activity_tab.mp.isPlaying()) {
                                    audio_activity_tab.mp.stop();
                                }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        pos = position;
                        // Records the row-tap type for onPostExecute, as opposed to 1 from the
                        // play area.
                        flag = 0;

                        Dialog premiumDialog = new Dialog(context, android.R.style.Theme_Light);
                        premiumDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        premiumDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
                        premiumDialog.setContentView(R.layout.dialog_premium);
                        premiumDialog.setCanceledOnTouchOutside(false);
                        premiumDialog.setCancelable(false);
                        final RelativeLayout rl_cancel = premiumDialog.findViewById(R.id.rl_cancel);
                        TextView text_tittle = premiumDialog.findViewById(R.id.txtTitle);
                        TextView text_desc = premiumDialog.findViewById(R.id.txtMsg);
                        text_tittle.setText(context.getResources().getString(R.string.premium_music));
                        text_desc.setText(context.getResources().getString(R.string.please_watch_full_video_ad_to_use_this_music));
                        AppManage.getInstance(context).showNative((ViewGroup) premiumDialog.findViewById(R.id.ad_native));
                        rl_cancel.setOnClickListener(v12 -> premiumDialog.dismiss());
                        RelativeLayout rl_watch = premiumDialog.findViewById(R.id.rl_watch);
                        rl_cancel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                premiumDialog.dismiss();
                            }
                        });
                        rl_watch.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                premiumDialog.dismiss();
                                AppManage.getInstance(context)
                                        .showRewardedAd(context, new AppManage.MyCallback() {
                                            @Override
                                            public void callbackCall() {
                                                // Same containment check as in the play-area path; a
                                                // target outside the music folder ends the callback
                                                // without downloading.
                                                String downloadPath = Glob.getOnlineMusicPath(context) + name;
                                                if (!isInsideFolder(new File(Glob.getOnlineMusicPath(context)), new File(downloadPath))) {
                                                    return;
                                                }
                                                setDownloadDialog();
                                                new DownloadFileFromURL(OnlineMusicFragment.arrayList.get(position).assets, downloadPath, download_progress, OnlineMusicFragment.arrayList.get(position).assets_size, downloadProgress, downloadDialog).execute();
                                            }
                                        }, "");
                            }
                        });
                        premiumDialog.show();
                    }
                    // Rebinds every row so that only the new pos_old row keeps its selected icons.
                    notifyDataSetChanged();
                }
            });
        }


        @Override
        public int getItemCount() {
            // Counts the list given to the constructor, which is musicList, not the static track
            // list.
            return arrayList.size();
        }

        /**
         * The separator appended to the base keeps a sibling folder from matching. For example,
         * base "/a/music/" is not a prefix of "/a/music2/x.mp3", so that file counts as outside.
         * An IOException while resolving either path also counts as outside.
         */
        private boolean isInsideFolder(File dir, File file) {
            try {
                String base = dir.getCanonicalPath() + File.separator;
                return file.getCanonicalPath().startsWith(base);
            } catch (IOException e) {
                return false;
            }
        }

        /**
         * Shared by all downloads from this adapter. It is true while downloading is allowed. The
         * cancel button sets it false, and the cancel branch of onPostExecute sets it back to
         * true.
         */
        private boolean flagstop = true;

        /**
         * Copies the asset URL to downloadPath on a background thread in 1024-byte chunks and
         * publishes percentages against the expected size. onPreExecute shows the dialog and
         * onPostExecute closes it, both on the UI thread. execute is called with no arguments;
         * every input comes through the constructor.
         */
        class DownloadFileFromURL extends AsyncTask<String, String, String> {
            String downloadPath, musicpath;
            RoundedHorizontalProgressBar downloadProgress;
            TextView txtProgress;
            int fileSize;
            Dialog downloadDialog;

            DownloadFileFromURL(String musicpath, String downloadPath, TextView progress, int fileSize, RoundedHorizontalProgressBar downloadProgress, Dialog downloadDialog) {
                this.downloadPath = downloadPath;
                this.musicpath = musicpath;
                this.txtProgress = progress;
                this.fileSize = fileSize;
                this.downloadProgress = downloadProgress;
                this.downloadDialog = downloadDialog;
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // Shown here on the UI thread, before doInBackground starts.
                downloadDialog.show();
            }

            @Override
            protected String doInBackground(String... f_url) {
                // Holds each read's byte count; -1 from read ends the loop.
                int count;
                try {
                    URL url = new URL(musicpath);

                    URLConnection connection = url.openConnection();
                    connection.connect();

                    InputStream input = new BufferedInputStream(url.openStream(), 8192);
                    OutputStream output = new FileOutputStream(downloadPath);
                    byte data[] = new byte[1024];

                    long total = 0;
                    while ((count = input.read(data)) != -1) {
                        // Checked before a chunk is counted or written. A cancel leaves a partial
                        // file, which onPostExecute deletes.
                        if (!flagstop) {
                            break;
                        }
                        total += count;
                        // Percentage is total * 100 / fileSize in long arithmetic, and
                        // max(fileSize, 1) avoids dividing by zero. For example, 51200 of 102400
                        // bytes gives 50. The value can pass 100 when more bytes arrive than
                        // assets_size, and onProgressUpdate caps that.
                        publishProgress("" + (int) ((total * 100) / Math.max(fileSize, 1)));
                        output.write(data, 0, count);
                    }

                    output.flush();
                    output.close();
                    input.close();

                } catch (Exception e) {
                    // A partial file would be taken for a finished download, so it is removed.
                    Log.e("Error: ", e.toString());
                    new File(downloadPath).delete();
                }

                // The result is not used; onPostExecute decides the outcome by checking the file
                // and flagstop.
                return null;
            }

            @Override
            protected void onProgressUpdate(String... progress) {
                try {
                    // Values up to 100 are shown as they are; anything larger is shown as 100 so
                    // the bar and the text never go past full.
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

            @Override
            protected void onPostExecute(String file_url) {
                // Closed on every outcome, also after a failed download that left no file.
                downloadDialog.dismiss();
                // Success means the file exists and no cancel happened. The callback gets a path
                // rebuilt from the folder and the adapter's current name, together with the saved
                // pos and flag.
                if (new File(downloadPath).exists() && flagstop) {
                    try {
                        downloadDialog.dismiss();
                        File namemp3 = new File(Glob.getOnlineMusicPath(context));
                        namemp3.mkdirs();
                        File filenew = new File(namemp3, name);
                        clickListener.onclick3(filenew.getAbsolutePath(), pos, flag);
                    } catch (Error e) {
                        Log.e("IOEXCEPTION: ", e.toString());
                    }
                } else if (new File(downloadPath).exists()) {
                    // Download was cancelled: reset and remove the partial file
                    flagstop = true;
                    downloadProgress.setProgress(0);
                    // The bar and text are reset because the cancel branch is the only place that
                    // returns them to zero.
                    txtProgress.setText("0 %");
                    new File(downloadPath).delete();
                    downloadDialog.dismiss();
                }
            }
        }
    }

    /**
     * Posts the app's package name. A response whose flag is "true" is stored together with the
     * current date and then shown. A false flag, a JSON error or a network error falls back to the
     * stored response instead. A null response does nothing, so the spinner stays visible.
     */
    void getSongs() {
        // Replaced before the request; setMusicArray clears and refills whichever list is current
        // when the answer arrives.
        musicList = new ArrayList<>();

        AndroidNetworking.post("http://music-api.example/Get_Music")
                .addBodyParameter("package_name", getActivity().getPackageName())
                .setPriority(Priority.HIGH)
                .build()
                .getAsString(new StringRequestListener() {
                    @Override
                    public void onResponse(String response) {
                        if (response != null && response != "") {
                            Log.e("onResponsemore", response);
                            try {
                                JSONObject jsonObject = new JSONObject(response);

                                if (jsonObject.getString("flag").equalsIgnoreCase("true")) {
                                    // Stores the date before the response, and onCreateView passes
                                    // it to Utils.checkIsCallAPI to decide when the next request
                                    // is due.
                                    Utils.setMusicResDate(context);
                                    Utils.setMusicResponse(context, response);
                                    setMusicArray(response);
                                } else {
                                    // A false flag keeps the last good response on screen rather
                                    // than showing nothing.
                                    setMusicArray(Utils.getMusicResponse(context));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                setMusicArray(Utils.getMusicResponse(context));
                            }
                        }
                    }

                    @Override
                    public void onError(ANError anError) {
                        Log.e("API", anError.toString());
                        // Network failures fall back to the stored response; if none is stored,
                        // setMusicArray shows the offline message.
                        setMusicArray(Utils.getMusicResponse(context));
                    }
                });
    }
}
