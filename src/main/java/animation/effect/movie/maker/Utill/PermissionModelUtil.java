package animation.effect.movie.maker.Utill;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * Storage permissions the app needs to read photos, music and its own videos. From Android 13 on
 * these are the three media permissions; before it, read and write of external storage.
 */
public class PermissionModelUtil {

    private static final int PERMISSION_REQUEST_CODE = 1001;

    private final Context context;

    public PermissionModelUtil(Context context) {
        this.context = context;
    }

    private static String[] getPermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return new String[]{Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_AUDIO, Manifest.permission.READ_MEDIA_VIDEO};
        }
        return new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    }

    /**
     * True while any of the needed permissions is still missing.
     */
    public boolean needPermissionCheck() {
        for (String permission : getPermissions()) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return true;
            }
        }
        return false;
    }

    /**
     * Tells the user why the permissions are needed, then asks for them. Asking needs an activity,
     * so nothing happens for any other context.
     */
    public void showPermissionExplanationThenAuthorization() {
        if (!(context instanceof Activity)) {
            return;
        }
        final Activity activity = (Activity) context;
        new AlertDialog.Builder(activity)
                .setTitle("Permission Required")
                .setMessage("This app needs access to your photos, music and videos to make your movies and to show your creations.")
                .setCancelable(false)
                .setPositiveButton("OK", (dialog, which) -> {
                    dialog.dismiss();
                    ActivityCompat.requestPermissions(activity, getPermissions(), PERMISSION_REQUEST_CODE);
                })
                .setNegativeButton("Cancel", (dialog, which) -> dialog.dismiss())
                .show();
    }
}
