/*
 * Shows a photo under an animated overlay theme, lets the user add music, stickers, text and a
 * border frame, and then renders a 10-second video with FFmpeg. onCreate decodes the photo from
 * the "processedImagePath" extra, unzips the bundled theme and sticker packs, lists the theme
 * folders and starts the first theme's frame animation. LockRunnable pauses and resumes the
 * overlay animation and mPlayer together. On "next", the preview layout is captured to
 * bitmap_temp.png and the music is trimmed into audio.mp3. A second FFmpeg run merges the image,
 * the overlay frames and the audio, and VideoViewActivity then opens the result. State shared
 * across these steps is themeArrayList with selectedIndex, the MusicData held by MyApplication,
 * mPlayer, and the sticker views in Utils.clgstickerviewsList.
 */
package animation.effect.movie.maker.Activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import animation.effect.movie.maker.Adapter.FrameAdapter;
import animation.effect.movie.maker.Adapter.GalleryAdapter;
import animation.effect.movie.maker.Model.MusicData;
import animation.effect.movie.maker.Model.StickerCategoryModel;
import animation.effect.movie.maker.Model.Theme;
import animation.effect.movie.maker.MyApplication;
import animation.effect.movie.maker.R;
import animation.effect.movie.maker.TextStrickers.ClgSingleFingerView;
import animation.effect.movie.maker.TextStrickers.ClgTagView;
import animation.effect.movie.maker.TextStrickers.StickerData;
import animation.effect.movie.maker.Utill.AnimationsContainer;
import animation.effect.movie.maker.Utill.FileZipOperation;
import animation.effect.movie.maker.Utill.Glob;
import animation.effect.movie.maker.Utill.Utils;
import animation.effect.movie.maker.music.audio_activity_tab;
import animation.effect.movie.maker.themes.THEMES;

import cn.jzvd.JZUtils;

import com.arthenica.mobileffmpeg.Config;
import com.arthenica.mobileffmpeg.FFmpeg;
import com.pesonal.adsdk.AppManage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import me.itangqi.waveloadingview.WaveLoadingView;

import lombok.SneakyThrows;

/**
 * Implements FrameAdapter.FrameCallback, so a tap in the border list comes back through
 * FrameClick.
 */
public class SelectEffectActivity extends BaseActivity implements FrameAdapter.FrameCallback {
    View ivPlayPause;


    ImageView ivoverlay, ibAddMusic, ibAddStrickers, ivtextview, ivframeview;
    TextView txtOverlay, txtMusic, txtSticker, txtText, txtFrame;
    RelativeLayout effectPreviewLayout;
    LinearLayout ll_ivoverlay_click, ll_ibAddMusic_click, ll_ibAddStrickers, ll_text_click, ll_frame_click, iv_next_done;
    /**
     * The single pause/play controller for the preview. Every tab and button that leaves or
     * freezes the preview goes through this one instance, so the overlay animation and the music
     * always stop or start together.
     */
    LockRunnable lockRunnable = new LockRunnable();
    Handler handler = new Handler();
    /**
     * Reset to 0 whenever new music is picked and in LockRunnable.stop.
     */
    int resumeIndex = 0;
    /**
     * Multiplied by 30 and rounded, this gives the 75 ms repost delay LockRunnable uses (2.5 * 30
     * = 75).
     */
    float seconds = 2.5f;
    boolean renderSucceeded = false;
    /**
     * ivFootage shows the decoded photo and ivOverlay plays the theme frames. ivOverlay is hidden
     * before capture, because FFmpeg adds the overlay frames itself.
     */
    private ImageView ivFootage, ivOverlay, imgStore;
    private String selectedPhotoPath;
    ArrayList<Theme> themeArrayList;
    /**
     * Sorted absolute paths of the selected theme's frame images, with any path containing "thumb"
     * left out. It is rebuilt on every theme switch.
     */
    ArrayList<String> zip;
    /**
     * Index into themeArrayList. joinAudio reads it to build the overlay input path, so it must
     * still point at a valid entry after loadThemes reloads the list.
     */
    private int selectedIndex = 0;
    /**
     * One entry per folder under the sticker root. Each entry's path points at that folder's
     * thumb.png.
     */
    ArrayList<StickerCategoryModel> stickerCategoryArrayList = new ArrayList<>();
    /**
     * Also handed to every GalleryAdapter. loadStickerStorage clears and refills this same list
     * object, so notifyDataSetChanged is enough to show a new category.
     */
    ArrayList<String> stickerArrayList = new ArrayList<>();
    LayoutInflater inflater;
    StickerCategoryAdapter stickerCategoryAdapter;
    private AnimationsContainer.FramesSequenceAnimation playingAnimation;
    ImageView imgBack;
    LinearLayout selectEffectLayout, stickerLayout, frameLayout;

    RecyclerView rvcat_strickers, rvselect_strickers, recyclerFrameEffect;
    ImageView stickerMore;

    /**
     * Bound to R.id.effectPreviewLayout, the same view as effectPreviewLayout. It is assigned at
     * the end of onCreate and is the view captured on "next".
     */
    private RelativeLayout ll_bitmapSF;

    private GalleryAdapter galleryAdapter;
    MediaPlayer mPlayer;
    private String stickername;
    MyApplication application;
    FrameLayout llContainer;
    /**
     * The most recently added image sticker view (sfv) and text sticker view (sfv2). Every added
     * view is also kept in Utils.clgstickerviewsList.
     */
    ClgSingleFingerView sfv, sfv2;
    private ImageView mIvFrame;
    private Bitmap final_last_bitmapoverlay;


    /**
     * audioFile receives the trimmed track from the first FFmpeg stage, and the video command
     * reads it back. audioIp is only deleted.
     */
    private File audioFile, audioIp;
    WaveLoadingView circleProgressView;
    Dialog processDialog;
    TextView iv_textprocess;
    private boolean videocreated = false;


