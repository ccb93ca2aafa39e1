/*
 * Binds an array of font asset paths to grid cells, setting each cell's tv_font typeface from its
 * path.
 */
package animation.effect.movie.maker.text;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import animation.effect.movie.maker.R;

/**
 * Grid of fonts. Each cell shows a sample text in its font, loaded from the asset path.
 */
public class FontAdapter1 extends BaseAdapter {

    private final String[] fontList;
    private final Context context;

    public FontAdapter1(String[] fontList, Context context) {
        this.fontList = fontList;
        this.context = context;
    }

    @Override
    public int getCount() {
        return fontList.length;
    }

    @Override
    public Object getItem(int position) {
        // Returns the asset path, not a Typeface.
        return fontList[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.adepter_font, parent, false);
        }
        TextView tv_font = convertView.findViewById(R.id.tv_font);
        // A Typeface is loaded from the assets on every bind, recycled cells included; a path with
        // no matching asset makes createFromAsset throw a RuntimeException.
        tv_font.setTypeface(Typeface.createFromAsset(context.getAssets(), fontList[position]));
        return convertView;
    }
}
