/*
 * Keeps a left and a right value between 0 and a maximum and draws them as a slice of a horizontal
 * bar. Each setter clamps its value against the other thumb and the maximum, reports both values
 * to the listener and redraws. A touch picks a thumb on ACTION_DOWN, and later positions go
 * through the same setters. valueToX and xToValue share one linear scale over the width, inset by
 * a thumb radius at each end. Set the maximum before the right value, since the right value is
 * clamped to it and the maximum starts at 0.
 */
package animation.effect.movie.maker.music;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A bar over the length of a track with two thumbs that mark the start and end of the slice, in
 * milliseconds. While the slice plays a line marks the playing position.
 */
public class AudioSliceSeekBar2 extends View {

    /**
     * Called on every setter call, drags included, with both current values, even when neither
     * changed.
     */
    public interface SeekBarChangeListener {
        void SeekBarValueChanged(int leftThumb, int rightThumb);
    }

    private static final int SELECT_THUMB_NONE = 0;
    private static final int SELECT_THUMB_LEFT = 1;
    private static final int SELECT_THUMB_RIGHT = 2;

    private final Paint mBarPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mSlicePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mThumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mProgressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Thumb radius in pixels; the bar is inset by it at each end, so thumbs at 0 and at the
     * maximum stay inside the view.
     */
    private final float mThumbRadius;
    private SeekBarChangeListener mListener;
    private int mMaxValue = 0;
    private int mLeftProgress = 0;
    private int mRightProgress = 0;
    private int mSelectedThumb = SELECT_THUMB_NONE;
    private boolean mBlocked = false;
    private boolean mShowPlayingProgress = false;
    private int mPlayingProgress = 0;

    public AudioSliceSeekBar2(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        mThumbRadius = 10 * density;
        mBarPaint.setColor(Color.parseColor("#BDBDBD"));
        mBarPaint.setStrokeWidth(4 * density);
        mSlicePaint.setColor(Color.parseColor("#FF4081"));
        mSlicePaint.setStrokeWidth(4 * density);
        mThumbPaint.setColor(Color.parseColor("#C2185B"));
        mProgressPaint.setColor(Color.parseColor("#3F51B5"));
        mProgressPaint.setStrokeWidth(2 * density);
    }

    public void setSeekBarChangeListener(SeekBarChangeListener listener) {
        mListener = listener;
    }

    /**
     * 1 while the left thumb is being dragged, 2 for the right one, 0 otherwise.
     */
    public int getSelectedThumb() {
        return mSelectedThumb;
    }

    public int getLeftProgress() {
        return mLeftProgress;
    }

    public int getRightProgress() {
        return mRightProgress;
    }

    public void setMaxValue(int maxValue) {
        mMaxValue = maxValue;
        // A smaller maximum lowers both thumbs without telling the listener; a larger one keeps
        // both values but redraws them further left.
        mLeftProgress = Math.min(mLeftProgress, maxValue);
        mRightProgress = Math.min(mRightProgress, maxValue);
        invalidate();
    }

    public void setLeftProgress(int progress) {
        // Kept within 0 and the right value: with the right value at 5000, 7000 becomes 5000 and
        // -10 becomes 0.
        mLeftProgress = Math.max(0, Math.min(progress, mRightProgress));
        notifyValueChanged();
    }

    public void setRightProgress(int progress) {
        // Kept within the left value and the maximum: with left 1000 and maximum 30000, 500
        // becomes 1000 and 40000 becomes 30000.
        mRightProgress = Math.max(mLeftProgress, Math.min(progress, mMaxValue));
        notifyValueChanged();
    }

    /**
     * Shows the playing position at ms.
     */
    public void videoPlayingProgress(int ms) {
        mShowPlayingProgress = true;
        mPlayingProgress = ms;
        invalidate();
    }

    /**
     * While blocked the thumbs don't follow touches.
     */
    public void setSliceBlocked(boolean blocked) {
        mBlocked = blocked;
        invalidate();
    }

    public void removeVideoStatusThumb() {
        mShowPlayingProgress = false;
        invalidate();
    }

    private void notifyValueChanged() {
        if (mListener != null) {
            mListener.SeekBarValueChanged(mLeftProgress, mRightProgress);
        }
        invalidate();
    }

    private float valueToX(int value) {
        float usable = getWidth() - 2 * mThumbRadius;
        // Maps 0..max onto radius..width-radius: width 220, radius 10, max 1000 and value 500 give
        // 10 + 200 * 500 / 1000 = 110; with max 0 every value sits at the left end.
        return mThumbRadius + (mMaxValue > 0 ? usable * value / mMaxValue : 0);
    }

    private int xToValue(float x) {
        float usable = getWidth() - 2 * mThumbRadius;
        // Before layout, or on a view no wider than two radii, there is no scale, so every touch
        // reads as 0.
        if (usable <= 0) {
            return 0;
        }
        // Touches beyond either end clamp to 0 or the maximum; with the numbers above, x 110 gives
        // fraction 0.5 and value 500.
        float fraction = Math.max(0, Math.min(1, (x - mThumbRadius) / usable));
        return Math.round(fraction * mMaxValue);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mBlocked) {
            // Returning false for ACTION_DOWN means the rest of that gesture isn't delivered to
            // this view.
            return false;
        }
        float x = event.getX();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The nearer thumb is taken; when both sit together the left one is taken if the
                // touch is left of them, so a slice closed at its end can still be opened.
                float leftDistance = Math.abs(x - valueToX(mLeftProgress));
                float rightDistance = Math.abs(x - valueToX(mRightProgress));
                // Example: thumbs at x 50 and 150 and a touch at 90 give distances 40 and 60, so
                // the left thumb is taken.
                mSelectedThumb = leftDistance < rightDistance || (leftDistance == rightDistance && x < valueToX(mLeftProgress))
                        ? SELECT_THUMB_LEFT : SELECT_THUMB_RIGHT;
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                // The chosen thumb jumps to the touch point at once, not only on the first move.
                moveSelectedThumb(x);
                return true;
            case MotionEvent.ACTION_MOVE:
                moveSelectedThumb(x);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Only the selection is cleared; the values stay where the drag left them.
                mSelectedThumb = SELECT_THUMB_NONE;
                return true;
        }
        return false;
    }

    private void moveSelectedThumb(float x) {
        if (mSelectedThumb == SELECT_THUMB_LEFT) {
            setLeftProgress(xToValue(x));
        } else if (mSelectedThumb == SELECT_THUMB_RIGHT) {
            setRightProgress(xToValue(x));
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float center = getHeight() / 2f;
        float left = valueToX(mLeftProgress);
        float right = valueToX(mRightProgress);
        canvas.drawLine(mThumbRadius, center, getWidth() - mThumbRadius, center, mBarPaint);
        canvas.drawLine(left, center, right, center, mSlicePaint);
        if (mShowPlayingProgress) {
            float progress = valueToX(mPlayingProgress);
            // The playing line is as tall as a thumb and is drawn before the thumbs, so they cover
            // it.
            canvas.drawLine(progress, center - mThumbRadius, progress, center + mThumbRadius, mProgressPaint);
        }
        canvas.drawCircle(left, center, mThumbRadius, mThumbPaint);
        canvas.drawCircle(right, center, mThumbRadius, mThumbPaint);
    }
}
