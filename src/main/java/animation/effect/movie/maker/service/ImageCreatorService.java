/*
 * Turns the user's selected images into an MP4 slideshow on the IntentService worker thread.
 * First, createImages renders masked transition frames between each consecutive pair of images and
 * writes them as JPEGs into per-transition theme directories, appending every frame path in play
 * order to application.videoImages. Then createVideo and joinAudio wait on isImageComplate and
 * have mobile-ffmpeg cut or loop the chosen music to the slideshow length. On success, startExport
 * gathers the frames into one numbered sequence, writes a concat list and runs the encode on its
 * own thread. Static flags in MyApplication (isBreak, isBreak_servicess, isEditModeEnable,
 * min_pos, isStartVideoCreateService) are polled throughout to cancel, rewind or chain the steps,
 * and progress goes to a notification, an OnProgressReceiver and ProgressActivity's static views.
 */
package animation.effect.movie.maker.service;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import animation.effect.movie.maker.Activity.ProgressActivity;
import animation.effect.movie.maker.Activity.VideoViewActivity;
import animation.effect.movie.maker.Model.ImageData;
import animation.effect.movie.maker.MyApplication;
import animation.effect.movie.maker.R;
import animation.effect.movie.maker.Utill.Glob;
import animation.effect.movie.maker.Utill.OnProgressReceiver;
import animation.effect.movie.maker.Utill.ScalingUtilities;
import animation.effect.movie.maker.mask.FinalMaskBitmap;

import com.arthenica.mobileffmpeg.Config;
import com.arthenica.mobileffmpeg.FFmpeg;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;

import lombok.SneakyThrows;

/**
 * Intents are handled one at a time on the IntentService worker thread, but both ffmpeg runs start
 * their own threads, so onHandleIntent can return while the audio and video steps are still going.
 */
public class ImageCreatorService extends IntentService {

    public static final String EXTRA_SELECTED_THEME = "selected_theme";
    /**
     * Static so it is shared across runs. It is reset to false before frame generation and set
     * true when createImages ends, whether by finishing, cancelling or leaving edit mode;
     * joinAudio waits on it.
     */
    public static boolean isImageComplate = false;
    String timeRe = "\\btime=\\b\\d\\d:\\d\\d:\\d\\d.\\d\\d";
    int last = 0;
    ArrayList<ImageData> arrayList;
    /**
     * Holds the transition directories listed in startExport, kept in a field so the export thread
     * can delete them after a successful encode.
     */
    File main_file[];

    /**
     * Number of selected images; calculateProgress divides by (totalImages - 1) * 30.
     */
    int totalImages;
    MyApplication application;
    File videoFile;
    /**
     * Slideshow length in seconds, set in createVideo. It is the -t limit of both ffmpeg commands
     * and the denominator of the export percentage.
     */
    float toatalSecond;
    private NotificationManager mNotifyManager;
    private Notification.Builder mBuilder;
    private String selectedTheme;
    private File audioIp;
    private File audioFile;
    public static Context context;

    /**
     * Android instantiates services through a no-argument constructor; the class name becomes the
     * name of the IntentService worker thread.
     */
    public ImageCreatorService() {
        this(ImageCreatorService.class.getName());
    }

    public ImageCreatorService(String name) {
        super(name);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Cached here because onHandleIntent and every worker method read selection, theme and
        // frame-list state through it.
        application = MyApplication.getInstance();

    }

