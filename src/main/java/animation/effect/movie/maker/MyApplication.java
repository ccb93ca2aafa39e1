/*
 * Holds process-wide state for the app. Static fields are shared with other classes: the
 * preferences, arrayList, and the service and splash flags. Instance data covers gallery albums,
 * the images picked for a video, music, theme and working directories. onCreate sets the singleton
 * first, scans the gallery when no permission check is needed, opens the preferences, starts
 * AppOpenManager and OneSignal, and then lays out the directories. The preferences must exist
 * before AppOpenManager runs, because its fetch reads ad ids from them. Temporary files live under
 * the cache directory and are removed by the recursive deleteFile, either directly or with one
 * thread per entry.
 */
package animation.effect.movie.maker;

import android.app.Application;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Environment;
import android.provider.MediaStore;

import animation.effect.movie.maker.Model.ImageData;
import animation.effect.movie.maker.Model.MusicData;
import animation.effect.movie.maker.Utill.OnProgressReceiver;
import animation.effect.movie.maker.Utill.OneSignalNotificationHandler;
import animation.effect.movie.maker.Utill.PermissionModelUtil;
import animation.effect.movie.maker.themes.THEMES;

import com.onesignal.OneSignal;
import com.pesonal.adsdk.MoreApp_Data;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MyApplication extends Application {

    public static int sqare_V_hight = 1000;
    public static int sqare_V_width = 1000;
    public static ArrayList<String> sourceImages = new ArrayList<>();
    public static String fileDir;
    public static boolean isBreak;
    public static boolean isBreak_servicess;
    public static String opFolderName = "PhotoVideoAnimationMaker";
    public static List< MoreApp_Data> arrayList = new ArrayList<>();
    public static boolean isStartVideoCreateService = false;
    public static boolean isSplash = false;
    public static SharedPreferences sharedPreferences;
    /**
     * Running total of the sizes counted by deleteFile; nothing here resets it, so it grows across
     * deletions.
     */
    public static long mDeleteFileCount = 0;
    private static MyApplication instance;
    private static AppOpenManager appOpenManager;
    public HashMap<String, ArrayList<ImageData>> allAlbum;
    public File APP_DIRECTORY;
    public File TEMP_DIRECTORY;
    public File TEMP_DIRECTORY_AUDIO;
    public File TEMP_VID_DIRECTORY;
    public File OUTPUT_DIRECTORY;
    public File SYSTEM_LOG_DIRECTORY;
    /**
     * The same ImageData may appear more than once; its imageCount records how many times.
     */
    private final ArrayList<ImageData> selectedImages = new ArrayList<>();
    public boolean isEditModeEnable = false;

    public boolean isFromSdCardAudio = false;
    public int min_pos = Integer.MAX_VALUE;
    public THEMES selectedTheme = THEMES.Shine;
    public ArrayList<String> videoImages = new ArrayList<>();
    private ArrayList<String> allFolder;

    private OnProgressReceiver onProgressReceiver;
    private float second = 2.5f;
    private String selectedFolderId = "";
    private MusicData musicData;

    public MyApplication() {

    }

    public static MyApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before init and initCommon, because initCommon passes getInstance() to the
        // notification handler.
        instance = this;
        fileDir = getFilesDir().getAbsolutePath();
        init();
        initCommon();
        initDirectory();
    }

    private void initDirectory() {

        // Final output goes under the public DCIM folder, while working files stay in the app's
        // cache directory.
        OUTPUT_DIRECTORY = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), opFolderName);
        APP_DIRECTORY = new File(getBaseContext().getCacheDir(), opFolderName);
        TEMP_DIRECTORY = new File(APP_DIRECTORY, "temp");
        TEMP_VID_DIRECTORY = new File(TEMP_DIRECTORY, "temp_vid");
        TEMP_DIRECTORY_AUDIO = new File(APP_DIRECTORY, "temp_audio");
        // TEMP_DIRECTORY_AUDIO and SYSTEM_LOG_DIRECTORY are only defined as paths here; the checks
        // below create the other four folders.
        SYSTEM_LOG_DIRECTORY = new File(APP_DIRECTORY, "system_log_5544op");

        if (!OUTPUT_DIRECTORY.exists())
            OUTPUT_DIRECTORY.mkdirs();

        if (!APP_DIRECTORY.exists()) {
            APP_DIRECTORY.mkdirs();
        }

        if (!TEMP_DIRECTORY.exists()) {
            TEMP_DIRECTORY.mkdirs();
        }

        if (!TEMP_VID_DIRECTORY.exists()) {
            TEMP_VID_DIRECTORY.mkdirs();
        }
    }

    private void initCommon() {
        // The preferences file is named after the package.
        sharedPreferences = getSharedPreferences(getPackageName(), MODE_PRIVATE);

        // Created after sharedPreferences is assigned; its constructor registers for lifecycle
        // events straight away.
        appOpenManager = new AppOpenManager(MyApplication.this);
        // Gives verbose logcat output from OneSignal and no on-screen log dialogs.
        OneSignal.setLogLevel(OneSignal.LOG_LEVEL.VERBOSE, OneSignal.LOG_LEVEL.NONE);
        OneSignal.initWithContext(this);


        // The app id, and with it the notification-open handler, is set only when a non-empty id
        // is stored under app_one_signal_id.
        if (!sharedPreferences.getString("app_one_signal_id", "").equals("")) {
            OneSignal.setAppId(sharedPreferences.getString("app_one_signal_id", ""));
            OneSignal.setAppId(sharedPreferences.getString("app_one_signal_id", ""));
            OneSignal.setNotificationOpenedHandler(new OneSignalNotificationHandler(MyApplication.getInstance().getApplicationContext()));
        }

    }

    private void init() {
        PermissionModelUtil permissionModelUtil = new PermissionModelUtil(MyApplication.this);

        // When a permission check is needed, allAlbum stays null until getFolderList is called.
        if (!permissionModelUtil.needPermissionCheck()) {
            getFolderList();
        }

    }

    public void initArray() {
        videoImages = new ArrayList<>();
    }


    public float getSecond() {
        return second;
    }

    public void setSecond(float second) {
        this.second = second;
    }

    public MusicData getMusicData() {
        return musicData;
    }

    public void setMusicData(MusicData musicData) {
        this.isFromSdCardAudio = false;
        this.musicData = musicData;
    }

    public void setSelectedFolderId(String selectedFolderId) {
        this.selectedFolderId = selectedFolderId;
    }

    public HashMap<String, ArrayList<ImageData>> getAllAlbum() {
        return allAlbum;
    }


    public ArrayList<ImageData> getSelectedImages() {
        return selectedImages;
    }


    public void addSelectedImage(ImageData imageData) {
        selectedImages.add(imageData);
        // The count is raised after each add, so a picture chosen twice has imageCount 2.
        imageData.imageCount++;
    }

    public void removeSelectedImage(int pos) {
        // Positions at or past the end are ignored; pos must not be negative, because
        // ArrayList.remove throws for a negative index.
        if (pos < selectedImages.size()) {
            ImageData removed = selectedImages.remove(pos);
            removed.imageCount--;
        }
    }

    public void getFolderList() {

        allFolder = new ArrayList<>();
        allAlbum = new HashMap<>();

        String[] projection = new String[]{MediaStore.Images.Media.DATA, MediaStore.Images.Media._ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.BUCKET_ID, MediaStore.Images.Media.DATE_TAKEN};
        // Rows come sorted by bucket display name in descending order, so the first row belongs to
        // the folder whose name sorts last.
        final Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null, MediaStore.Images.Media.BUCKET_DISPLAY_NAME + " DESC");

        if (cursor.moveToFirst()) {

            int bucketColumn = cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
            int bucketIdColumn = cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_ID);
            ImageData imageData;
            // The first row's folder becomes the selected folder, even if that row is a gif.
            setSelectedFolderId(cursor.getString(bucketIdColumn));
            do {

                imageData = new ImageData();
                imageData.imagePath = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                // Gif images are left out of every album. Example: rows A/1.jpg, A/2.gif and
                // B/3.png give allAlbum {A: [1.jpg], B: [3.png]} and allFolder [A, B], keyed by
                // bucket id.
                if (!imageData.imagePath.endsWith(".gif")) {

                    String bucketName = cursor.getString(bucketColumn);
                    String bucketId = cursor.getString(bucketIdColumn);

                    // allFolder keeps each bucket id once, in the order it is first seen.
                    if (!allFolder.contains(bucketId)) {
                        allFolder.add(bucketId);
                    }
                    ArrayList<ImageData> allImagesByAlbum = allAlbum.get(bucketId);
                    if (allImagesByAlbum == null) {
                        allImagesByAlbum = new ArrayList<>();
                    }
                    imageData.folderName = bucketName;
                    allImagesByAlbum.add(imageData);
                    // put runs on every row, but after the first row of a bucket it stores the
                    // same list object again.
                    allAlbum.put(bucketId, allImagesByAlbum);
                }
            }
            while (cursor.moveToNext());
        }
        cursor.close();
    }


    public void clearAllSelection() {
        videoImages.clear();
        allAlbum = null;
        getSelectedImages().clear();
        System.gc();
        // After the selection is cleared, the album map is rebuilt from the gallery.
        getFolderList();
    }

    public String getCurrentTheme() {
        // Themes use their own preferences file, separate from the one named after the package;
        // Shine is the default.
        SharedPreferences prefs = getSharedPreferences("theme", MODE_PRIVATE);
        return prefs.getString("current_theme", THEMES.Shine.toString());
    }

    public void setCurrentTheme(String currentTheme) {
        SharedPreferences.Editor prefs = getSharedPreferences("theme", MODE_PRIVATE).edit();
        prefs.putString("current_theme", currentTheme);
        // commit writes synchronously, so a getCurrentTheme call right after it returns the new
        // value.
        prefs.commit();
    }


    public OnProgressReceiver getOnProgressReceiver() {
        return onProgressReceiver;
    }

    public void setOnProgressReceiver(OnProgressReceiver onProgressReceiver) {
        this.onProgressReceiver = onProgressReceiver;
    }

    public File getImageDirectory(String themeName) {
        File temp = new File(TEMP_DIRECTORY, themeName);
        if (!temp.exists())
            temp.mkdirs();
        return temp;
    }

    public File getImageDirectory(String themeName, int index) {
        // The index is zero-padded to three digits: 7 gives IMG_007 and 42 gives IMG_042, while
        // 1000 and above keep all their digits. The resulting path is
        // TEMP_DIRECTORY/themeName/IMG_007.
        String indexName = String.format("IMG_%03d", index);
        File temp = new File(getImageDirectory(themeName), indexName);
        if (!temp.exists())
            temp.mkdirs();
        return temp;
    }

    public boolean deleteThemeDir(String themeName) {
        // getImageDirectory creates the folder if it is missing, so the result reports whether
        // that folder was removed.
        return deleteFile(getImageDirectory(themeName));
    }

    public void deleteTempDir() {
        // Each top-level entry is deleted on its own thread, so this method returns before the
        // deletion finishes and reports no result.
        for (File file : MyApplication.getInstance().TEMP_DIRECTORY.listFiles()) {
            DeleteFileThread thread = new DeleteFileThread(file);
            thread.start();
        }
    }

    public boolean deleteFile(File root) {

        // A null root counts as deleted, while a root that does not exist returns false.
        if (root == null) {
            return true;
        }
        boolean isTrueDelete = false;

        if (root.exists()) {
            if (root.isDirectory()) {
                File[] files = root.listFiles();
                // Children are deleted first because File.delete fails on a non-empty directory;
                // the return value reflects only whether root itself was removed.
                if (files != null && files.length > 0) {

                    for (File file : files) {
                        mDeleteFileCount += file.length();
                        deleteFile(file);
                    }
                }

                mDeleteFileCount += root.length();

                if (root.delete())
                    isTrueDelete = true;
                else {
                    isTrueDelete = false;
                }

            } else {
                mDeleteFileCount += root.length();
                if (root.delete()) {
                    isTrueDelete = true;
                } else {
                    isTrueDelete = false;
                }
            }
        } else {
            isTrueDelete = false;
        }

        return isTrueDelete;
    }

    /**
     * An inner class, so run calls the enclosing application's deleteFile and adds to the same
     * mDeleteFileCount.
     */
    class DeleteFileThread extends Thread {
        private final File child;

        DeleteFileThread(File file) {
            this.child = file;
        }

        @Override
        public void run() {
            deleteFile(child);
        }

    }
}
