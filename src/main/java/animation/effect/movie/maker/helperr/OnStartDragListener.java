package animation.effect.movie.maker.helperr;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Told by the adapter when the user wants to drag a cell, so the owner can start its
 * ItemTouchHelper on it.
 */
public interface OnStartDragListener {

    void onStartDrag(RecyclerView.ViewHolder viewHolder);
}