    @SuppressWarnings("deprecation")
    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void onHandleIntent(Intent intent) {
        // The builder is reused by updateNotification under id 1001, which createImages cancels
        // once frame generation ends.
        mNotifyManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        mBuilder = new Notification.Builder(this);
        mBuilder.setContentTitle("Preparing Video")
                .setContentText("Making in progress")
                .setSmallIcon(R.drawable.app_icon);

        selectedTheme = intent.getStringExtra(EXTRA_SELECTED_THEME);
        arrayList = application.getSelectedImages();

        application.initArray();
        // When a video was already requested, this goes straight to the audio step, and joinAudio
        // holds until isImageComplate is true. Otherwise the flag is cleared and frames are
        // rendered at the square video size.
        if (MyApplication.isStartVideoCreateService) {
            createVideo();
        } else {
            isImageComplate = false;
            int width = MyApplication.sqare_V_width;
            int height = MyApplication.sqare_V_hight;
            createImages(width, height);
        }
    }

    /**
     * Renders one transition per consecutive pair, with image i going out and image k coming in,
     * so n images give n - 1 transitions. With zero or one image the loop never runs and the
     * method goes straight to marking frames complete.
     */
    private void createImages(int width, int height) {
        totalImages = arrayList.size();

        int i, k;
        k = 0;
        Bitmap nextBitmap = null, cacheBitImage = null;
        // k starts at 0 and is advanced before use, so on each pass it points one past the pass
        // that began with i = 0. Example: with 4 images, the passes give (i, k) = (0, 1), (1, 2),
        // (2, 3).
        for (i = 0; i < arrayList.size() - 1 && !MyApplication.isBreak; i++) {

            File dirSelected = MyApplication.getInstance().getImageDirectory(application.selectedTheme.toString(), i);
            // Only the first pass decodes its outgoing image; later passes reuse cacheBitImage,
            // which still holds the previous pass's incoming image. That way each image is decoded
            // once, unless the cache was lost or recycled.
            if (i == 0) {
                final Bitmap bmp = ScalingUtilities.checkBitmap(arrayList.get(i).imagePath);

                Bitmap croppedBmp = ScalingUtilities.scaleCenterCrop(bmp, width, height);
                cacheBitImage = ScalingUtilities.ConvetrSameSize(bmp, croppedBmp, width, height, 1, 0);

                // The decoded and cropped intermediates are recycled right away to free bitmap
                // memory; only the converted result is kept.
                croppedBmp.recycle();
                croppedBmp = null;
                bmp.recycle();


                System.gc();
            } else if (cacheBitImage == null || cacheBitImage.isRecycled()) {
                final Bitmap bmp = ScalingUtilities.checkBitmap(arrayList.get(i).imagePath);

                Bitmap croppedBmp = ScalingUtilities.scaleCenterCrop(bmp, width, height);
                cacheBitImage = ScalingUtilities.ConvetrSameSize(bmp, croppedBmp, width, height, 1, 0);

                croppedBmp.recycle();
                croppedBmp = null;
                bmp.recycle();

            }

            // Keeps the current image before cacheBitImage is replaced by the incoming one below,
            // because each frame needs both.
            Bitmap outgoingImage = cacheBitImage;

            // The cancel flag is checked between each costly step so a stop request takes effect
            // within one step; break leaves only the innermost loop.
            if (MyApplication.isBreak_servicess) {
                stopSelf();
                break;
            }
            Log.e("ImageCreatorService", "isBreak_servicess " + MyApplication.isBreak_servicess);

            if (k == arrayList.size() - 1) {
                k = 0;
            } else {
                k = k + 1;
            }

            nextBitmap = ScalingUtilities.checkBitmap(arrayList.get(k).imagePath);
            if (MyApplication.isBreak_servicess) {
                stopSelf();
                break;
            }

            final Bitmap croppedBmp = ScalingUtilities.scaleCenterCrop(nextBitmap,
                    width, height);
            cacheBitImage = ScalingUtilities.ConvetrSameSize(nextBitmap, croppedBmp,
                    width, height, 1, 0);
            croppedBmp.recycle();
            nextBitmap.recycle();
            nextBitmap = null;

            System.gc();

            if (MyApplication.isBreak_servicess) {
                stopSelf();
                break;
            }
            // Called once per transition, before that transition's first mask is requested.
            FinalMaskBitmap.reintRect();

            Bitmap currentBitmap = null;
            // Effects cycle through the theme's list by transition index. Example: with 3 effects,
            // transitions 0, 1, 2, 3 use effects 0, 1, 2, 0.
            FinalMaskBitmap.EFFECT currentEffect = application.selectedTheme.getEffects().get(i % application.selectedTheme.getEffects().size());
            for (float animBitmapNo = 0; animBitmapNo < FinalMaskBitmap.ANIMATED_FRAME && !MyApplication.isBreak; animBitmapNo++) {

                if (MyApplication.isBreak_servicess) {
                    stopSelf();
                    break;
                }
                // First the outgoing image is copied onto a transparent bitmap. DST_OUT then keeps
                // destination pixels scaled by one minus the mask's alpha, so the outgoing image
                // is removed wherever this frame's mask is opaque.
                Bitmap bitmap1Trans = Bitmap.createBitmap(width, height,
                        Bitmap.Config.ARGB_8888);
                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));

                Canvas maskedCanvas = new Canvas(bitmap1Trans);
                maskedCanvas.drawBitmap(outgoingImage, 0, 0, null);
                if (MyApplication.isBreak_servicess) {
                    stopSelf();
                    break;
                }
                Bitmap mask = currentEffect.getMask(width, height, (int) animBitmapNo);
                maskedCanvas.drawBitmap(mask, 0, 0, paint);
                if (MyApplication.isBreak_servicess) {
                    stopSelf();
                    break;
                }

                // The frame is the incoming image with the cut outgoing image drawn over it, so
                // the incoming image shows through wherever the mask removed pixels.
                currentBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                Canvas frameCanvas = new Canvas(currentBitmap);
                if (MyApplication.isBreak_servicess) {
                    stopSelf();
                    break;
                }

                frameCanvas.drawBitmap(cacheBitImage, 0, 0, null);
                if (MyApplication.isBreak_servicess) {
                    stopSelf();
                    break;
                }
                frameCanvas.drawBitmap(bitmap1Trans, 0, 0, new Paint());
                if (MyApplication.isBreak_servicess) {
                    stopSelf();
                    break;
                }


                // Frames are named img00.jpg, img01.jpg and so on inside this transition's
                // directory. The two-digit width keeps the name sort in startExport in frame order
                // below 100 frames. An existing file from an earlier run is deleted first.
                final File file = new File(dirSelected, String.format("img%02d.jpg", (int) animBitmapNo));
                try {
                    if (file.exists())
                        file.delete();

                    OutputStream strem = new FileOutputStream(file);
                    // Written at JPEG quality 100. An IOException is only logged, and the path is
                    // still appended below.
                    currentBitmap.compress(Bitmap.CompressFormat.JPEG, 100, strem);
                    strem.close();
                    Log.e("createImages", file.getAbsolutePath());
                } catch (IOException e1) {
                    e1.printStackTrace();
                }

                if (MyApplication.isBreak_servicess) {
                    stopSelf();
                    break;
                }

                // While edit mode is on, the worker thread loops here. A pending min_pos rewinds
                // the outer index i to that position and marks the frame list for truncation.
                boolean isPositionChange = false;
                if (application.isEditModeEnable) {
                    while (application.isEditModeEnable) {
                        if (application.min_pos != Integer.MAX_VALUE) {
                            isPositionChange = true;
                            i = application.min_pos;
                        }

                        if (MyApplication.isBreak) {
                            isImageComplate = true;
                            stopSelf();
                            break;
                        }

                        if (MyApplication.isBreak_servicess) {
                            stopSelf();
                            break;
                        }
                    }
                }

                if (isPositionChange) {
                    //do reordering
                    ArrayList<String> images = new ArrayList<>();
                    images.addAll(application.videoImages);
                    application.videoImages.clear();
                    // Keeps only the entries before the rewound position, capped at the list size.
                    // Example: i = 3 keeps the first min(size, 60) paths; i = 0 or 1 keeps none.
                    // Resetting min_pos to MAX_VALUE afterwards marks the request as handled.
                    int startFrom = Math.min(images.size(), Math.max(0, (i - 1)) * 30);
                    for (int position = 0; position < startFrom; position++) {
                        application.videoImages.add(images.get(position));
                        if (MyApplication.isBreak_servicess) {
                            stopSelf();
                            break;
                        }
                    }

                    application.min_pos = Integer.MAX_VALUE;
                }

                // Checked after any edit-mode wait, so a break raised during edit mode adds no
                // further path.
                if (MyApplication.isBreak) {
                    break;
                }

                // videoImages is the ordered play list; startExport writes it out line by line.
                application.videoImages.add(file.getAbsolutePath());

                // The last frame of each transition is added 8 more times, so the fully revealed
                // incoming image holds on screen before the next transition starts.
                if (animBitmapNo == FinalMaskBitmap.ANIMATED_FRAME - 1) {
                    final int HOLD_FRAME = 8;
                    for (int holdFrame = 0; holdFrame < HOLD_FRAME && !MyApplication.isBreak; holdFrame++) {

                        application.videoImages.add(file.getAbsolutePath());

                        if (MyApplication.isBreak_servicess) {
                            stopSelf();
                            break;
                        }
                    }
                }
                // Called once per written frame, so progress follows the growing videoImages list.
                calculateProgress(i, (int) animBitmapNo);
            }
        }
        // Set even after a cancel break, so a waiting joinAudio is released in every case.
        isImageComplate = true;

        Log.e("ImageCreatorService", " === herreee");

        // isStartVideoCreateService may have been set while frames were being made; if so, the
        // video is built in this same run, otherwise the service stops.
        if (MyApplication.isStartVideoCreateService) {
            createVideo();
        } else {
            stopSelf();
        }

        try {
            mNotifyManager.cancel(1001);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void createVideo() {

        // Example: 3 seconds per image and 8 selected images give 24 seconds.
        toatalSecond = application.getSecond() * application.getSelectedImages().size();


        Log.e("ImageCreatorService", " ==== " + isImageComplate);

        joinAudio();
    }

    /**
     * Lombok's SneakyThrows lets checked exceptions leave this method without a throws clause. The
     * audio command is built here and run on a new thread, and on success that thread calls
     * startExport.
     */
    @SneakyThrows
    public void joinAudio() {
        // busy-waits until the frame images are ready
        while (!isImageComplate) {
        }

        // Earlier outputs are removed first; the command's -y also allows audio.mp3 to be
        // overwritten.
        audioIp = new File(MyApplication.getInstance().TEMP_DIRECTORY, "audio.txt");


        audioFile = new File(MyApplication.getInstance().APP_DIRECTORY, "audio.mp3");
        audioFile.delete();
        audioIp.delete();
        Log.e("in_joinAudio", toatalSecond + "_in_joinAudio");


        // The export progress display is reset to 0% on the UI thread through ProgressActivity's
        // static references.
        ProgressActivity.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ProgressActivity.mWaveLoadingView.setProgressValue(0);
                ProgressActivity.iv_textprocess.setText("Exporting Video (" + 0 + "%)...");
            }
        });

        StringBuilder cmdAudio = new StringBuilder();


        Log.e("ImageCreatorService", " === " + MyApplication.getInstance().getMusicData().getTrack_data());
        String fpath = Uri.fromFile(new File(MyApplication.getInstance().getMusicData().getTrack_data())).getPath();
        MediaMetadataRetriever md = new MediaMetadataRetriever();
        // The track duration, in milliseconds from METADATA_KEY_DURATION, is read only when not
        // already known and is cached on the music data for later runs.
        if (MyApplication.getInstance().getMusicData().track_duration <= 0) {
            md.setDataSource(fpath);
            MyApplication.getInstance().getMusicData().track_duration = Long.parseLong(md.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
        }
        md.release();


        // When the video is longer than the track, the track is looped. Example: a 60000 ms track
        // and a 150 s video give 150000 / 60000 = 2 in integer division, plus 2, so the loop count
        // is 4. In both branches -t cuts the audio to toatalSecond.
        if (toatalSecond * 1000 > MyApplication.getInstance().getMusicData().track_duration) {
            int duration = (int) (MyApplication.getInstance().getMusicData().track_duration);
            int total_duration = (int) (toatalSecond * 1000);
            int loop_count = Math.round(total_duration / duration) + 2;

            cmdAudio.append("-i \"");
            cmdAudio.append(MyApplication.getInstance().getMusicData().track_data);
            cmdAudio.append("\" -loop ");
            cmdAudio.append(loop_count);

            cmdAudio.append(" -preset ");
            cmdAudio.append("ultrafast ");

            cmdAudio.append("-ac ");
            cmdAudio.append("2 ");

            cmdAudio.append("-t ");
            cmdAudio.append(toatalSecond);

            cmdAudio.append(" -y ");
            cmdAudio.append(this.audioFile.getAbsolutePath());

        } else {
            cmdAudio.append("-i \"");
            cmdAudio.append(MyApplication.getInstance().getMusicData().track_data);

            cmdAudio.append("\" -preset ");
            cmdAudio.append("ultrafast ");


            cmdAudio.append("-ac ");
            cmdAudio.append("2 ");

            cmdAudio.append("-t ");
            cmdAudio.append(toatalSecond);
            cmdAudio.append(" -y ");
            cmdAudio.append(this.audioFile.getAbsolutePath());
        }

        // FFmpeg.execute blocks until the command ends, so it runs off the worker thread. In
        // mobile-ffmpeg, return code 0 means success and 255 means cancelled; both non-zero paths
        // clear the create flag, stop the service and close ProgressActivity.
        new Thread(new Runnable() {
            @Override
            public void run() {
                int ret = FFmpeg.execute(cmdAudio.toString());
                if (ret == 0) {
                    startExport();
                } else if (ret == 255) {
                    MyApplication.isStartVideoCreateService = false;
                    stopSelf();
                    ProgressActivity.closeActivity();
                    Log.i("mobile-ffmpeg", "Command execution cancelled by user.");
                } else {
                    MyApplication.isStartVideoCreateService = false;
                    stopSelf();
                    ProgressActivity.closeActivity();
                    Log.i("mobile-ffmpeg", String.format("Command execution failed with rc=%d and the output below.", ret));
                }
            }
        }).start();

    }

    /**
     * Flattens every transition's frames into one numbered sequence in new_temp, writes an ffmpeg
     * concat list for them, then encodes frames, overlays and audio.mp3 into the output MP4.
     */
    private void startExport() {
        Log.e("createVideo", "video create start");
        for (int i = 0; i < application.videoImages.size(); i++) {
            // Each path goes to video.txt through appendVideoLog, in the same order as
            // videoImages.
            appendVideoLog(String.format("file '%s'", application.videoImages.get(i)));
        }

        File tempDirectory = new File(MyApplication.getInstance().APP_DIRECTORY, "new_temp");

        if (!tempDirectory.exists()) {
            tempDirectory.mkdirs();
            tempDirectory.mkdir();
        }

        int main_counter = 1;
        // Transition directories and the frames inside them are sorted by name, so the files are
        // moved in transition order and then in frame order.
        main_file = MyApplication.getInstance().getImageDirectory(application.selectedTheme.toString()).listFiles();

        Arrays.sort(main_file, new Comparator<File>() {
            @Override
            public int compare(File file, File file1) {
                return file.getName().compareTo(file1.getName());
            }
        });

        for (File file : main_file) {
            File[] innerfile = file.listFiles();

            Arrays.sort(innerfile, new Comparator<File>() {
                @Override
                public int compare(File file, File file1) {
                    return file.getName().compareTo(file1.getName());
                }
            });

            for (File inner_file : innerfile) {
                Log.e("ImageCreatorService", "" + inner_file.getAbsolutePath());
                // renameTo moves each frame and numbers it across all directories. Example: two
                // directories of 3 frames each become img1.jpg through img6.jpg.
                inner_file.renameTo(new File(tempDirectory, "img" + main_counter + ".jpg"));
                main_counter = main_counter + 1;
            }
        }

        // total_frame counts whatever is in new_temp after the move, and that count sets the frame
        // rate below.
        int total_frame = Objects.requireNonNull(tempDirectory.listFiles()).length;
        // The frame rate is chosen so all frames fill exactly the total length: 120 frames over 30
        // seconds gives 4 fps. DecimalFormat keeps at most two decimals and drops trailing zeros,
        // so 120/36 gives "3.33". Its decimal mark is the point that ffmpeg reads, whatever the
        // device's language.
        float video_fps = (float) ((double) total_frame / (application.getSecond() * application.getSelectedImages().size()));

        DecimalFormat decimalFormat = new DecimalFormat("##.##", DecimalFormatSymbols.getInstance(Locale.ENGLISH));
        String finalFPS = decimalFormat.format(video_fps);

        File lastVideosDir = new File(MyApplication.getInstance().APP_DIRECTORY, ".lastvideos");
        if (!lastVideosDir.exists()) {
            lastVideosDir.mkdirs();
        }
        File outputDir = new File(Glob.getExternalDirectoryPath(null));
        if (!outputDir.exists()) {
            outputDir.mkdir();
            outputDir.mkdirs();
        }
        // The file name carries a timestamp from getVideoName.
        this.videoFile = new File(outputDir, getVideoName());
        Log.e("createVideo: ", " === >>> " + videoFile);
        // Third ffmpeg input, drawn over the whole frame; it is deleted after a successful export.
        File overlayFile = new File(MyApplication.getInstance().APP_DIRECTORY, "bitmap_temp.png");

        File dirIp = new File(MyApplication.getInstance().APP_DIRECTORY, ".temp");
        if (!dirIp.exists()) {
            dirIp.mkdirs();
        }

        File fileIp = new File(dirIp, "cn1.txt");
        if (fileIp.exists()) {
            fileIp.delete();
        }

        try {
            FileWriter fw = new FileWriter(fileIp);
            File[] files = tempDirectory.listFiles();
            // Sorts by the number between the three-letter prefix and the extension, so img10.jpg
            // comes after img9.jpg, where a plain name sort would put it before img2.jpg. Names
            // that don't parse count as 0 and sort first.
            Arrays.sort(files, new Comparator<File>() {
                private int extractNumber(String name) {
                    int i = 0;
                    try {
                        int s = name.lastIndexOf('.');
                        String number = name.substring(3, s);
                        i = Integer.parseInt(number);
                    } catch (Exception e) {
                        i = 0; // if filename does not match the format
                        // then default to 0
                    }
                    return i;
                }

                @Override
                public int compare(File file, File file1) {
                    int i1 = extractNumber(file.getName());
                    int i2 = extractNumber(file1.getName());
                    return i1 - i2;
                }
            });
            for (File filePointer : files) {
                // One concat-demuxer entry per frame, in numeric order.
                fw.append("file '" + filePointer.getAbsolutePath() + "\n");
            }
            fw.flush();
            fw.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Input 0 is the concat list at finalFPS, input 1 is Glob.zipPath looped at the same rate
        // and input 2 is the looped overlay PNG. The filter reads audio.mp3 through amovie with
        // loop=0, rebuilds its timestamps with asetpts, scales input 1 to the square size,
        // overlays it on the frames, and then overlays input 2 on top. -t stops the endless loops
        // at toatalSecond.
        StringBuilder cmdvideo = new StringBuilder();
        cmdvideo.append("-y ");

        cmdvideo.append("-r ");
        cmdvideo.append(finalFPS);

        cmdvideo.append(" -f ");
        cmdvideo.append("concat ");

        cmdvideo.append("-safe ");
        cmdvideo.append("0 ");

        cmdvideo.append("-i ");
        cmdvideo.append(fileIp.getAbsolutePath());

        cmdvideo.append(" -loop 1 -r ");

        cmdvideo.append(finalFPS);
        cmdvideo.append(" -i ");
        cmdvideo.append(Glob.zipPath);


        cmdvideo.append(" -loop 1 ");
        cmdvideo.append("-i ");
        cmdvideo.append(overlayFile.getAbsolutePath());

        cmdvideo.append(" -filter_complex amovie=" + this.audioFile.getAbsolutePath() + ":loop=0,asetpts=N/SR/TB[a];[1:v]scale=" + MyApplication.sqare_V_width + ":" + MyApplication.sqare_V_hight + "[ovr];[0:v][ovr]overlay=0:0[ovr2];[ovr2][2:v]overlay=0:0[v]");

        cmdvideo.append(" -strict ");
        cmdvideo.append("experimental ");

        cmdvideo.append("-map [v] -map [a] -c:v copy -c:a aac");

        cmdvideo.append(" -t ");
        cmdvideo.append(toatalSecond);

        cmdvideo.append(" -c:v ");
        cmdvideo.append("libx264 ");

        cmdvideo.append("-preset ultrafast ");

        cmdvideo.append("-pix_fmt ");
        cmdvideo.append("yuv420p ");

        cmdvideo.append(this.videoFile);

        new Thread(new Runnable() {
            @Override
            public void run() {

                // Registered before execute so that every statistics report of this run arrives.
                // getTime is output time in milliseconds; example: 12000 ms of a 24-second video
                // gives 12000 * 100 / 24000 = 50%. The display is updated only below 100%.
                Config.enableStatisticsCallback(statistics -> {
                    int finalProcent = (statistics.getTime() * 100) /
                            ((int) (toatalSecond * 1000));

                    if (finalProcent < 100) {
                        ProgressActivity.activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ProgressActivity.mWaveLoadingView.setProgressValue(finalProcent);
                                ProgressActivity.iv_textprocess.setText("Exporting Video (" + finalProcent + "%)...");
                            }
                        });
                    }
                });

                int ret = FFmpeg.execute(cmdvideo.toString());
                // Clears the working files after success. File.delete removes a directory only
                // when it is empty, and renameTo already moved the frames out of the transition
                // directories.
                if (ret == 0) {
                    MyApplication.isStartVideoCreateService = false;
                    File lastVideos = new File(MyApplication.getInstance().APP_DIRECTORY, ".lastvideos");
                    if (lastVideos.exists()) {
                        File[] files = lastVideos.listFiles();
                        for (int i = 0; i < files.length; i++) {
                            files[i].delete();
                        }
                    }

                    if (tempDirectory.exists()) {
                        File[] files = tempDirectory.listFiles();
                        for (int i = 0; i < files.length; i++) {
                            files[i].delete();
                        }
                    }

                    try {
                        for (int i = 0; i < main_file.length; i++) {
                            main_file[i].delete();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    File imageMedia = new File(MyApplication.getInstance().APP_DIRECTORY, ".SelectedImage");
                    if (imageMedia.exists()) {
                        File[] files = imageMedia.listFiles();
                        if (files != null) {
                            for (int i = 0; i < files.length; i++) {
                                files[i].delete();
                            }
                        }
                    }

                    // Resets the shared selection, music and flag state so the next project starts
                    // without this one's images or audio.
                    MyApplication.sourceImages.clear();
                    application.videoImages.clear();
                    MyApplication.getInstance().setMusicData(null);
                    MyApplication.getInstance().isFromSdCardAudio = false;
                    MyApplication.isBreak_servicess = false;
                    MyApplication.isStartVideoCreateService = false;
                    MyApplication.getInstance().isEditModeEnable = false;
                    MyApplication.getInstance().getSelectedImages().clear();
                    MyApplication.isStartVideoCreateService = false;
                    Intent intent = new Intent(getApplicationContext(), VideoViewActivity.class);
                    intent.putExtra("filepath", videoFile.getAbsolutePath());
                    intent.putExtra("backpressed", false);
                    // Starting an activity from a service context needs FLAG_ACTIVITY_NEW_TASK.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    ProgressActivity.closeActivity();
                    if (overlayFile.exists()) {
                        overlayFile.delete();
                    }
                    try {
                        // Asks the media scanner to index the new MP4 so gallery apps can list it.
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(videoFile)));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    application.clearAllSelection();

                    stopSelf();
                    Log.e("onFinish: ", "onFinish");
                } else if (ret == 255) {
                    MyApplication.isStartVideoCreateService = false;
                    stopSelf();
                    ProgressActivity.closeActivity();
                    Log.i("mobile-ffmpeg", "Command execution cancelled by user.");
                } else {
                    MyApplication.isStartVideoCreateService = false;
                    stopSelf();
                    ProgressActivity.closeActivity();
                    Log.i("mobile-ffmpeg", String.format("Command execution failed with rc=%d and the output below.", ret));
                }
            }
        }).start();
    }

    /**
     * Builds a name like AnimationSildeshow_ followed by a yyyy_MMM_dd_HH_mm_ss timestamp and
     * .mp4. The English locale keeps month abbreviations independent of the device language, and
     * two exports within the same second get the same name.
     */
    private String getVideoName() {
        String txt = "";
        SimpleDateFormat dateFormat = new SimpleDateFormat(
                "yyyy_MMM_dd_HH_mm_ss", Locale.ENGLISH);
        txt = dateFormat.format(new Date());
        txt = "AnimationSildeshow_" + txt + ".mp4";
        return txt;
    }

    /**
     * Only called inside the frame loop, which runs only when there are at least two images, so
     * the divisor is never zero there. Example: 5 images with 60 listed paths give 60 * 100 / (4 *
     * 30) = 50. The receiver is called on the main thread through a main-looper Handler.
     */
    private void calculateProgress(int baseImage, int animationImage) {
        int progress = (int) ((application.videoImages.size() * 100.0f) / ((totalImages - 1) * 30));
        updateNotification(progress);

        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                OnProgressReceiver onProgressReceiver = application.getOnProgressReceiver();
                if (onProgressReceiver != null)
                    onProgressReceiver.onImageProgressUpdate(progress);
            }
        });
    }

    private void updateNotification(int progress) {
        // The notification bar shows the frame progress scaled to a quarter of its range. Example:
        // 50% gives (int) 12.5 = 12 of 100.
        mBuilder.setProgress(100, (int) (25.0f * progress / 100), false);
        mNotifyManager.notify(1001, mBuilder.build());
    }

    /**
     * Creates TEMP_DIRECTORY and video.txt when missing, then appends the text and a newline. The
     * writer is opened and closed on each call, so every line is on disk when the call returns.
     */
    public static void appendVideoLog(String text) {
        if (!MyApplication.getInstance().TEMP_DIRECTORY.exists())
            MyApplication.getInstance().TEMP_DIRECTORY.mkdirs();

        File logFile = new File(MyApplication.getInstance().TEMP_DIRECTORY, "video.txt");
        Log.d("FFMPEG", "File append " + text);
        if (!logFile.exists()) {
            try {
                logFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        try {
            // true to set append to file flag
            BufferedWriter buf = new BufferedWriter(new FileWriter(logFile, true));
            buf.append(text);
            buf.newLine();
            buf.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
