package animation.effect.movie.maker.text;

import android.content.Context;

/**
 * Grid of text background colours. Each cell is a swatch of its colour, as in ColorAdapter.
 */
public class BgColorAdapter extends ColorAdapter {

    public BgColorAdapter(int[] colorList, Context context) {
        super(colorList, context);
    }
}
