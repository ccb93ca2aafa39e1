package animation.effect.movie.maker.Activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import animation.effect.movie.maker.Adapter.MoviewThemeAdapter;
import animation.effect.movie.maker.Model.MusicData;
import animation.effect.movie.maker.MyApplication;
import animation.effect.movie.maker.R;
import animation.effect.movie.maker.Utill.Glob;
import animation.effect.movie.maker.Utill.OnProgressReceiver;
import animation.effect.movie.maker.music.audio_activity_tab;
import animation.effect.movie.maker.service.ImageCreatorService;

import com.bumptech.glide.Glide;
import com.pesonal.adsdk.AppManage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * Plays the transition frames that ImageCreatorService makes for the selected theme, with the
 * music. The theme, the music and the seconds per photo can be changed here; Done hands over to
 * ProgressActivity for the export.
 */
public class PreviewActivity extends BaseActivity implements OnProgressReceiver {
    // Shown while the frames of a theme are being made and nothing can be played yet.
    public static FrameLayout flLoader;
    // The picture laid over the whole video; ProgressActivity saves it as bitmap_temp.png.
    public static Bitmap final_last_bitmapoverlay;
    // 2 while the preview waits for the first frames of a theme, 1 while it plays.
    public int clickStatus = 2;
    private static final float[] SECONDS = {1.5f, 2f, 2.5f, 3f, 4f, 5f};
    MyApplication application;
    ImageView iv_preview;
    ImageView ivBack;
    TextView tv_done;
    TextView tv_music;
    RecyclerView rv_themes;
    LinearLayout ll_duration;
    MoviewThemeAdapter themeAdapter;
    MediaPlayer mPlayer;
    Handler handler = new Handler();
    int frameIndex = 0;
    BitmapFactory.Options previewOptions = new BitmapFactory.Options();

