package animation.effect.movie.maker.helperr;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import animation.effect.movie.maker.Model.ImageData;
import animation.effect.movie.maker.MyApplication;
import animation.effect.movie.maker.R;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

/**
 * The grid of selected photos in video order. Each cell shows its place in the video, and a long
 * press hands the cell to the drag listener.
 */
public class RecyclerListAdapter extends RecyclerView.Adapter<RecyclerListAdapter.ItemViewHolder> {

    private final Context context;
    private final OnStartDragListener mDragStartListener;
    // The caller passes MyApplication's selected images, so moving an item here reorders the
    // video itself.
    private final ArrayList<ImageData> mItems;

    public RecyclerListAdapter(Context context, OnStartDragListener dragStartListener, ArrayList<ImageData> items) {
        this.context = context;
        this.mDragStartListener = dragStartListener;
        this.mItems = items;
    }

    public ArrayList<ImageData> getItems() {
        return mItems;
    }

    @NonNull
    @Override
    public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.adepter_image, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ItemViewHolder holder, int position) {
        Glide.with(context).load(mItems.get(position).imagePath).into(holder.imageView);
        holder.lv_selected.setImageResource(R.drawable.roundselect);
        holder.tv_count.setText("" + (position + 1));
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                mDragStartListener.onStartDrag(holder);
                return true;
            }
        });
    }

    /**
     * Moves the photo to its new place. The lowest position touched is kept in min_pos so that
     * frames already made from that place on can be rebuilt.
     */
    public void onItemMove(int fromPosition, int toPosition) {
        ImageData item = mItems.remove(fromPosition);
        mItems.add(toPosition, item);
        MyApplication application = MyApplication.getInstance();
        application.min_pos = Math.min(application.min_pos, Math.min(fromPosition, toPosition));
        notifyItemMoved(fromPosition, toPosition);
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView, lv_selected;
        TextView tv_count;

        ItemViewHolder(@NonNull View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.imageview);
            lv_selected = itemView.findViewById(R.id.lv_selected);
            tv_count = itemView.findViewById(R.id.tv_count);
        }
    }
}
