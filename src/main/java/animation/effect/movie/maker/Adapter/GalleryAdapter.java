/*
 * Binds each sticker file path to a cell, loading the image from disk with Glide, and passes the
 * tapped path to an optional listener. The constructor's context serves both for inflating cells
 * and for Glide.with, which ties the image loads to that context's lifecycle.
 */
package animation.effect.movie.maker.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import animation.effect.movie.maker.R;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;

/**
 * Shows the stickers of the selected category. The list is the caller's, so after it is refilled
 * a notifyDataSetChanged() shows the new category.
 */
public class GalleryAdapter extends RecyclerView.Adapter<GalleryAdapter.ViewHolder> {

    private final ArrayList<String> stickerList;
    private final Context context;
    private OnRecyclerViewItemClickListener onItemClickListener;

    public GalleryAdapter(ArrayList<String> stickerList, Context context) {
        this.stickerList = stickerList;
        this.context = context;
    }

    public void setOnItemClickListener(OnRecyclerViewItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.adepter_sticker, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Each entry must be a file path. Glide loads it through new File(path), and the same
        // string is what a tap reports.
        final String path = stickerList.get(position);
        Glide.with(context).load(new File(path)).into(holder.iv_sticker);
        // The listener is read at tap time, so a listener set after binding still receives taps. A
        // tap before any listener is set does nothing.
        holder.itemView.setOnClickListener(v -> {
            if (onItemClickListener != null) {
                onItemClickListener.onItemClick(v, path);
            }
        });
    }

    @Override
    public int getItemCount() {
        return stickerList.size();
    }

    public interface OnRecyclerViewItemClickListener {
        void onItemClick(View v, String path);
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView iv_sticker;

        ViewHolder(View itemView) {
            super(itemView);
            iv_sticker = itemView.findViewById(R.id.iv_sticker);
        }
    }
}