    /**
     * Shows the next made frame every 1/30 of the seconds per photo, since the service lists 30
     * entries per transition. When all frames are made and shown, the slideshow starts over with
     * the music.
     */
    private final Runnable previewRunnable = new Runnable() {
        @Override
        public void run() {
            ArrayList<String> frames = application.videoImages;
            if (clickStatus != 2 && frameIndex < frames.size()) {
                Bitmap bitmap = BitmapFactory.decodeFile(frames.get(frameIndex), previewOptions);
                if (bitmap != null) {
                    iv_preview.setImageBitmap(bitmap);
                }
                frameIndex++;
                if (frameIndex >= frames.size() && ImageCreatorService.isImageComplate) {
                    frameIndex = 0;
                    if (mPlayer != null) {
                        mPlayer.seekTo(0);
                    }
                }
            }
            handler.postDelayed(this, Math.round(application.getSecond() * 1000 / 30));
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview);
        application = MyApplication.getInstance();
        application.setOnProgressReceiver(this);
        // The 1000 x 1000 frames are shown at half size, which is plenty for the screen.
        previewOptions.inSampleSize = 2;

        flLoader = findViewById(R.id.flLoader);
        iv_preview = findViewById(R.id.iv_preview);
        ivBack = findViewById(R.id.ivBack);
        tv_done = findViewById(R.id.tv_done);
        tv_music = findViewById(R.id.tv_music);
        rv_themes = findViewById(R.id.rv_themes);
        ll_duration = findViewById(R.id.ll_duration);

        if (!application.getSelectedImages().isEmpty()) {
            Glide.with(this).load(application.getSelectedImages().get(0).imagePath).into(iv_preview);
        }
        rv_themes.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        themeAdapter = new MoviewThemeAdapter(this);
        rv_themes.setAdapter(themeAdapter);
        initDuration();

        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        tv_music.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same request code as the effect screen; the picker answers in onActivityResult.
                startActivityForResult(new Intent(PreviewActivity.this, audio_activity_tab.class), 101);
            }
        });
        tv_done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppManage.getInstance(PreviewActivity.this).showInterstitialAd(PreviewActivity.this, new AppManage.MyCallback() {
                    @Override
                    public void callbackCall() {
                        openProgress();
                    }
                }, "", AppManage.app_innerClickCntSwAd);
            }
        });

        // Music the user picked before coming back here is kept; otherwise the theme's song plays.
        if (application.isFromSdCardAudio) {
            reinitMusic();
        } else {
            setThemeMusic();
        }
        MyApplication.isBreak_servicess = false;
        application.videoImages.clear();
        startImageCreator();
        handler.post(previewRunnable);
    }

    /**
     * One choice per entry of SECONDS; the chosen one is highlighted. The frames stay the same,
     * only the preview speed and the export's frame rate follow the new length.
     */
    private void initDuration() {
        DecimalFormat format = new DecimalFormat("#.#");
        ll_duration.removeAllViews();
        for (final float second : SECONDS) {
            TextView tv_second = new TextView(this);
            tv_second.setText(format.format(second) + "s");
            tv_second.setGravity(Gravity.CENTER);
            tv_second.setPadding(0, 16, 0, 16);
            boolean selected = second == application.getSecond();
            tv_second.setBackgroundColor(selected ? Color.parseColor("#FFC107") : Color.parseColor("#424242"));
            tv_second.setTextColor(selected ? Color.parseColor("#212121") : Color.WHITE);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
            params.setMargins(4, 0, 4, 0);
            tv_second.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    application.setSecond(second);
                    initDuration();
                }
            });
            ll_duration.addView(tv_second, params);
        }
    }

    private void startImageCreator() {
        // Cleared here so that a Done pressed before the service starts waits for these frames.
        ImageCreatorService.isImageComplate = false;
        Intent intent = new Intent(this, ImageCreatorService.class);
        intent.putExtra(ImageCreatorService.EXTRA_SELECTED_THEME, application.selectedTheme.toString());
        startService(intent);
    }

    /**
     * Called by MoviewThemeAdapter after it stopped the old run and switched the theme: makes the
     * frames of the new theme and plays them from the start.
     */
    public void reset() {
        MyApplication.isBreak_servicess = false;
        frameIndex = 0;
        if (!application.isFromSdCardAudio) {
            setThemeMusic();
        }
        startImageCreator();
    }

    /**
     * Copies the theme's song out of the resources, since the export's FFmpeg reads a file, and
     * makes it the current music.
     */
    private void setThemeMusic() {
        try {
            application.TEMP_DIRECTORY_AUDIO.mkdirs();
            File file = new File(application.TEMP_DIRECTORY_AUDIO, "temp.mp3");
            InputStream in = getResources().openRawResource(application.selectedTheme.getThemeMusic());
            FileOutputStream out = new FileOutputStream(file);
            byte[] buff = new byte[1024];
            int read;
            while ((read = in.read(buff)) > 0) {
                out.write(buff, 0, read);
            }
            out.close();
            in.close();
            MusicData musicData = new MusicData();
            musicData.track_data = file.getAbsolutePath();
            musicData.track_Title = application.selectedTheme.getName();
            // The service reads the duration from the file when it is not set.
            application.setMusicData(musicData);
        } catch (IOException e) {
            Log.e("setThemeMusic", "" + e.getMessage());
        }
        reinitMusic();
    }

    private void reinitMusic() {
        releaseMusic();
        MusicData musicData = application.getMusicData();
        if (musicData == null) {
            return;
        }
        try {
            mPlayer = new MediaPlayer();
            mPlayer.setDataSource(musicData.track_data);
            mPlayer.setLooping(true);
            mPlayer.prepare();
            mPlayer.start();
        } catch (Exception e) {
            Log.e("reinitMusic", "" + e.getMessage());
            releaseMusic();
        }
    }

    private void releaseMusic() {
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
    }

    /**
     * The preview carries nothing over the frames, so the overlay is a clear picture of the export
     * size. The export's frame input (Glob.zipPath) takes the same clear picture, which
     * ProgressActivity writes to bitmap_temp.png before the export starts, as a slideshow has no
     * theme frame.
     */
    private void openProgress() {
        handler.removeCallbacks(previewRunnable);
        releaseMusic();
        final_last_bitmapoverlay = Bitmap.createBitmap(MyApplication.sqare_V_width, MyApplication.sqare_V_hight, Bitmap.Config.ARGB_8888);
        Glob.zipPath = new File(application.APP_DIRECTORY, "bitmap_temp.png").getAbsolutePath();
        application.setOnProgressReceiver(null);
        startActivity(new Intent(this, ProgressActivity.class));
        // The picks are being turned into a video, so the screens that made them are closed.
        if (ArrangeActivity.activity != null) {
            ArrangeActivity.activity.finish();
        }
        if (GalleryActivity.activity != null) {
            GalleryActivity.activity.finish();
        }
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // "result" is true only when the picker stored a new song in application.
        if (requestCode == 101 && resultCode == RESULT_OK && data != null && data.getBooleanExtra("result", false)) {
            application.isFromSdCardAudio = true;
            reinitMusic();
        }
    }

    @Override
    public void onImageProgressUpdate(int nProgress) {
        // Updates still posted by a run that is being stopped are left out.
        if (MyApplication.isBreak_servicess) {
            return;
        }
        if (clickStatus == 2) {
            clickStatus = 1;
            frameIndex = 0;
            if (mPlayer != null) {
                mPlayer.seekTo(0);
            }
        }
        flLoader.setVisibility(View.GONE);
    }

    @Override
    public void onVideoProgressUpdate(int nProgress) {
    }

    @Override
    public void onProgressFinish(String strNotificationType) {
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mPlayer != null && !mPlayer.isPlaying()) {
            mPlayer.start();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mPlayer != null && mPlayer.isPlaying()) {
            mPlayer.pause();
        }
    }

    @Override
    public void onBackPressed() {
        AppManage.getInstance(this).showInterstitialAd(this, new AppManage.MyCallback() {
            @Override
            public void callbackCall() {
                // Leaving stops the frame maker and drops its frames; coming back from the
                // arrange screen makes them anew in the new order.
                MyApplication.isBreak_servicess = true;
                stopService(new Intent(getApplicationContext(), ImageCreatorService.class));
                application.videoImages.clear();
                application.deleteThemeDir(application.selectedTheme.toString());
                finish();
            }
        }, "", AppManage.appBackClickCount);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacks(previewRunnable);
        releaseMusic();
        if (application.getOnProgressReceiver() == this) {
            application.setOnProgressReceiver(null);
        }
    }
}
