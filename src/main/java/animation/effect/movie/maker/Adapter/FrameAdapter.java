/*
 * Binds each bitmap of the caller's frame list to a cell and reports taps through FrameCallback.
 * The list is held by reference rather than copied, so the caller owns it and must notify the
 * adapter after changing it.
 */
package animation.effect.movie.maker.Adapter;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import animation.effect.movie.maker.R;

import java.util.ArrayList;

/**
 * Shows the border frames. A tap hands the frame's position and bitmap to the callback, which
 * treats position 0 as no frame.
 */
public class FrameAdapter extends RecyclerView.Adapter<FrameAdapter.ViewHolder> {

    private final FrameCallback frameCallback;
    private final ArrayList<Bitmap> frameList;

    public FrameAdapter(FrameCallback frameCallback, ArrayList<Bitmap> frameList) {
        this.frameCallback = frameCallback;
        this.frameList = frameList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.adepter_frame, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        holder.iv_frame.setImageBitmap(frameList.get(position));
        // The position is the one captured at bind time, while the bitmap is looked up again on
        // tap. The two match only while the list is unchanged since the last bind.
        holder.itemView.setOnClickListener(v -> frameCallback.FrameClick(position, frameList.get(position)));
    }

    @Override
    public int getItemCount() {
        return frameList.size();
    }

    public interface FrameCallback {
        void FrameClick(int pos, Bitmap bitmap);
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView iv_frame;

        ViewHolder(View itemView) {
            super(itemView);
            iv_frame = itemView.findViewById(R.id.iv_frame);
        }
    }
}
