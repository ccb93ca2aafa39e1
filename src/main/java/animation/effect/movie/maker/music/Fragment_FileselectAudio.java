/*
 * Shows a browsable listing of shared storage that starts at /storage/emulated/0/ and offers only
 * folders and .mp3 or .wav files. readFile lists a path through listEntries and getFileItem, sorts
 * the entries by name ignoring case, then attaches fresh adapters for the rows and for a
 * breadcrumb trail built from the path. Tapping a folder row or a breadcrumb sets pathItem and
 * calls readFile again; tapping a file row hands its path to the onClickAudio2 callback. pathItem
 * is the shared current location that method_breckpressed_audio reads to climb one level or finish
 * the activity.
 */
package animation.effect.movie.maker.music;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import animation.effect.movie.maker.Model.FileItem;
import animation.effect.movie.maker.R;

import com.bumptech.glide.Glide;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

public class Fragment_FileselectAudio extends Fragment {

    RecyclerView mlist;
    Context context;
    /**
     * Entries of the shown folder. readFile clears and refills this one list object and passes it
     * to each new Directory_adapter.
     */
    ArrayList<FileItem> listItem;
    /**
     * Folder currently listed; the back handler derives the parent from it.
     */
    String pathItem;
    TextView tv_no_data;
    /**
     * Receives the path and row position when an audio file row is tapped.
     */
    onClickAudio2 clickListener;
    RecyclerView ll_listview_top;
    /**
     * Breadcrumb entries for the horizontal path bar; readFile clears and rebuilds them on every
     * listing.
     */
    ArrayList<Model_top_data> crumbList;
    ArrayList<String> strings;


    public Fragment_FileselectAudio() {
    }

    /**
     * The selection callback arrives through this constructor argument and is kept in a field; a
     * fragment that the system recreates takes it from its activity instead. The lint check for
     * fragments with a constructor that takes arguments is suppressed for it.
     */
    @SuppressLint("ValidFragment")
    public Fragment_FileselectAudio(onClickAudio2 clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Callback for a chosen audio file; position is the row index in the name-sorted listing.
     */
    public interface onClickAudio2 {
        public void onclick2(String audioPath, int position);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_fileselectaudio, container, false);
        this.context = getActivity();
        // With the no-argument constructor the hosting activity must implement onClickAudio2, or
        // this cast throws ClassCastException.
        if (clickListener == null) {
            clickListener = (onClickAudio2) context;
        }
        listItem = new ArrayList<>();
        strings = new ArrayList<>();
        crumbList = new ArrayList<>();

        mlist = view.findViewById(R.id.mlist);
        ll_listview_top = view.findViewById(R.id.ll_listview_top);
        tv_no_data = view.findViewById(R.id.tv_no_data);
        tv_no_data.setVisibility(View.GONE);
        // The back handler compares pathItem against this same root string to decide when to
        // finish.
        pathItem = "/storage/emulated/0/";
        readFile(pathItem);

        return view;
    }

    /**
     * Back handling. At the storage root the activity finishes with result false. The root may be
     * "/storage/emulated/0/", the "//storage/emulated/0/" form that the root breadcrumb
     * produces, or "/storage/emulated/0" after moving up from a first-level folder. Anywhere else
     * the view moves up one level.
     */
    public void method_breckpressed_audio() {
        if (pathItem != null) {
            // The parent is everything before the last slash: "/storage/emulated/0/Music" gives
            // "/storage/emulated/0". A path with no slash gives -1, substring throws, and the
            // catch finishes the activity.
            int lastindex = pathItem.lastIndexOf("/");
            try {
                String path = pathItem.substring(0, lastindex);
                if (pathItem.equalsIgnoreCase("/storage/emulated/0/") || (pathItem.equalsIgnoreCase("//storage/emulated/0/")) || pathItem.equalsIgnoreCase("/storage/emulated/0")) {
                    if (getActivity() != null) {
                        Intent i = new Intent();
                        i.putExtra("result", false);
                        getActivity().setResult(android.app.Activity.RESULT_OK, i);
                        getActivity().finish();
                    }
                } else {
                    listItem.clear();
                    readFile(path);
                    // Storing the parent lets the next back press climb one level further.
                    pathItem = path;
                }
            } catch (Exception e) {
                e.printStackTrace();
                {
                    if (getActivity() != null) {
                        Intent i = new Intent();
                        i.putExtra("result", false);
                        getActivity().setResult(android.app.Activity.RESULT_OK, i);
                        getActivity().finish();
                    }
                }
            }
        } else {
            if (getActivity() != null) {
                Intent i = new Intent();
                i.putExtra("result", false);
                getActivity().setResult(android.app.Activity.RESULT_OK, i);
                getActivity().finish();
            }
        }
    }

