// Stands in for android-gif-drawable's GifImageView (pl.droidsonroids.gif), whose GIF decoder is
// native code for Android devices. It shows the image it is given as a still.
package pl.droidsonroids.gif;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class GifImageView extends ImageView {

    public GifImageView(Context context) {
        super(context);
    }

    public GifImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
