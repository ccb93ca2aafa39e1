/*
 * Shows every theme as a selectable row in the preview screen and handles switching the chosen
 * theme. The app-wide selected theme and the list of generated frames live in the shared
 * application object, which this adapter both reads and changes. Tapping a different theme stops
 * the image-building service, deletes the old theme's directory on a worker thread and clears the
 * frames. It then stores the new theme, shows the loader, asks the preview activity to reset one
 * second later and redraws the rows.
 */
package animation.effect.movie.maker.Adapter;

import android.content.Intent;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import animation.effect.movie.maker.Activity.PreviewActivity;
import animation.effect.movie.maker.MyApplication;
import animation.effect.movie.maker.R;
import animation.effect.movie.maker.service.ImageCreatorService;
import animation.effect.movie.maker.themes.THEMES;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.Arrays;

public class MoviewThemeAdapter extends RecyclerView.Adapter<MoviewThemeAdapter.Holder> {

    private final MyApplication application;
    private final LayoutInflater inflater;
    private PreviewActivity previewActivity;
    private ArrayList<THEMES> list;

    public MoviewThemeAdapter(PreviewActivity previewActivity) {
        application = MyApplication.getInstance();
        this.previewActivity = previewActivity;
        // The list holds all theme constants in declaration order, and getList hands out this same
        // instance, so a caller who edits it changes the rows shown.
        list = new ArrayList<>(Arrays.asList(THEMES.values()));
        inflater = LayoutInflater.from(previewActivity);
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(inflater.inflate(R.layout.movie_theme_items, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, final int pos) {

        THEMES theme = list.get(pos);

        Glide.with(application).load(theme.getThemeDrawable()).into(holder.ivThumb);
        holder.tvThemeName.setText(theme.getName());
        // Selection is compared by identity against the shared selected theme, and each bind sets
        // the checkbox either way, so a recycled row never keeps an old tick.
        holder.cbSelect.setChecked(theme == application.selectedTheme);

        holder.clickableView.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {

                // Tapping the theme that is already selected does nothing, so no reset is started.
                if (list.get(pos) != application.selectedTheme) {

                    previewActivity.clickStatus = 2;
                    MyApplication.isBreak_servicess = true;

                    Log.e("reset: ", "111111111111200000000000000022222222222");
                    previewActivity.stopService(new Intent(previewActivity.getApplicationContext(), ImageCreatorService.class));
                    // The old theme's name is read here, before the selected theme is reassigned
                    // two lines below; doing it later would delete the new theme's directory
                    // instead.
                    deleteThemeDir(application.selectedTheme.toString());
                    application.videoImages.clear();
                    application.selectedTheme = list.get(pos);

                    application.setCurrentTheme(application.selectedTheme.toString());
                    PreviewActivity.flLoader.setVisibility(View.VISIBLE);
                    // The reset runs one second later on a Handler bound to the thread that
                    // handled the click, while the loader made visible just above stays shown.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            previewActivity.reset();
                        }
                    }, 1000);
                    // Every row is rebound, so the old theme's checkbox clears and the new one's
                    // checkbox is ticked.
                    notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * The directory is deleted on a new thread that nobody waits for, so the deletion can still be
     * running when the delayed reset starts.
     */
    private void deleteThemeDir(final String dir) {
        new Thread() {
            @Override
            public void run() {
                MyApplication.getInstance().deleteThemeDir(dir);
            }
        }.start();
    }


    public ArrayList<THEMES> getList() {
        return list;
    }

    @Override
    public int getItemCount() {
        return list.size();
    }


    /**
     * Looks up the row's views once, so each bind reuses them instead of searching the layout
     * again.
     */
    public class Holder extends RecyclerView.ViewHolder {
        CheckBox cbSelect;
        private View mainView;
        private ImageView ivThumb;
        private View clickableView;
        private TextView tvThemeName;

        public Holder(View itemView) {
            super(itemView);
            cbSelect = itemView.findViewById(R.id.cbSelect);
            ivThumb = itemView.findViewById(R.id.ivThumb);
            tvThemeName = itemView.findViewById(R.id.tvThemeName);
            clickableView = itemView.findViewById(R.id.clickableView);
            this.mainView = itemView;
        }
    }
}