    /**
     * Order matters here: views are bound before use, the bundled theme is unzipped before themes
     * are listed, and themes are listed before manipulateEffect indexes them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_effect);
        application = MyApplication.getInstance();
        inflater = LayoutInflater.from(this);
        themeArrayList = new ArrayList<>();
        // Unzipping the bundled "rain" theme first gives themeArrayList at least one folder when
        // manipulateEffect(0) runs below, unless the unzip fails.
        loadStaticZip();
        bind();
        selectedPhotoPath = getIntent().getStringExtra("processedImagePath");
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        // The bitmap is decoded at full size from the path handed over by the previous screen.
        Bitmap imageBitmap = BitmapFactory.decodeFile(selectedPhotoPath, options);
        ivFootage = findViewById(R.id.ivFootage);
        ivFootage.setImageBitmap(imageBitmap);
        ivOverlay = findViewById(R.id.ivOverlay);
        loadThemes();
        // selectedIndex is still 0 here, so the first listed theme starts playing at once.
        manipulateEffect(selectedIndex);
        initializeSelectionLayout();

        imgBack = findViewById(R.id.ivBack);
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        iv_next_done = findViewById(R.id.iv_next_done);
        iv_next_done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Hides each sticker's push controls so they are not drawn into the captured
                // bitmap.
                for (int i = 0; i < Utils.clgstickerviewsList.size(); i++) {
                    Utils.clgstickerviewsList.get(i).singlefview.hidePushView();
                }
                // Pausing freezes the animation and the music while the capture and both FFmpeg
                // stages run.
                lockRunnable.pause();
                if (mPlayer != null) {
                    mPlayer.stop();
                }
                // The overlay is left out of the captured image because the video command layers
                // the theme frames over it as a separate input.
                ivOverlay.setVisibility(View.GONE);
                final_last_bitmapoverlay = createBitmapFromView(ll_bitmapSF);
                // Writes bitmap_temp.png, which the second FFmpeg stage in joinAudio uses as its
                // still-image input.
                method_save_bitmap(final_last_bitmapoverlay);
                if (final_last_bitmapoverlay != null) {
                    playingAnimation.stop();
                    processDialog.show();
                    joinAudio();
                }

            }
        });
        // The dialog is built here, before any click can reach joinAudio or execFFmpegBinary,
        // which both use its progress views.
        initProcessDialog();
        imgStore = findViewById(R.id.imgStore);
        imgStore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The theme store is opened only on Wi-Fi. Its result comes back under request
                // code 100 in onActivityResult.
                if (JZUtils.isWifiConnected(SelectEffectActivity.this)) {
                    lockRunnable.pause();
                    AppManage.getInstance(SelectEffectActivity.this).showInterstitialAd(SelectEffectActivity.this, new AppManage.MyCallback() {
                        @Override
                        public void callbackCall() {
                            startActivityForResult(new Intent(SelectEffectActivity.this, StoreActivity.class), 100);
                        }
                    }, "", AppManage.app_innerClickCntSwAd);
                } else {
                    Toast.makeText(application, "Please check your internet connection..", Toast.LENGTH_SHORT).show();
                }
            }
        });
        loadStaticSticker();
        loadStickerCategory();
        // Shows the bundled "Colorful_Cool" pack first.
        loadStickerStorage("Colorful_Cool");
        // get(0) needs at least one category folder. The two bundled packs unzipped just above
        // normally provide it.
        stickerCategoryArrayList.get(0).setSelected(true);
        rvcat_strickers();
        // Starts playback either at once or after the theme song has been copied on a background
        // thread.
        setTheme();
        ll_bitmapSF = findViewById(R.id.effectPreviewLayout);

    }

    @SneakyThrows
    private void joinAudio() {
        audioIp = new File(MyApplication.getInstance().TEMP_DIRECTORY, "audio.txt");
        audioFile = new File(MyApplication.getInstance().APP_DIRECTORY, "audio.mp3");

        // The previous outputs are removed first, so a stale audio.mp3 cannot be picked up.
        this.audioFile.delete();
        this.audioIp.delete();

        // clipSeconds is the clip length in seconds. It matches "-t 10" in the video command and
        // the 10000 ms base of the progress value.
        int clipSeconds = 10;

        Log.e("in_joinAudio", String.valueOf(clipSeconds) + "_in_joinAudio");

        // The dialog is already showing at this point. Its progress is reset to 0% before the
        // first stage starts.
        runOnUiThread(new Runnable() {
            public void run() {
                circleProgressView.setProgressValue(0);
                iv_textprocess.setText("Rendering Video (" + 0 + "%)...");
            }
        });

        String uriStrAudio = Uri.fromFile(new File(application.getMusicData().getTrack_data())).getPath();
        MediaMetadataRetriever metaRetriever = new MediaMetadataRetriever();
        // A duration of 0 or less means it is unknown. It is then read from the file's metadata in
        // milliseconds, for example "3000" becomes 3000L.
        if (application.getMusicData().track_duration <= 0) {
            metaRetriever.setDataSource(uriStrAudio);
            String out = metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            application.getMusicData().track_duration = Long.parseLong(out);
            metaRetriever.release();
        }

        StringBuilder audioCommand = new StringBuilder();
        int audioTime = 10000;
        // Tracks shorter than 10000 ms take the branch that passes a loop count. Both branches
        // write stereo audio trimmed to clipSeconds seconds.
        if (audioTime > application.getMusicData().track_duration) {
            // Loop count example: for a 3000 ms track, 10000 / 3000 = 3, plus 2 gives 5. That
            // covers more than 10 s before "-t" trims it. For a 4000 ms track the count is 2 + 2 =
            // 4.
            int diff = audioTime / (int) application.getMusicData().track_duration + 2;
            audioCommand.append("-i \"" + application.getMusicData().track_data + "\" -loop " + diff + " -preset " + "ultrafast " + "-ac " + "2 " + "-t " + clipSeconds + " -y " + this.audioFile.getAbsolutePath());

        } else {
            audioCommand.append("-i \"" + application.getMusicData().track_data + "\" -preset " + "ultrafast " + "-ac " + "2 " + "-t " + clipSeconds + " -y " + this.audioFile.getAbsolutePath());

        }

        // FFmpeg.execute blocks until the command ends, so both stages run off the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                int rc = FFmpeg.execute(audioCommand.toString());

                if (rc == Config.RETURN_CODE_SUCCESS) {


                    // The frame sequence pattern expects files named <theme>_001.png,
                    // <theme>_002.png and so on inside the theme folder. For example, the rain
                    // theme gives .../rain/rain_%03d.png.
                    String overlayFilesPath = themeArrayList.get(selectedIndex).getZip() + "/" + themeArrayList.get(selectedIndex).getName() + "_%03d.png";

                    // Created if absent. After a successful render, execFFmpegBinary deletes every
                    // file in it.
                    File mainDirectory = new File(MyApplication.getInstance().APP_DIRECTORY, ".lastvideos");

                    if (!mainDirectory.exists()) {
                        mainDirectory.mkdirs();
                    }

                    File mImage = new File(MyApplication.getInstance().APP_DIRECTORY, "bitmap_temp.png");
                    final String outputPath = Glob.getExternalOutputFileName(SelectEffectActivity.this);

                    // Input 0 is the captured still image. Input 1 is the overlay frame sequence,
                    // read at 9 fps with -loop 1, and amovie reads audio.mp3 with pts rebuilt from
                    // the sample count. Both video inputs are scaled to 400x400 with square pixels
                    // and overlaid at 0:0. The output is x264 with yuv420p and AAC, cut to 10 s.
                    String cmd = "-y -i " + mImage.getAbsolutePath() + " -r 9" + " -loop 1 -i " + overlayFilesPath + " -filter_complex amovie=" + audioFile.getAbsolutePath() + ":loop=0,asetpts=N/SR/TB[a];[0]scale=400:400,setsar=1[0_scalled];[1]scale=400:400,setsar=1[1_scalled];[0_scalled][1_scalled]overlay=0:0 -strict experimental -map 0:v -map [a] -c:v copy -c:a aac -c:v libx264 -t 10 -pix_fmt yuv420p " + outputPath;

                    execFFmpegBinary(cmd, outputPath);
                } else if (rc == Config.RETURN_CODE_CANCEL) {
                    Log.i(Config.TAG, "Command execution cancelled by user.");
                    processDialog.dismiss();
                } else {
                    Log.i(Config.TAG, String.format("Command execution failed with rc=%d and the output below.", rc));
                    processDialog.dismiss();
                }
            }
        }).start();
    }

    /**
     * The preview is paused first so nothing plays behind the dialog. The dialog cannot be
     * dismissed by tapping outside. "Yes" finishes the activity only after the interstitial
     * callback fires.
     */
    @Override
    public void onBackPressed() {
        if (lockRunnable != null) {
            lockRunnable.pause();
        }

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

        alertDialogBuilder.setMessage("If you leave this page your changes will be lost.\n\nAre you sure want to Exit ?").setTitle("Confirmation");
        alertDialogBuilder.setCancelable(false).setPositiveButton("Yes", (dialog, which) ->
                AppManage.getInstance(SelectEffectActivity.this).showInterstitialAd(SelectEffectActivity.this, new AppManage.MyCallback() {
                    @Override
                    public void callbackCall() {

                        finish();
                    }

                }, "", AppManage.appBackClickCount)

        ).setNegativeButton("Cancel", (dialog, which) -> dialog.cancel());
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
        // getButton returns the buttons only once the dialog has been shown, so the colors are set
        // after show().
        alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(Color.RED);
        alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(Color.DKGRAY);
    }

