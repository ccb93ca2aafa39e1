package animation.effect.movie.maker.Utill;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

import animation.effect.movie.maker.R;

/**
 * Small UI helpers shared by many screens: the tap animation and the blocking loader dialog.
 */
public class Ads {

    /**
     * Shrinks the tapped view a little and lets it spring back, so the user sees the tap.
     */
    public static void animationPopUp(View view) {
        ScaleAnimation animation = new ScaleAnimation(1f, 0.9f, 1f, 0.9f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(100);
        animation.setRepeatCount(1);
        animation.setRepeatMode(Animation.REVERSE);
        view.startAnimation(animation);
    }

    /**
     * Shows the loading dialog and returns it, so the caller can close it with stopLoader1 when
     * the work is done. It can't be cancelled, because the work behind it has to finish first.
     */
    public static Dialog startLoader1(Context context) {
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_loading1);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        return dialog;
    }

    /**
     * Callers may run on a worker thread; Dialog.dismiss hands itself over to the dialog's own
     * thread.
     */
    public static void stopLoader1(Dialog dialog) {
        try {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (Exception e) {
            Log.e("Ads", "stopLoader1: " + e.getMessage());
        }
    }
}
