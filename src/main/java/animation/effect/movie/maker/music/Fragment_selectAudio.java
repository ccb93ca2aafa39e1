/*
 * Lists music tracks from the media store whose paths end in .mp3 or .MP3 and lets the user select
 * or play one. onCreateView starts a CursorLoader through the LoaderManager; onLoadFinished copies
 * each matching row's path and duration column into ModelMusicList items and attaches a
 * GridAdapter. Tapping a row reports it with type 0 and makes it the selected row; tapping the
 * play control of the selected row reports type 1. The selected row's icons depend on the static
 * audio_activity_tab.mp field, which this code reads but never sets.
 */
package animation.effect.movie.maker.music;

import android.content.Context;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import animation.effect.movie.maker.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Formatter;
import java.util.Locale;

public class Fragment_selectAudio extends Fragment implements LoaderManager.LoaderCallbacks<Cursor> {

    Context context;
    RecyclerView gridView;
    ArrayList<ModelMusicList> musicList = new ArrayList<>();
    onClickAudio clickListener;

    /**
     * type is 0 when a row is selected and 1 when the play control of the already selected row is
     * tapped.
     */
    public interface onClickAudio {
        void onclick(String audioPath, int position, int type);
    }

    public Fragment_selectAudio() {
    }

    public Fragment_selectAudio(onClickAudio clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Formats milliseconds as mm:ss, or h:mm:ss from one hour up; zero, negative values and a full
     * day or more give 00:00. For 3725000 ms: 3725 s, seconds 5, minutes 2, hours 1, giving
     * 1:02:05; 65000 ms gives 01:05.
     */
    public static String stringForTime(int timeMs) {
        if (timeMs <= 0 || timeMs >= 24 * 60 * 60 * 1000) {
            return "00:00";
        }
        int totalSeconds = timeMs / 1000;
        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;
        StringBuilder stringBuilder = new StringBuilder();
        Formatter formatter = new Formatter(stringBuilder, Locale.getDefault());
        if (hours > 0)
            return formatter.format("%d:%02d:%02d", hours, minutes, seconds).toString();
        else
            return formatter.format("%02d:%02d", minutes, seconds).toString();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_selectaudio, container, false);
        context = getActivity();
        // A fragment that the system recreated was built without the callback; its activity is it.
        if (clickListener == null) {
            clickListener = (onClickAudio) context;
        }
        gridView = view.findViewById(R.id.gridview);

        // Loader id 15 names this query in the fragment's LoaderManager; if a loader with that id
        // already exists, initLoader reuses it and delivers its result again instead of querying
        // anew.
        getLoaderManager().initLoader(15, null, Fragment_selectAudio.this);
        return view;
    }

    @NonNull
    @Override
    public Loader<Cursor> onCreateLoader(int id, @Nullable Bundle args) {
        // Asks for every column of audio rows flagged as music, ordered by the date they were
        // added, oldest first.
        return new CursorLoader(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, MediaStore.Audio.Media.IS_MUSIC + " != 0", null, MediaStore.Audio.Media.DATE_ADDED);
    }

