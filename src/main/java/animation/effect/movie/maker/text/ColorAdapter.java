/*
 * Binds an array of colour ints to grid cells inflated from one layout, painting each cell's
 * v_color view.
 */
package animation.effect.movie.maker.text;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import animation.effect.movie.maker.R;

/**
 * Grid of text colours. Each cell is a swatch of its colour.
 */
public class ColorAdapter extends BaseAdapter {

    private final int[] colorList;
    private final Context context;

    public ColorAdapter(int[] colorList, Context context) {
        this.colorList = colorList;
        this.context = context;
    }

    @Override
    public int getCount() {
        return colorList.length;
    }

    @Override
    public Object getItem(int position) {
        // Returns the colour boxed as an Integer.
        return colorList[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.adepter_color, parent, false);
        }
        // Recycled cells come back with an earlier colour, so it is set on every call.
        convertView.findViewById(R.id.v_color).setBackgroundColor(colorList[position]);
        return convertView;
    }
}
