/*
 * Builds a loading dialog with a titleless, transparent, full-width window whose content comes
 * from a layout resource. If the fragment's arguments hold a non-empty "adsText", that string
 * replaces the text of the view with id text. A missing argument bundle or a missing view is
 * caught and logged, and the layout's own text then stays.
 */
package animation.effect.movie.maker.Dialog;

import android.app.Dialog;
import android.app.DialogFragment;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import animation.effect.movie.maker.R;

import java.util.Objects;

public class LoadingDialog extends DialogFragment {
    Dialog dialog;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        dialog = super.onCreateDialog(savedInstanceState);
        // requestFeature has to come before setContentView, because Android rejects feature
        // requests once content has been added.
        Objects.requireNonNull(dialog.getWindow()).requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_loading1);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        try {
            // getArguments returns null when no bundle was set; the resulting NullPointerException
            // falls to the outer catch.
            if (getArguments().getString("adsText") != null) {
                if (!getArguments().getString("adsText").equalsIgnoreCase("")) {
                    try {
                        ((TextView) dialog.findViewById(R.id.text)).setText(getArguments().getString("adsText"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return dialog;
    }

}