    @Override
    public void onLoadFinished(@NonNull Loader<Cursor> loader, Cursor cursor) {
        // A new list on each delivery, so a reload does not add onto the earlier result.
        musicList = new ArrayList<>();
        try {
            // On an empty cursor the first read throws, the inner catch logs it, moveToNext
            // returns false, and an adapter with no rows is still attached.
            cursor.moveToFirst();
            do {
                try {
                    // Only paths ending in all-lowercase or all-uppercase .mp3 pass, so a path
                    // ending .Mp3 is skipped.
                    if ((cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATA)).endsWith(".mp3")) ||
                            (cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATA)).endsWith(".MP3"))) {
                        ModelMusicList item = new ModelMusicList();
                        item.filepath = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA));
                        // filesize receives the DURATION column text, not a size; the rows read
                        // duration from the file itself instead.
                        item.filesize = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DURATION));
                        // Any path containing temp.mp3 is left out of the list.
                        if (item.filepath.contains("temp.mp3")) {

                        } else {
                            musicList.add(item);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } while (cursor.moveToNext());
            gridView.setLayoutManager(new LinearLayoutManager(context));
            gridView.setAdapter(new GridAdapter(musicList));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onLoaderReset(@NonNull Loader<Cursor> loader) {

    }

    public class GridAdapter extends RecyclerView.Adapter<GridAdapter.MyViewHolder> {

        private ArrayList<ModelMusicList> arrayList;
        /**
         * Index of the selected row, starting at the first row; set by a row tap and compared
         * during binding and in the play control handler.
         */
        int pos_old = 0;
        public class MyViewHolder extends RecyclerView.ViewHolder {
            LinearLayout rl_main;
            ImageView iv_play, iv_music, iv_music_pause;
            TextView tv_musicname, tv_musicduaration;
            public RelativeLayout playpauese;

            public MyViewHolder(View view) {
                super(view);
                rl_main = view.findViewById(R.id.rl_main);
                iv_play = view.findViewById(R.id.iv_play);
                iv_music = view.findViewById(R.id.iv_music);
                playpauese = view.findViewById(R.id.playpauese);
                iv_music_pause = view.findViewById(R.id.iv_music_pause);

                tv_musicname = view.findViewById(R.id.tv_musicname);
                tv_musicduaration = view.findViewById(R.id.tv_musicduaration);

            }
        }

        public GridAdapter(ArrayList<ModelMusicList> arrayList) {
            this.arrayList = arrayList;
        }

        @Override
        public GridAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.adepter_audio, parent, false);
            return new GridAdapter.MyViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(final GridAdapter.MyViewHolder holder, final int position) {
            final File file = new File(arrayList.get(position).filepath);
            holder.tv_musicname.setText(file.getName());
            try {
                // Duration is read from the file's own metadata each time the row binds; a file
                // that cannot be opened or lacks a numeric duration throws into the catch.
                MediaMetadataRetriever mmr = new MediaMetadataRetriever();
                mmr.setDataSource(arrayList.get(position).filepath);
                String durationStr = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                mmr.release();
                int millSecond = Integer.parseInt(durationStr);
                String duration = Fragment_selectAudio.stringForTime(millSecond);
                holder.tv_musicduaration.setText("( " + duration + " )");
            } catch (Exception e) {
                e.printStackTrace();
                // A reused row must not keep the duration of the track it showed before.
                holder.tv_musicduaration.setText("( " + Fragment_selectAudio.stringForTime(0) + " )");
            }

            try {
                // Only the selected row shows iv_play, and only while audio_activity_tab.mp is
                // non-null; otherwise, and on every other row, only iv_music shows. iv_music_pause
                // is hidden after every bind.
                if (pos_old == position) {
                    if( audio_activity_tab.mp!=null) {
                        holder.iv_play.setVisibility(View.VISIBLE);
                        holder.iv_music_pause.setVisibility(View.GONE);
                        holder.iv_music.setVisibility(View.GONE);
                    }else{
                        holder.iv_play.setVisibility(View.GONE);
                        holder.iv_music_pause.setVisibility(View.GONE);
                        holder.iv_music.setVisibility(View.VISIBLE);
                    }
                } else {
                    holder.iv_music_pause.setVisibility(View.GONE);
                    holder.iv_play.setVisibility(View.GONE);
                    holder.iv_music.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("onBindView", "" + e);
            }

            holder.playpauese.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only the selected row reacts: its icons switch to iv_music_pause while
                    // audio_activity_tab.mp reports playing and to iv_play otherwise, judged
                    // before the callback runs, then the path goes out with type 1.
                    if (pos_old == position) {
                        if ( audio_activity_tab.mp != null) {
                            if( audio_activity_tab.mp.isPlaying()){
                                holder.iv_music.setVisibility(View.GONE);
                                holder.iv_music_pause.setVisibility(View.VISIBLE);
                                holder.iv_play.setVisibility(View.GONE);
                            }else {
                                holder.iv_music.setVisibility(View.GONE);
                                holder.iv_music_pause.setVisibility(View.GONE);
                                holder.iv_play.setVisibility(View.VISIBLE);
                            }
                        }
                        final File file = new File(arrayList.get(position).filepath);
                        clickListener.onclick(file.getAbsolutePath(), position, 1);
                    }
                }
            });
            holder.rl_main.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Marks this row selected, shows iv_play on it at once and reports its path
                    // with type 0; notifyDataSetChanged then rebinds every row so the previously
                    // selected one returns to iv_music.
                    pos_old = position;
                    holder.iv_music.setVisibility(View.GONE);
                    holder.iv_music_pause.setVisibility(View.GONE);
                    holder.iv_play.setVisibility(View.VISIBLE);
                    final File file = new File(arrayList.get(position).filepath);
                    clickListener.onclick(file.getAbsolutePath(), position, 0);
                    notifyDataSetChanged();

                }
            });
        }


        @Override
        public int getItemCount() {
            return arrayList.size();
        }

    }

    /**
     * Holds a track's path and its DURATION column text as read from the media store.
     */
    public class ModelMusicList {
        String filepath, filesize;
    }
}