    /**
     * Overwrites bitmap_temp.png in the app directory as a full-quality PNG. An IOException is
     * printed and not rethrown.
     */
    private void method_save_bitmap(Bitmap mBitmap) {
        File imgFile = new File(MyApplication.getInstance().APP_DIRECTORY, "bitmap_temp.png");
        FileOutputStream fileOutputStream;
        try {
            if (imgFile.exists()) {
                imgFile.delete();
            }
            fileOutputStream = new FileOutputStream(imgFile);
            mBitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
            fileOutputStream.close();


        } catch (IOException e) {
            e.printStackTrace();

        }
    }

    /**
     * Draws the view into a bitmap at its measured size and then scales it to cover sqare_V_width
     * x sqare_V_hight, centered and cropped. Bitmap.createBitmap throws if the view has not been
     * measured yet (width or height is 0).
     */
    public Bitmap createBitmapFromView(View view) {
        view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        Bitmap bitmap =
                Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);

        Bitmap bitmapToScale = bitmap;
        int wantedWidth = MyApplication.sqare_V_width;
        int wantedHeight = MyApplication.sqare_V_hight;

        int width = bitmapToScale.getWidth();
        int height = bitmapToScale.getHeight();

        // Scale to cover the wanted size, centered
        float ratioX = wantedWidth / (float) (width);
        float ratioY = wantedHeight / (float) (height);
        float ratioMax = Math.max(ratioX, ratioY);
        float newWidth = (width) * ratioMax;
        float newHeight = (height) * ratioMax;

        float newX = (wantedWidth - newWidth) / 2f;
        float newY = (wantedHeight - newHeight) / 2f;

        RectF dstRect = new RectF(newX, newY, newX + newWidth, newY + newHeight);