    /**
     * Returns a one-element list for an accepted audio file, or the non-hidden children of a
     * folder that getFileItem accepts, in listFiles order. listFiles returns null for a missing or
     * unreadable folder; the loop then throws NullPointerException, which is caught, and an empty
     * list comes back.
     */
    public ArrayList<FileItem> listEntries(String path) {

        ArrayList<FileItem> items = new ArrayList<FileItem>();

        try {

            File file = new File(path);
            if (file.isFile()) {
                if (getFileItem(file) != null) {
                    items.add(getFileItem(file));
                }
            }else {
                File listfile[] = file.listFiles();
                for (int i = 0; i < listfile.length; i++) {
                    if (!listfile[i].isHidden()) {
                        if (getFileItem(listfile[i]) != null) {
                            items.add(getFileItem(listfile[i]));
                        }
                    }
                }
            }
            return items;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return items;
    }

    /**
     * Builds a FileItem for any folder, or for a file only when its extension passes
     * isAudioExtension; any other file yields null. Size is the file's length, or for a folder the
     * sum of its direct child files' lengths, subfolders counting zero.
     */
    public FileItem getFileItem(File file) {

        FileItem fi = null;
        String extension;

        // The modification time is formatted as day, full month name and year in the default
        // locale and parsed back, so date holds midnight of that day; it stays null if parsing
        // fails.
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMMM yyyy");
        String name = file.getName();
        String absolute_path = file.getPath();
        String dateText = dateFormat.format(file.lastModified());
        Date date = null;
        try {
            date = dateFormat.parse(dateText);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        boolean is_file = file.isFile();
        boolean is_directory = file.isDirectory();
        boolean is_hidden = file.isHidden();
        long file_size = 0;
        try {
            if (file.isDirectory()) {

                // For an unreadable folder listFiles returns null, the loop throws, and the catch
                // keeps the size summed so far.
                for (File f : file.listFiles()) {

                    if (f.isFile()) {
                        file_size += f.length();
                    } else {
                        file_size += 0;
                    }
                }
            } else if (file.isFile()) {
                file_size += file.length();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (is_file) {

            try {
                // The extension is cut at the last dot of the whole path, so "/a.b/song" gives
                // ".b/song" and is rejected. With no dot lastIndexOf is -1, substring throws, and
                // the full path is used, which also fails the check.
                extension = absolute_path.substring(absolute_path.lastIndexOf("."));
            } catch (Exception e) {
                extension = absolute_path;
            }
            if (isAudioExtension(extension)) {
                fi = new FileItem(name, absolute_path, dateText, is_file, is_directory, false,file_size,date,is_hidden);
            }
        }else{
            fi = new FileItem(name, absolute_path, dateText, is_file, is_directory, false,file_size,date,is_hidden);
        }
        return fi;
    }

    /**
     * Matches only the exact lowercase strings .mp3 and .wav, so "SONG.MP3" is rejected.
     */
    private boolean isAudioExtension(String ext) {
        switch (ext) {
            case ".mp3":
            case ".wav":

                return true;
        }
        return false;
    }

    /**
     * Lists path, sorts by name ignoring case, shows the empty-state text when nothing qualifies,
     * and attaches new adapters for rows and breadcrumbs. An exception while updating the views is
     * swallowed, leaving listItem filled but the views as they were.
     */
    private void readFile(String path) {

        listItem.clear();
        listItem.addAll(listEntries(path));
        Collections.sort(listItem, new Comparator<FileItem>() {
            @Override
            public int compare(FileItem lhs, FileItem rhs) {
                return lhs.getName().compareToIgnoreCase(rhs.getName());
            }
        });
        try {
            if (listItem.size() == 0) {
                tv_no_data.setVisibility(View.VISIBLE);
            } else {
                tv_no_data.setVisibility(View.GONE);
            }
            mlist.setLayoutManager(new LinearLayoutManager(context));
            Directory_adapter listAdapter = new Directory_adapter(context, listItem);
            mlist.setAdapter(listAdapter);

            File file = new File(path);
            // The storage prefix becomes the token root so split yields crumb names:
            // "/storage/emulated/0/Music/Pop" becomes "root/Music/Pop" and splits into root,
            // Music, Pop. File drops the trailing slash, so the bare root path becomes just
            // "root".
            String rootedPath = file.getAbsolutePath().replace("/storage/emulated/0", "root");
            String[] parts = rootedPath.split("/");
            crumbList.clear();
            String crumbPath = "";
            if (rootedPath.equalsIgnoreCase("root")) {
                crumbList.add(new Model_top_data("root", file.getAbsolutePath()));
            } else {
                // crumbPath grows as /root, /root/Music, /root/Music/Pop, and each crumb's path
                // swaps the first root for the storage prefix, so the first crumb points at
                // //storage/emulated/0/ and the second at //storage/emulated/0//Music.
                for (int i = 0; i < parts.length; i++) {
                    if (!parts[i].equalsIgnoreCase("")) {
                        crumbPath += "/" + parts[i];
                        if (!crumbPath.equalsIgnoreCase("root")) {
                            crumbList.add(new Model_top_data(parts[i], crumbPath.replaceFirst("root", "/storage/emulated/0/")));
                            Log.e("name", "" + parts[i]);
                            Log.e("path", "" + crumbPath.replaceFirst("root", "/storage/emulated/0/"));
                        }
                    }
                }
            }

            Log.d("Fragment_FileselectAudio", "" + crumbList);
            ll_listview_top.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
            Top_adapter listAdapter_top = new Top_adapter(context, crumbList);
            ll_listview_top.setAdapter(listAdapter_top);

        } catch (Exception e) {
        }
    }

    /**
     * Rows for the entries of the current folder; it holds the list it was given rather than a
     * copy.
     */
    public class Directory_adapter extends RecyclerView.Adapter<Directory_adapter.MyViewHolder> {
        Context mcontext;
        private ArrayList<FileItem> arrayList;

        public class MyViewHolder extends RecyclerView.ViewHolder {
            TextView txt_name_folderr;
            ImageView img_folderr;
            RelativeLayout rl_main_folder;

            public MyViewHolder(View view) {
                super(view);
                txt_name_folderr = view.findViewById(R.id.txt_name_folderr);
                img_folderr = view.findViewById(R.id.img_folderr);
                rl_main_folder = view.findViewById(R.id.rl_main_folder);
            }
        }


        public Directory_adapter(Context context, ArrayList<FileItem> listItem) {
            this.arrayList = listItem;
            this.mcontext = context;
        }

        @Override
        public Directory_adapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.dir_listview_content, parent, false);

            return new Directory_adapter.MyViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(final Directory_adapter.MyViewHolder holder, final int position) {
            final FileItem fileItem = arrayList.get(position);
            holder.txt_name_folderr.setText(fileItem.getName());

            // Entries are either folders or accepted audio files, each with its own icon.
            if (fileItem.isDirectory()) {
                try {
                    Glide.with(mcontext)
                            .load(R.drawable.floder)
                            .into(holder.img_folderr);
                } catch (Exception e) {

                }
            } else if (fileItem.isFile()) {
                try {
                    Glide.with(mcontext)
                            .load(R.drawable.ic_sb_play_circle)
                            .into(holder.img_folderr);
                } catch (Exception e) {

                }
            }

            holder.rl_main_folder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (fileItem.isDirectory()) {
                        // readFile clears crumbList and rebuilds it from the path, replacing the
                        // crumb added here.
                        crumbList.add(new Model_top_data(fileItem.getName(), fileItem.getPathFile()));
                        pathItem = fileItem.getPathFile();
                        readFile(pathItem);
                    } else {
                        if (fileItem.isFile()) {
                            clickListener.onclick2(fileItem.getPathFile(), position);
                        }
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return arrayList.size();
        }
    }

    /**
     * Breadcrumb bar; tapping a crumb makes its stored path current and lists it.
     */
    public class Top_adapter extends RecyclerView.Adapter<Top_adapter.MyViewHolder> {
        Context mcontext;
        private ArrayList<Model_top_data> arrayList;

        public class MyViewHolder extends RecyclerView.ViewHolder {
            TextView tv_top;

            public MyViewHolder(View view) {
                super(view);
                tv_top = view.findViewById(R.id.tv_top);
            }
        }


        public Top_adapter(Context context, ArrayList<Model_top_data> listItem) {
            this.arrayList = listItem;
            this.mcontext = context;
        }

        @Override
        public Top_adapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.top_adapter, parent, false);

            return new Top_adapter.MyViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(final Top_adapter.MyViewHolder holder, final int position) {
            holder.tv_top.setText(arrayList.get(position).getName());
            holder.tv_top.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Crumb paths keep doubled slashes such as //storage/emulated/0//Music;
                    // java.io.File normalizes them when listing, and going back from there cuts at
                    // the last slash to //storage/emulated/0/, which the back handler treats as
                    // the root.
                    pathItem = arrayList.get(position).getPathFile();
                    readFile(pathItem);
                }
            });
        }

        @Override
        public int getItemCount() {
            return arrayList.size();
        }
    }
}
