package animation.effect.movie.maker.Utill;

import android.content.Context;

import animation.effect.movie.maker.MyApplication;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The app's working folders. Each getter makes its folder if needed and returns its path ending
 * with a separator, because callers append a file or folder name to it.
 */
public class Glob {

    /**
     * The picture that the slideshow export lays over its frames as the second FFmpeg input.
     */
    public static String zipPath;

    /**
     * Unzipped effect themes, one folder per theme.
     */
    public static String getZipPath(Context context) {
        return getFolder(context.getFilesDir(), "Theme");
    }

    /**
     * Unzipped sticker categories, one folder per category. Nothing else may go here, since every
     * entry is listed as a category.
     */
    public static String getStickerPath(Context context) {
        return getFolder(context.getFilesDir(), "Sticker");
    }

    /**
     * Store downloads land here and are removed once they are unzipped.
     */
    public static String getDownloadDirectoryPath(Context context) {
        return getFolder(context.getFilesDir(), "Download");
    }

    public static String getOnlineMusicPath(Context context) {
        return getFolder(context.getFilesDir(), "OnlineMusic");
    }

    /**
     * Notification pictures are written only with the storage permission, so they go to the
     * app's folder on external storage.
     */
    public static String getNotificationPath(Context context) {
        return getFolder(context.getExternalFilesDir(null), "Notification");
    }

    /**
     * The folder of finished videos that My creations lists. The context is not needed.
     */
    public static String getExternalDirectoryPath(Context context) {
        return getFolder(MyApplication.getInstance().OUTPUT_DIRECTORY, null);
    }

    /**
     * A new mp4 path in the output folder, named after the current time down to the millisecond.
     */
    public static String getExternalOutputFileName(Context context) {
        String name = new SimpleDateFormat("yyyy_MMM_dd_HH_mm_ss_SSS", Locale.ENGLISH).format(new Date());
        return getExternalDirectoryPath(context) + "PhotoEffect_" + name + ".mp4";
    }

    private static String getFolder(File parent, String name) {
        File folder = name == null ? parent : new File(parent, name);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        return folder.getAbsolutePath() + File.separator;
    }
}