        Bitmap finalScaleBitmap = Bitmap.createBitmap(wantedWidth, wantedHeight, bitmapToScale.getConfig());
        Canvas canvasFinal = new Canvas(finalScaleBitmap);
        canvasFinal.drawBitmap(bitmapToScale, null, dstRect, null);
        return finalScaleBitmap;

    }

    /**
     * Looks up the toolbar views and wires the five tabs. Each tab first calls comon_color to
     * reset every tab and hide every panel, and then highlights itself.
     */
    public void bind() {
        llContainer = findViewById(R.id.llContainer);
        ivPlayPause = findViewById(R.id.ivPlayPause);
        ll_ivoverlay_click = findViewById(R.id.ll_ivoverlay_click);
        ll_ibAddMusic_click = findViewById(R.id.ll_ibAddMusic_click);
        ll_ibAddStrickers = findViewById(R.id.ll_ibAddStrickers);
        ll_text_click = findViewById(R.id.ll_text_click);
        ll_frame_click = findViewById(R.id.ll_frame_click);

        ivoverlay = findViewById(R.id.ivoverlay);
        ibAddMusic = findViewById(R.id.ibAddMusic);
        ibAddStrickers = findViewById(R.id.ibAddStrickers);
        ivtextview = findViewById(R.id.ivtextview);
        ivframeview = findViewById(R.id.ivframeview);

        txtOverlay = findViewById(R.id.txtOverlay);
        txtMusic = findViewById(R.id.txtMusic);
        txtSticker = findViewById(R.id.txtSticker);
        txtText = findViewById(R.id.txtText);
        txtFrame = findViewById(R.id.txtFrame);

        selectEffectLayout = findViewById(R.id.selectEffectLayout);
        stickerLayout = findViewById(R.id.stickerLayout);
        frameLayout = findViewById(R.id.frameLayout);
        rvcat_strickers = findViewById(R.id.rvcat_strickers);
        rvselect_strickers = findViewById(R.id.rvselect_strickers);
        rvselect_strickers.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));

        stickerMore = findViewById(R.id.stickerMore);
        recyclerFrameEffect = findViewById(R.id.recyclerFrameEffect);
        recyclerFrameEffect.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        // The border list is built from the bitmaps in assets/Border. Taps on it come back through
        // FrameClick.
        recyclerFrameEffect.setAdapter(new FrameAdapter(this, borderArrayList(this)));
        recyclerFrameEffect.setItemAnimator(new DefaultItemAnimator());
        mIvFrame = findViewById(R.id.mIvFrame);


        ll_ivoverlay_click.setOnClickListener(view -> {
            comon_color();
            selectEffectLayout.setVisibility(View.VISIBLE);

            ivoverlay.setColorFilter(getResources().getColor(R.color.transparent));
            txtOverlay.setTextColor(getResources().getColor(R.color.yellow));
        });

        // Music is picked in another activity, so the preview and the player are stopped first.
        // The choice returns under request code 101.
        ll_ibAddMusic_click.setOnClickListener(view -> {
            lockRunnable.pause();
            if (mPlayer != null) {
                mPlayer.stop();
            }
            comon_color();
            ibAddMusic.setColorFilter(getResources().getColor(R.color.transparent));
            txtMusic.setTextColor(getResources().getColor(R.color.yellow));
            startActivityForResult(new Intent(this, audio_activity_tab.class), 101);

        });

        ll_ibAddStrickers.setOnClickListener(view -> {
            comon_color();

            ibAddStrickers.setColorFilter(getResources().getColor(R.color.transparent));
            txtSticker.setTextColor(getResources().getColor(R.color.yellow));
            stickerLayout.setVisibility(View.VISIBLE);
            // A new adapter is made each time over the shared stickerArrayList. setClick must
            // follow, because its listener is attached to this new adapter.
            galleryAdapter = new GalleryAdapter(stickerArrayList, SelectEffectActivity.this);
            rvselect_strickers.setAdapter(galleryAdapter);
            setClick();

        });

        ll_text_click.setOnClickListener(view -> {
            comon_color();
            lockRunnable.pause();
            ivtextview.setColorFilter(getResources().getColor(R.color.transparent));
            txtText.setTextColor(getResources().getColor(R.color.yellow));
            // The rendered text comes back under request code 5555 and is added as a sticker.
            startActivityForResult(new Intent(this, TextnewActivity.class), 5555);
        });
        ll_frame_click.setOnClickListener(view -> {
            comon_color();

            ivframeview.setColorFilter(getResources().getColor(R.color.transparent));
            txtFrame.setTextColor(getResources().getColor(R.color.yellow));
            frameLayout.setVisibility(View.VISIBLE);
        });

        effectPreviewLayout = findViewById(R.id.effectPreviewLayout);
        // Tapping the preview toggles play and pause.
        effectPreviewLayout.setOnClickListener(view -> {

            if (lockRunnable.isPause())
                lockRunnable.play();
            else
                lockRunnable.pause();
        });
    }

    /**
     * Resets all five tab icons and labels to white and hides the three bottom panels. Callers
     * then highlight only the tab that was tapped.
     */
    public void comon_color() {
        ivoverlay.setColorFilter(getResources().getColor(R.color.white));
        ibAddMusic.setColorFilter(getResources().getColor(R.color.white));
        ibAddStrickers.setColorFilter(getResources().getColor(R.color.white));
        ivtextview.setColorFilter(getResources().getColor(R.color.white));
        ivframeview.setColorFilter(getResources().getColor(R.color.white));
        txtOverlay.setTextColor(getResources().getColor(R.color.white));
        txtMusic.setTextColor(getResources().getColor(R.color.white));
        txtSticker.setTextColor(getResources().getColor(R.color.white));
        txtText.setTextColor(getResources().getColor(R.color.white));
        txtFrame.setTextColor(getResources().getColor(R.color.white));
        selectEffectLayout.setVisibility(View.GONE);
        stickerLayout.setVisibility(View.GONE);
        frameLayout.setVisibility(View.GONE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The native banner is requested again on every resume.
        loadAds();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The player holds native resources until it is released.
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
    }

    private void loadAds() {
        AppManage.getInstance(this).showNativeBanner(findViewById(R.id.ad_native_banner));
    }

    /**
     * Each folder under the zip path becomes a Theme built from its name, its thumb.png path and
     * the folder path. initializeSelectionLayout calls listFiles separately and passes its indices
     * to manipulateEffect, so it relies on both listings returning the folders in the same order.
     */
    private void loadThemes() {
        themeArrayList.clear();
        File dir = new File(Glob.getZipPath(this));
        if (dir.isDirectory()) {
            for (File child : dir.listFiles()) {
                themeArrayList.add(new Theme(child.getAbsoluteFile().getName(),
                        child.getAbsoluteFile() + "/thumb.png", String.valueOf(child.getAbsoluteFile())));
            }
        }
    }

    /**
     * Unzips the bundled rain.zip only when its folder is missing, so it runs once per install.
     * Errors are only logged.
     */
    private void loadStaticZip() {
        File staticZip = new File(Glob.getZipPath(this) + "/rain");
        if (!staticZip.exists()) {
            try {
                FileZipOperation.unzip(getAssets().open("rain.zip"), Glob.getZipPath(this) + "/rain");
            } catch (IOException e) {
                e.printStackTrace();
                Log.e("loadStaticZip: ", e.getMessage());
            }
        }
    }

    /**
     * Builds one thumbnail per theme folder. removeAllViews clears the old row, so calling this
     * again after a store download does not duplicate items.
     */
    private void initializeSelectionLayout() {
        LinearLayout linearLayout = findViewById(R.id.effectLayout);
        linearLayout.removeAllViews();
        LayoutInflater inflater = getLayoutInflater();
        List<Bitmap> bitmapList = new ArrayList<>();
        File effectFileList[] = (new File(Glob.getZipPath(this))).listFiles();
        BitmapFactory.Options options = new BitmapFactory.Options();
        for (int i = 0; i < effectFileList.length; i++) {
            // decodeFile returns null when a folder has no thumb.png, and that item then shows no
            // image.
            bitmapList.add(BitmapFactory.decodeFile(effectFileList[i].getAbsolutePath() + "/thumb.png", options));
        }
        final List<ImageView> imageViewList = new ArrayList<>(bitmapList.size());
        for (int i = 0; i < bitmapList.size(); i++) {
            final int index = i;
            View view = inflater.inflate(R.layout.item_theme, linearLayout, false);
            final ImageView imageView = view.findViewById(R.id.effectItem);
            imageView.setImageBitmap(bitmapList.get(i));
            // Only the current theme starts out selected.
            if (i == selectedIndex) imageView.setSelected(true);
            // A tap clears every item's selected state, selects this one, switches the overlay to
            // theme "index" and resumes playback.
            imageView.setOnClickListener(v -> {
                for (ImageView item : imageViewList) item.setSelected(false);
                imageView.setSelected(true);
                manipulateEffect(index);
                lockRunnable.play();
            });
            imageViewList.add(imageView);
            linearLayout.addView(view.findViewById(R.id.frameItemLayout));
        }
    }

    /**
     * Stops the current frame animation before replacing it, so only one animation drives
     * ivOverlay at a time.
     */
    public void manipulateEffect(int index) {
        if (playingAnimation != null) {
            playingAnimation.stop();
        }
        selectedIndex = index;
        zip = new ArrayList<>();
        File folder = new File(themeArrayList.get(index).getZip());
        for (File file : folder.listFiles()) {
            if (!file.getAbsolutePath().contains("thumb")) zip.add(file.getAbsolutePath());
        }
        // Case-insensitive ordering keeps zero-padded frames in play order, for example rain_002
        // before rain_010.
        Collections.sort(zip, (lhs, rhs) -> lhs.compareToIgnoreCase(rhs));
        // Play the theme's overlay frames on ivOverlay
        playingAnimation = AnimationsContainer.getInstance(SelectEffectActivity.this)
                .createFrameByFrameAnimation(ivOverlay, zip, 20);
        playingAnimation.start();
    }

    /**
     * A full-screen, non-cancelable dialog with no title. joinAudio and execFFmpegBinary update
     * the wave view and the label on it.
     */
    void initProcessDialog() {
        processDialog = new Dialog(this, R.style.dailogtheme);
        processDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        processDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        processDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        processDialog.setContentView(R.layout.dialog_creating_video);
        processDialog.setCancelable(false);
        circleProgressView = processDialog.findViewById(R.id.waveLoadingView);
        iv_textprocess = processDialog.findViewById(R.id.iv_textprocess);
        circleProgressView.setProgressValue(0);
        AppManage.getInstance(this).showNative(processDialog.findViewById(R.id.ad_native));
    }


    /**
     * Runs the video command on its own thread. The statistics callback is registered on the
     * global FFmpeg Config, so it reports on whatever command runs next.
     */
    public void execFFmpegBinary(final String command, final String outputPath) {

        new Thread(() -> {
            Config.enableStatisticsCallback(newStatistics -> {
                // Progress from the processed time out of the 10 second video.
                int progress = newStatistics.getTime() * 100 / 10000;
                if (progress < 100) runOnUiThread(() -> {
                    circleProgressView.setProgressValue(progress);
                    iv_textprocess.setText("Rendering Video (" + progress + "%)...");
                });
            });

            int rc = FFmpeg.execute(command);

            // The render flags are set, and every file in .lastvideos is deleted.
            if (rc == Config.RETURN_CODE_SUCCESS) {
                renderSucceeded = true;
                videocreated = true;
                File videoLocation = new File(MyApplication.getInstance().APP_DIRECTORY, ".lastvideos");
                if (videoLocation.exists()) {
                    File oldFiles[] = videoLocation.listFiles();
                    for (int i = 0; i < oldFiles.length; i++) {
                        oldFiles[i].delete();
                    }
                }

                // The ad and the next activity must start on the UI thread. The output path goes
                // to VideoViewActivity as "filepath", and this activity finishes after the
                // interstitial callback.
                SelectEffectActivity.this.runOnUiThread(new Runnable() {
                    public void run() {
                        AppManage.getInstance(SelectEffectActivity.this).showInterstitialAd(SelectEffectActivity.this, new AppManage.MyCallback() {
                            @Override
                            public void callbackCall() {
                                Intent intent = new Intent(SelectEffectActivity.this, VideoViewActivity.class);
                                intent.putExtra("filepath", outputPath);
                                startActivity(intent);
                                processDialog.dismiss();
                                finish();
                            }
                        }, "", AppManage.app_innerClickCntSwAd);
                    }
                });

            } else if (rc == Config.RETURN_CODE_CANCEL) {
                processDialog.dismiss();
            } else {
                processDialog.dismiss();
            }

        }).start();

    }


    /**
     * Results other than RESULT_OK are ignored. Request codes: 5555 is text, 100 is the theme
     * store, 101 is music, 444 is the sticker store.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            String result;
            switch (requestCode) {
                case 5555:

                    // inflate with a non-null root attaches the layout to llContainer and returns
                    // llContainer, so its last child is the view just added.
                    FrameLayout frameLayout = (FrameLayout) inflater.inflate(R.layout.raw_image_sticker, llContainer);

                    sfv2 = (ClgSingleFingerView) frameLayout.getChildAt(frameLayout.getChildCount() - 1);

                    // The tag index is the list size before the add, so the tag and the list
                    // position match.
                    sfv2.setTag(new ClgTagView(Utils.clgstickerviewsList.size(), ""));
                    Utils.clgstickerviewsList.add(new StickerData(sfv2, Utils.clgstickerviewsList.size()));

                    Utils.selectedPos = Utils.clgstickerviewsList.size() - 1;
                    // The text bitmap is read from a static field on TextnewActivity.
                    BitmapDrawable drawable = new BitmapDrawable(getResources(), TextnewActivity.bmap_text_new);
                    sfv2.setDrawable(drawable);
                    sfv2.showPushView();

                    // The loop also covers the new entry, so after showPushView every sticker ends
                    // with its push view hidden.
                    for (int i = 0; i < Utils.clgstickerviewsList.size(); i++) {
                        Utils.clgstickerviewsList.get(i).singlefview.hidePushView();
                    }

                    break;
                case 100:
                    // 接收来自商店的回调
                    loadThemes();
                    // The store may have added a folder, so the list is reloaded first. The theme
                    // is then matched by name, ignoring case.
                    result = data.getStringExtra("result").toLowerCase();
                    for (int i = 0; i < themeArrayList.size(); i++) {
                        if (themeArrayList.get(i).getName().equalsIgnoreCase(result)) {
                            manipulateEffect(i);
                            // The thumbnail row is rebuilt so it shows the new folder and the new
                            // selection.
                            initializeSelectionLayout();
                            lockRunnable.play();
                        }
                    }
                    break;
                case 101:
                    // This flag is what setTheme checks to decide whether to copy the theme's own
                    // song.
                    application.isFromSdCardAudio = data.getBooleanExtra("result", false);
                    resumeIndex = 0;
                    Log.e("onActivityResult: ", application.getMusicData().getTrack_data());
                    // The player is rebuilt for the newly chosen MusicData but not started.
                    // Playback resumes when the preview is toggled.
                    reinitMusic();
                    comon_color();
                    txtMusic.setTextColor(getResources().getColor(R.color.yellow));
                    ibAddMusic.setColorFilter(getResources().getColor(R.color.transparent));
                    break;
                case 444:
                    // 接收来自贴纸商店的回调
                    loadStickerCategory();
                    result = data.getStringExtra("result");
                    for (int i = 0; i < stickerCategoryArrayList.size(); i++) {
                        if (stickerCategoryArrayList.get(i).getPath().contains(result)) {
                            for (int j = 0; j < stickerCategoryArrayList.size(); j++) {
                                stickerCategoryArrayList.get(j).setSelected(false);
                            }
                            stickerCategoryArrayList.get(i).setSelected(true);
                            loadStickerStorage(result);
                            galleryAdapter.notifyDataSetChanged();
                            stickerCategoryAdapter.notifyDataSetChanged();
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Unzips the two bundled sticker packs into the sticker root, each only when its folder is
     * missing.
     */
    private void loadStaticSticker() {
        File staticSticker = new File(Glob.getStickerPath(this) + "/" + "Colorful_Cool");
        if (!staticSticker.exists()) {
            try {
                FileZipOperation.unzip(getAssets().open("Colorful_Cool.zip"),
                        Glob.getStickerPath(this) + "/" + "Colorful_Cool");
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        File staticSticker2 = new File(Glob.getStickerPath(this) + "/" + "wishes");
        if (!staticSticker2.exists()) {
            try {
                FileZipOperation.unzip(getAssets().open("wishes.zip"),
                        Glob.getStickerPath(this) + "/" + "wishes");
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Each entry under the sticker root becomes a category, unselected, whose path points at its
     * thumb.png.
     */
    private void loadStickerCategory() {
        stickerCategoryArrayList.clear();
        File stickerFileList[] = (new File(Glob.getStickerPath(this))).listFiles();
        for (File file : stickerFileList) {
            stickerCategoryArrayList.add(new StickerCategoryModel(file.getAbsolutePath() + "/thumb.png", false));
        }
    }

    /**
     * Refills stickerArrayList in place with every file of the named folder except those whose
     * path contains "thumb". A missing folder leaves the list empty.
     */
    public void loadStickerStorage(String name) {
        stickername = name;
        stickerArrayList.clear();
        File folder = new File(Glob.getStickerPath(this) + "/" + stickername);
        if (folder.isDirectory()) {
            for (File file : folder.listFiles()) {
                if (!file.getAbsolutePath().contains("thumb")) stickerArrayList.add(file.getAbsolutePath());
            }
        }
    }

    /**
     * Sets up the category strip. The "more" button opens the sticker store on Wi-Fi only, and its
     * result comes back as request code 444.
     */
    private void rvcat_strickers() {
        rvcat_strickers.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        stickerCategoryAdapter = new StickerCategoryAdapter();
        rvcat_strickers.setAdapter(stickerCategoryAdapter);
        stickerMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (JZUtils.isWifiConnected(SelectEffectActivity.this)) {
                    lockRunnable.pause();
                    AppManage.getInstance(SelectEffectActivity.this).showInterstitialAd(SelectEffectActivity.this, new AppManage.MyCallback() {
                        @Override
                        public void callbackCall() {
                            startActivityForResult(new Intent(SelectEffectActivity.this, StickerStoreActivity.class), 444);

                        }
                    }, "", AppManage.app_innerClickCntSwAd);

                } else {
                    Toast.makeText(SelectEffectActivity.this, "Please check your internet connection..", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Tapping a sticker decodes its file, stops the preview and adds a new ClgSingleFingerView to
     * llContainer, in the same way as text stickers.
     */
    private void setClick() {
        galleryAdapter.setOnItemClickListener(new GalleryAdapter.OnRecyclerViewItemClickListener() {
            @Override
            public void onItemClick(View v, String path) {
                Bitmap bitmap = BitmapFactory.decodeFile(new File(path).getAbsolutePath());
                // stop also rebuilds the player, so the music restarts from the beginning on the
                // next play.
                lockRunnable.stop();
                FrameLayout frameLayout = (FrameLayout) inflater.inflate(R.layout.raw_image_sticker, llContainer);
                sfv = (ClgSingleFingerView) frameLayout.getChildAt(frameLayout.getChildCount() - 1);
                sfv.setTag(new ClgTagView(Utils.clgstickerviewsList.size(), ""));
                Utils.clgstickerviewsList.add(new StickerData(sfv, Utils.clgstickerviewsList.size()));
                Utils.selectedPos = Utils.clgstickerviewsList.size() - 1;
                BitmapDrawable drawable = new BitmapDrawable(getResources(), bitmap);
                sfv.setDrawable(drawable);
                sfv.showPushView();
                for (int i = 0; i < Utils.clgstickerviewsList.size(); i++) {
                    Utils.clgstickerviewsList.get(i).singlefview.hidePushView();
                }
            }

        });
    }


    /**
     * Shows each category thumbnail. The selected category gets a white background, and a tap
     * loads that category's stickers into the shared list.
     */
    private class StickerCategoryAdapter extends RecyclerView.Adapter<StickerCategoryAdapter.ViewHolder> {

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View view = inflater.inflate(R.layout.stickercat_list_item, viewGroup, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder viewHolder, final int i) {
            // The thumbnail is decoded from disk on every bind.
            Bitmap bitmap = BitmapFactory.decodeFile(new File(stickerCategoryArrayList.get(i).getPath()).getAbsolutePath());
            viewHolder.imageView.setImageBitmap(bitmap);
            viewHolder.imageView.setBackgroundColor(Color.TRANSPARENT);
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The category name is the folder holding its thumb.png, the second to last
                    // '/'-separated segment, so the depth of the sticker root does not matter.
                    String split[] = stickerCategoryArrayList.get(i).getPath().split("/");
                    Log.e("onClick: ", split[split.length - 2]);
                    for (int j = 0; j < stickerCategoryArrayList.size(); j++) {
                        stickerCategoryArrayList.get(j).setSelected(false);
                    }
                    stickerCategoryArrayList.get(i).setSelected(true);
                    loadStickerStorage(split[split.length - 2]);
                    // Both adapters are refreshed: this one redraws the highlight, and the gallery
                    // shows the newly loaded stickers.
                    notifyDataSetChanged();
                    galleryAdapter.notifyDataSetChanged();
                }
            });
            // Both branches set the background, because recycled holders keep the previous item's
            // color.
            if (stickerCategoryArrayList.get(i).isSelected()) {
                viewHolder.imageView.setBackgroundColor(Color.WHITE);
            } else {
                viewHolder.imageView.setBackgroundColor(Color.TRANSPARENT);
            }

        }

        @Override
        public int getItemCount() {
            return stickerCategoryArrayList.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            ImageView imageView;

            public ViewHolder(View itemView) {
                super(itemView);
                imageView = itemView
                        .findViewById(R.id.item_sticker_category);
            }
        }
    }

    /**
     * Called by FrameAdapter when a border is tapped.
     */
    @Override
    public void FrameClick(int pos, Bitmap bitmap) {
        frameClick(pos, bitmap);
    }


    private void frameClick(int pos, Bitmap bitmap) {
        // Position 0 clears the frame. Every other position shows the tapped border bitmap.
        if (pos == 0) {
            setFrame(null);
        } else {
            setFrame(bitmap);
        }
    }

    private void setFrame(Bitmap bitmap) {
        if (bitmap == null) {
            mIvFrame.setImageBitmap(null);
            return;
        }
        setbitmap_method(bitmap);
    }

    private void setbitmap_method(Bitmap bitmap) {
        if (bitmap == null) {
            return;
        }

        // The border is stretched to the square video size without filtering, and its aspect ratio
        // is ignored.
        Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, MyApplication.sqare_V_width, MyApplication.sqare_V_hight, false);

        mIvFrame.setImageBitmap(scaledBitmap);
    }

    /**
     * Decodes every file in assets/Border in listing order. Any exception stops the loop, and the
     * bitmaps decoded so far are returned.
     */
    public static ArrayList<Bitmap> borderArrayList(Activity act) {
        ArrayList<Bitmap> border = new ArrayList<>();
        try {
            String[] filenames = act.getAssets().list("Border");
            for (String filename : filenames) {
                border.add(BitmapFactory.decodeStream(act.getAssets().open("Border" + File.separator + filename)));
            }
        } catch (Exception ignored) {
        }
        return border;
    }

    /**
     * Music chosen from storage plays at once. Otherwise the theme's bundled song is first copied
     * to a file on a background thread.
     */
    public void setTheme() {
        if (application.isFromSdCardAudio) {
            lockRunnable.play();
        } else {
            // Load the song bundled with the selected theme
            (new Mainttread()).start();
        }
    }

    // Copies the theme's song into a temp file and sets it as the current music.
    class Mainttread extends Thread {
        /**
         * Copies the theme's raw music resource to temp.mp3, stores it as the current MusicData
         * and then starts playback on the UI thread.
         */
        public void run() {

            final THEMES theme = application.selectedTheme;

            try {
                MyApplication.getInstance().TEMP_DIRECTORY_AUDIO.mkdirs();
                File file = new File(MyApplication.getInstance().TEMP_DIRECTORY_AUDIO, "temp" + ".mp3");
                if (file.exists())
                    MyApplication.getInstance().deleteFile(file);

                // Create this to read from resources bundled in the apk.
                InputStream in = getResources().openRawResource(theme.getThemeMusic());
                // Copy the stream into the temp file.
                FileOutputStream out = new FileOutputStream(file);
                byte[] buff = new byte[1024];
                int read;
                // read returns -1 at end of stream, which ends the loop.
                while ((read = in.read(buff)) > 0) {
                    out.write(buff, 0, read);
                }
                in.close();
                out.close();
                MediaPlayer themePlayer = new MediaPlayer();
                themePlayer.setDataSource(file.getAbsolutePath());
                themePlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);


                // prepare is synchronous. If track_duration is still 0 or less when rendering
                // starts, joinAudio reads it from the file's metadata.
                themePlayer.prepare();
                final MusicData musicData = new MusicData();
                musicData.track_data = file.getAbsolutePath();
                themePlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        musicData.track_duration = mp.getDuration();
                        mp.release();
                    }
                });
                musicData.track_Title = "temp";
                // The new MusicData is set before the UI thread runs reinitMusic, so the player is
                // built from temp.mp3.
                application.setMusicData(musicData);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // This runs even after an exception, so playback starts with whatever music data is
            // already set.
            runOnUiThread(new innerThread());

        }

        class innerThread implements Runnable {

            public void run() {
                reinitMusic();
                lockRunnable.play();
            }

        }

    }



    /**
     * run reposts itself every 75 ms while not paused and does no other work. play, pause and stop
     * drive the overlay animation, the music and the fading play/pause icon.
     */
    class LockRunnable implements Runnable {

        boolean isPause = false;

        public void run() {
            if (!isPause)
                handler.postDelayed(lockRunnable, Math.round(seconds * 30));
        }

        boolean isPause() {
            return isPause;
        }

        /**
         * Resumes the animation and the music, posts the ticker, and fades the play icon out from
         * fully visible.
         */
        void play() {
            if (playingAnimation != null)
                playingAnimation.start();
            isPause = false;
            playMusic();
            handler.postDelayed(lockRunnable, Math.round(seconds * 30));

            AlphaAnimation animation = new AlphaAnimation(1.0f, 0.0f);
            animation.setDuration(500);
            animation.setFillAfter(true);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    ivPlayPause.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    ivPlayPause.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            ivPlayPause.startAnimation(animation);
        }

        /**
         * Stops the animation and the music, and fades the play icon in so the preview shows as
         * paused.
         */
        void pause() {
            if (playingAnimation != null)
                playingAnimation.stop();
            isPause = true;
            pauseMusic();

            AlphaAnimation animation = new AlphaAnimation(0.0f, 1.0f);
            animation.setDuration(500);
            animation.setFillAfter(true);
            ivPlayPause.startAnimation(animation);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    ivPlayPause.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
        }

        /**
         * Besides pausing, this rebuilds the player so the next play starts the track from the
         * beginning.
         */
        void stop() {
            pause();
            resumeIndex = 0;
            if (mPlayer != null) mPlayer.stop();
            reinitMusic();
        }

    }


    /**
     * When music data is null, mPlayer is left as it was. Otherwise it is released and replaced
     * with a new looping player.
     */
    private void reinitMusic() {
        MusicData musicData = application.getMusicData();
        if (musicData != null) {
            if (mPlayer != null) mPlayer.release();
            mPlayer = MediaPlayer.create(this, Uri.parse(musicData.track_data));
            // Looping keeps the preview music going for as long as the preview plays.
            mPlayer.setLooping(true);
            try {
                mPlayer.prepare();
            } catch (IllegalStateException | IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The isPlaying check means repeated play calls do not restart the track.
     */
    private void playMusic() {
        if (mPlayer != null) {
            if (!mPlayer.isPlaying()) mPlayer.start();
        }
    }

    private void pauseMusic() {
        if (mPlayer != null) {
            if (mPlayer.isPlaying()) mPlayer.pause();
        }
    }

}
