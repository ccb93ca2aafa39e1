package animation.effect.movie.maker.music;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import animation.effect.movie.maker.Activity.BaseActivity;
import animation.effect.movie.maker.Model.MusicData;
import animation.effect.movie.maker.MyApplication;
import animation.effect.movie.maker.R;
import animation.effect.movie.maker.Soundfile.CheapSoundFile;
import animation.effect.movie.maker.Utill.Ads;
import animation.effect.movie.maker.Utill.Utils;

import com.google.android.material.tabs.TabLayout;
import com.pesonal.adsdk.AppManage;

import java.io.File;
import java.io.IOException;

public class audio_activity_tab extends BaseActivity implements Fragment_selectAudio.onClickAudio,
        OnlineMusicFragment.onClickAudio3, Fragment_FileselectAudio.onClickAudio2, WaveformView.WaveformListener {
    public static MediaPlayer mp;
    ViewPager viewPager;
    Fragment_selectAudio fragment_selectAudio;
    OnlineMusicFragment onlineMusicFragment;
    Fragment_FileselectAudio fragment_fileselectAudio;
    TabLayout tabs;
    ProgressBar progress_bar1;
    MusicData selectedMusicData;
    AudioSliceSeekBar2 seekbar_music;
    private VideoPlayerState videoPlayerState_music = new VideoPlayerState();
    TextView left_pointer_music, right_pointer_music;
    private StateObserver_music stateObserver_music = new StateObserver_music();
    String startTime_music = "00", endTime_music;
    WaveformView mWaveformView;
    private CheapSoundFile mSoundFile;
    private Handler mHandler;
    CardView card_add_music;
    File mFile;
    String mExtension;
    String mFilename = "record";
    Dialog progressDialog = null;
    Context context;

    /**
     * Formats a time in milliseconds as "M:SS", or "H:M:SS" when it is at least one hour long.
     *
     * @param time the time in milliseconds
     * @param cap  whether to pad minutes below 10 with a leading zero (only without hours)
     * @return A string that is formatted to be a time.
     */
    public static String getTimeForTrackFormat(int time, boolean cap) {
        // Worked example: 65000 ms gives min 1 and sec 5, so "01:05" with cap and "1:05" without
        // it.
        int min = time / 60000;
        int h = time / 3600000;
        // Seconds are the remainder after whole minutes, e.g. 65000 - 60000 = 5000 ms gives 5.
        int sec = (time - (min * 60 * 1000)) / 1000;
        String formatted = "";
        if (h == 0) {
            formatted += (cap ? (min < 10 ? "0" : "") : "") + min % 60 + ":";
        } else {
            formatted = h + ":" + min % 60 + ":";
        }
        return sec < 10 ? formatted + "0" + sec : formatted + sec;
    }

    /**
     * Sets up the waveform view, the tabs with their pages and the buttons of the screen.
     *
     * @param savedInstanceState If the activity is being re-initialized after
     *                           previously being shut down then this Bundle contains as the data it most recently
     *                           supplied in onSaveInstanceState(Bundle). Otherwise it is null.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = audio_activity_tab.this;
        setContentView(R.layout.activity_audio_tab);
        mHandler = new Handler();
        mWaveformView = findViewById(R.id.waveform);
        mWaveformView.setListener(this);
        findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The result is set and the activity closed only in the ad callback, so this
                // happens after the interstitial step.
                AppManage.getInstance(audio_activity_tab.this).showInterstitialAd(audio_activity_tab.this,
                        new AppManage.MyCallback() {
                            @Override
                            public void callbackCall() {
                                Intent data = new Intent();
                                // "result" false tells the caller no music was chosen, although
                                // the result code is RESULT_OK.
                                data.putExtra("result", false);
                                setResult(RESULT_OK, data);
                                finish();//finishing activity
                            }
                        }, "", AppManage.app_innerClickCntSwAd);
            }
        });
        progress_bar1 = findViewById(R.id.progress_bar1);
        seekbar_music = findViewById(R.id.seekbar_music);
        card_add_music = findViewById(R.id.card_add_music);
        tabs = findViewById(R.id.tabs);
        viewPager = findViewById(R.id.viewPager);
        left_pointer_music = findViewById(R.id.left_pointer_music);
        right_pointer_music = findViewById(R.id.right_pointer_music);

        tabs.addTab(tabs.newTab().setText("Online"));
        tabs.addTab(tabs.newTab().setText("Music"));
        tabs.addTab(tabs.newTab().setText("File Manager"));

        Pager pager = new Pager(getSupportFragmentManager(), tabs.getTabCount());
        viewPager.setAdapter(pager);
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabs));
        tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Switching tabs stops and frees the shared player, so a track from one page does
                // not keep playing while another is shown.
                if (mp != null) {
                    mp.pause();
                    mp.release();
                    mp = null;
                }
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        // Must run after the three tabs are added. It walks TabLayout's child views, where the
        // first child holds one ViewGroup per tab.
        method_set_tab_font();
        card_add_music.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // filepath is set by any of the three selection callbacks. Until one has fired,
                // nothing is cut.
                if (filepath != null) {
                    progressDialog = Ads.startLoader1(context);
                    // The player is freed before cutting; saveRingtone reads the file on its own.
                    if (mp != null) {
                        mp.pause();
                        mp.release();
                        mp = null;
                    }
                    saveRingtone("temp");
                } else {
                    Toast.makeText(context, "Please Select Audio File", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    String filepath;
    /**
     * Polls the player on the main looper while a slice plays, moving the seek bar's progress
     * thumb and stopping playback at the right thumb.
     */
    private class StateObserver_music extends Handler {
        private boolean alreadyStarted = false;
        private Runnable observerWork = new ProgressObserverWork();

        /**
         * The flag keeps at most one message chain queued, so repeated starts do not multiply the
         * 50 ms polling.
         */
        private void startVideoProgressObserving() {
            if (!alreadyStarted) {
                alreadyStarted = true;
                sendEmptyMessage(0);
            }
        }

        @Override
        public void handleMessage(Message msg) {
            // Cleared first so the runnable posted below can queue the next message through
            // startVideoProgressObserving.
            alreadyStarted = false;
            if (mp != null) {
                seekbar_music.videoPlayingProgress(mp.getCurrentPosition());
                // Polling continues only while playing and before the right thumb. Reaching that
                // bound pauses playback, so the preview never runs past the selected slice.
                if (mp.isPlaying() && mp.getCurrentPosition() < seekbar_music.getRightProgress()) {
                    postDelayed(observerWork, 50);
                } else {
                    if (mp.isPlaying()) {
                        mp.pause();

                        playing_music = false;
                    }
                    seekbar_music.setSliceBlocked(false);
                    seekbar_music.removeVideoStatusThumb();
                }
            }
        }

        class ProgressObserverWork implements Runnable {
            @Override
            public void run() {
                stateObserver_music.startVideoProgressObserving();
            }
        }
    }

    Boolean playing_music = false;

    public class Pager extends FragmentStatePagerAdapter {

        int tabCount;

        /**
         * All three fragments are built once here, and getItem hands back these same instances.
         */
        public Pager(FragmentManager fm, int tabCount) {
            super(fm);
            fragment_selectAudio = new Fragment_selectAudio(audio_activity_tab.this);
            fragment_fileselectAudio = new Fragment_FileselectAudio(audio_activity_tab.this);
            onlineMusicFragment = new OnlineMusicFragment(audio_activity_tab.this);
            this.tabCount = tabCount;

        }

        @Override
        public Fragment getItem(int position) {
            progress_bar1.setVisibility(View.GONE);
            // Positions match the tab order added in onCreate: 0 Online, 1 Music, 2 File Manager.
            // Any other position yields null.
            switch (position) {
                case 0:
                    return onlineMusicFragment;
                case 1:
                    return fragment_selectAudio;
                case 2:
                    return fragment_fileselectAudio;
            }
            return null;
        }

        @Override
        public int getCount() {
            return tabCount;
        }
    }

    private void method_set_tab_font() {
        ViewGroup vg = (ViewGroup) tabs.getChildAt(0);
        int tabsCount = vg.getChildCount();
        for (int j = 0; j < tabsCount; j++) {
            ViewGroup vgTab = (ViewGroup) vg.getChildAt(j);
            int tabChildCount = vgTab.getChildCount();
            for (int i = 0; i < tabChildCount; i++) {
                View tabViewChild = vgTab.getChildAt(i);
                if (tabViewChild instanceof TextView) {
                    ((TextView) tabViewChild).setTypeface(Utils.customTypeface(context));
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Last release point for the static player when the activity goes away by any other route.
        if (mp != null) {
            mp.pause();
            mp.release();
            mp = null;
        }
        super.onDestroy();
    }


    /**
     * The function is called when the user presses the back button on the device
     */
    @Override
    public void onBackPressed() {
        if (viewPager.getCurrentItem() == 2) {
            if (fragment_fileselectAudio != null) {
                fragment_fileselectAudio.method_breckpressed_audio();
            }
        } else {
            // The static player is freed before leaving, since it would otherwise outlive this
            // activity.
            if (mp != null) {
                mp.pause();
                mp.release();
                mp = null;
            }
            AppManage.getInstance(this).showInterstitialAd(this, new AppManage.MyCallback() {
                @Override
                public void callbackCall() {
                    Intent data = new Intent();
                    data.putExtra("result", false);
                    setResult(RESULT_OK, data);
                    finish();//finishing activity
                }
            }, "", AppManage.appBackClickCount);
        }
    }

    /**
     * Loads the ads each time the activity comes to the foreground.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the foreground, so the banner is requested again each time.
        loadAds();
    }

    /**
     * Shows the native banner ad.
     */
    private void loadAds() {
        AppManage.getInstance(this).showNativeBanner(findViewById(R.id.ad_native_banner));
    }

    /**
     * It does pass the data and do the necessary operation..
     *
     * @param song_path
     * @param position
     * @param value
     */
    @Override
    public void onclick(String song_path, int position, int value) {
        this.filepath = song_path;
        if (value == 0) {
            new_method_play(song_path);
        } else if (value == 1) {
            performVideoViewClick_music();
        }
    }

    /**
     * It will call the new method_play_Method and do the necessary operation that should be responsible.
     *
     * @param song_path
     * @param position
     * @param value
     */
    @Override
    public void onclick3(String song_path, int position, int value) {
        this.filepath = song_path;
        if (value == 0) {
            new_method_play(song_path);
        } else if (value == 1) {
            performVideoViewClick_music();
        }
    }


    /**
     * Create a new method_play object, set the data source, set the volume, prepare the music, and set
     * the max value of the seekbar
     *
     * @param path the path of the file to play
     */
    private void new_method_play(final String path) {
        // mp is static and shared by every path that plays, so the previous player is released
        // before a new one is created.
        if (mp != null) {
            mp.release();
        }
        mp = MediaPlayer.create(getApplicationContext(), Uri.parse(path));
        mp.setVolume(50.0f, 50.0f);
        mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // The listener is installed only after preparation, so slider moves always act on
                // a live player.
                seekbar_music.setSeekBarChangeListener(new AudioSliceSeekBar2.SeekBarChangeListener() {
                    @Override
                    public void SeekBarValueChanged(int leftThumb, int rightThumb) {
                        // Seeks only when the left thumb (thumb 1) is dragged, so playback follows
                        // a new start point. Both bounds are kept in milliseconds, as strings, for
                        // saveRingtone.
                        if (seekbar_music.getSelectedThumb() == 1) {
                            mp.seekTo(seekbar_music.getLeftProgress());
                        }
                        left_pointer_music.setText(getTimeForTrackFormat(leftThumb, true));
                        right_pointer_music.setText(getTimeForTrackFormat(rightThumb, true));
                        startTime_music = String.valueOf(leftThumb);
                        videoPlayerState_music.setStart(leftThumb);
                        endTime_music = String.valueOf(rightThumb);
                        videoPlayerState_music.setStop(rightThumb);
                    }
                });
                // A new track selects its whole length: left at 0, right at the duration.
                endTime_music = String.valueOf(mp.getDuration());
                seekbar_music.setMaxValue(mp.getDuration());
                seekbar_music.setLeftProgress(0);
                seekbar_music.setRightProgress(mp.getDuration());
                performVideoViewClick_music();
            }
        });
    }


    /**
     * If the media player is playing, pause it, otherwise, start it
     */
    private void performVideoViewClick_music() {
        if (mp != null) {
            if (mp.isPlaying()) {
                mp.pause();
                seekbar_music.setSliceBlocked(false);
                seekbar_music.removeVideoStatusThumb();
                playing_music = false;
            } else {
                // Playback always starts from the left thumb, not from where it was paused.
                mp.seekTo(seekbar_music.getLeftProgress());
                mp.start();
                seekbar_music.videoPlayingProgress(seekbar_music.getLeftProgress());
                stateObserver_music.startVideoProgressObserving();
            }
        }
    }


    /**
     * Get the extension of the file name
     *
     * @param filename The function takes in a string as a parameter and returns a string containing the extension of the file.
     * @return A string containing the extension of the file.
     */
    private String getExtensionFromFilename(String filename) {
        // The result keeps the dot: "song.mp3" gives ".mp3". A name without a dot makes
        // lastIndexOf return -1, and substring throws.
        return filename.substring(filename.lastIndexOf('.'), filename.length());
    }

    /**
     * Builds the path of the output file in the temporary audio directory, deleting any existing file there.
     *
     * @param title The title of the recording
     * @param extension The extension of the file (e.g. ".mp3", ".ogg", etc)
     * @return The absolute path of the file.
     */
    private String makeRingtoneFilename(CharSequence title, String extension) {
        // Builds title plus extension, e.g. "temp" and ".mp3" give temp.mp3. Any existing file of
        // that name is deleted, so each save replaces the last one.
        MyApplication.getInstance().TEMP_DIRECTORY_AUDIO.mkdirs();
        File file = new File(MyApplication.getInstance().TEMP_DIRECTORY_AUDIO, title + extension);
        if (file.exists()) {
            MyApplication.getInstance().deleteFile(file);
        }
        return file.getAbsolutePath();
    }

    /**
     * Called when the user selects a file to play. It will call the onPrepared() method of the
     * OnPreparedListener interface.
     *
     * @param song_path filename of the file to play
     * @param position  position of the file in the list
     */
    @Override
    public void onclick2(String song_path, int position) {
        this.filepath = song_path;
        new_method_play(song_path);

    }

    /**
     * Called after the cut audio has been written. It fills a ContentValues object with:
     * <p>
     * - the path of the audio file
     * - the title of the audio file
     * - the size of the audio file
     * - the MIME type of the audio file
     * - the artist name
     * - the duration of the audio file
     * - that the file is a music track
     * <p>
     * It then stores the file as the selected music and finishes the activity with a positive result.
     *
     * @param title The title of the audio.
     */
    private void afterSavingRingtone(CharSequence title, String fileName, File file, int duration) {
        long length = file.length();
        String artist = String.valueOf(getResources().getText(R.string.artist_name));
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, fileName);
        values.put(MediaStore.MediaColumns.TITLE, title.toString());
        values.put(MediaStore.MediaColumns.SIZE, length);
        values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mpeg");
        values.put(MediaStore.Audio.Media.ARTIST, artist);
        values.put(MediaStore.Audio.Media.DURATION, duration);
        values.put(MediaStore.Audio.Media.IS_MUSIC, true);

        // The chosen slice is stored app-wide as the selected music. "result" true then tells the
        // caller to read it.
        selectedMusicData = new MusicData();
        selectedMusicData.track_data = fileName;
        selectedMusicData.track_duration = duration;
        MyApplication.getInstance().setMusicData(selectedMusicData);
        AppManage.getInstance(this).showInterstitialAd(audio_activity_tab.this,
                new AppManage.MyCallback() {
                    @Override
                    public void callbackCall() {
                        Intent data = new Intent();
                        data.putExtra("result", true);
                        setResult(RESULT_OK, data);
                        finish();//finishing activity
                    }
                }, "", AppManage.app_innerClickCntSwAd);

    }


    /**
     * Cuts the selected audio file between the chosen start and end times and writes the result
     * to the temporary audio directory on a background thread.
     */
    private void saveRingtone(final CharSequence title) {
        CheapSoundFile.ProgressListener listener = new CheapSoundFile.ProgressListener() {
            @Override
            public boolean reportProgress(double fractionComplete) {
                return true;
            }
        };
        mFilename = filepath;
        mFile = new File(mFilename);
        // If create throws, mSoundFile is not reassigned and the waveform is not given a file. The
        // background write then reports through the catch branch.
        try {
            mSoundFile = CheapSoundFile.create(mFile.getAbsolutePath(), listener);

        } catch (IOException e) {
            e.printStackTrace();
        }
        if (mSoundFile != null) {
            mWaveformView.setSoundFile(mSoundFile);
        }
        mExtension = getExtensionFromFilename(mFilename);
        final String outPath = makeRingtoneFilename(title, mExtension);
        final int sliceDuration;
        // Slice length in milliseconds, e.g. end "30000" and start "5000" give 25000.
        // endTime_music must already have been set by onPrepared or by moving the slider. The
        // start defaults to "00", which parses to 0.
        sliceDuration = Integer.parseInt(endTime_music) - Integer.parseInt(startTime_music);
        // The millisecond bounds pass through the waveform's pixel and second scales to become
        // frame numbers, because WriteFile takes a start frame and a frame count.
        final int startPix, endPix;
        startPix = mWaveformView.millisecsToPixels(Integer.parseInt(startTime_music));
        endPix = mWaveformView.millisecsToPixels(Integer.parseInt(endTime_music));
        final double startTime = mWaveformView.pixelsToSeconds(startPix);
        final double endTime = mWaveformView.pixelsToSeconds(endPix);
        final int startFrame = mWaveformView.secondsToFrames(startTime);
        final int endFrame = mWaveformView.secondsToFrames(endTime);

        Thread writeThread = new Thread() {
            public void run() {
                final File outFile = new File(outPath);
                try {
                    mSoundFile.WriteFile(outFile, startFrame, endFrame - startFrame);
                    // Parses the written file again; a failure here also ends in the error branch
                    // rather than the success callback.
                    CheapSoundFile.create(outPath, new NoOpProgressListener());
                    // The loader is closed on both outcomes before anything is handed back to the
                    // UI thread.
                    if (progressDialog != null) {
                        Ads.stopLoader1(progressDialog);
                    }
                    // mHandler was created in onCreate, so afterSavingRingtone runs on the main
                    // thread, where it sets the result and finishes.
                    mHandler.post(new Runnable() {
                        public void run() {
                            afterSavingRingtone("charSequence", outPath, outFile, sliceDuration);
                        }
                    });
                } catch (Exception e) {

                    if (progressDialog != null) {
                        Ads.stopLoader1(progressDialog);
                    }

                    CharSequence errorMessage;
                    Exception error;
                    // Only this exact message text selects the no-space text, and in that case no
                    // exception is passed on.
                    if ("No space left on device".equals(e.getMessage())) {
                        errorMessage = getResources().getText(R.string.no_space_error);
                        error = null;
                    } else {
                        errorMessage = getResources().getText(R.string.write_error);
                        error = e;
                    }
                    final CharSequence finalErrorMessage = errorMessage;
                    final Exception finalException = error;
                    mHandler.post(new Runnable() {
                        public void run() {
                            handleFatalError("WriteError", finalErrorMessage, finalException);
                        }
                    });
                }
            }

            class NoOpProgressListener implements CheapSoundFile.ProgressListener {
                @Override
                public boolean reportProgress(double v) {
                    return true;
                }
            }
        };
        writeThread.start();
    }

    /**
     * Callback for when the waveform is redrawn; nothing is done here.
     */
    @Override
    public void waveformDraw() {
    }

    /**
     * Callback for a touch moving over the waveform; nothing is done here.
     *
     * @param x The x coordinate of the touch event
     */
    @Override
    public void waveformTouchMove(float x) {

    }

    /**
     * Callback for a fling on the waveform; nothing is done here.
     *
     * @param velocity The velocity of the fling gesture, in pixels per second along the x-axis.
     */
    @Override
    public void waveformFling(float velocity) {

    }

    /**
     * Callback for a touch starting on the waveform; nothing is done here.
     *
     * @param x The x coordinate of the touch event
     */
    @Override
    public void waveformTouchStart(float x) {

    }

    /**
     * A callback that is invoked when the waveform has been touched and released
     */
    @Override
    public void waveformTouchEnd() {

    }

    /**
     * Called when writing the audio fails; the error is currently ignored.
     *
     * @param errorInfo A short tag describing the kind of error.
     * @param errorMessage The error message.
     * @param e The exception that caused the error.
     */
    private void handleFatalError(
            final CharSequence errorInfo,
            final CharSequence errorMessage,
            final Exception e) {
    }
}
