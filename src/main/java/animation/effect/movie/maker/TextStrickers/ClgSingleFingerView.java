package animation.effect.movie.maker.TextStrickers;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * A sticker on the preview, edited with one finger. The view fills its container and draws the
 * sticker through a matrix. Dragging the sticker moves it; dragging the push handle at its
 * bottom-right corner scales and rotates it around its centre. Touches outside the sticker are
 * not taken, so they reach the stickers below and the preview itself.
 */
public class ClgSingleFingerView extends View {

    private static final int MODE_NONE = 0;
    private static final int MODE_DRAG = 1;
    private static final int MODE_PUSH = 2;

    private final Matrix matrix = new Matrix();
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint pushPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float pushRadius;
    private Drawable drawable;
    private boolean placed = false;
    private boolean pushShown = false;
    private int mode = MODE_NONE;
    private float lastX, lastY;

    public ClgSingleFingerView(Context context) {
        this(context, null);
    }

    public ClgSingleFingerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        pushRadius = 12 * density;
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(2 * density);
        borderPaint.setColor(Color.WHITE);
        pushPaint.setColor(Color.rgb(0x3F, 0x51, 0xB5));
    }

    public void setDrawable(Drawable drawable) {
        this.drawable = drawable;
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        placed = false;
        place();
        invalidate();
    }

    public void showPushView() {
        pushShown = true;
        invalidate();
    }

    public void hidePushView() {
        pushShown = false;
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        place();
    }

    /**
     * The first placement waits for the view's size: the sticker is centred and scaled so that it
     * takes at most half the width and half the height.
     */
    private void place() {
        if (placed || drawable == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        float dw = Math.max(1, drawable.getIntrinsicWidth());
        float dh = Math.max(1, drawable.getIntrinsicHeight());
        float scale = Math.min(getWidth() / 2f / dw, getHeight() / 2f / dh);
        matrix.setScale(scale, scale);
        matrix.postTranslate((getWidth() - dw * scale) / 2f, (getHeight() - dh * scale) / 2f);
        placed = true;
    }

    /**
     * The sticker's four corners in view coordinates, clockwise from the top-left.
     */
    private float[] corners() {
        float w = drawable.getIntrinsicWidth();
        float h = drawable.getIntrinsicHeight();
        float[] points = {0, 0, w, 0, w, h, 0, h};
        matrix.mapPoints(points);
        return points;
    }

    private float[] centre() {
        float[] point = {drawable.getIntrinsicWidth() / 2f, drawable.getIntrinsicHeight() / 2f};
        matrix.mapPoints(point);
        return point;
    }

    private boolean isInsideSticker(float x, float y) {
        Matrix inverse = new Matrix();
        if (!matrix.invert(inverse)) {
            return false;
        }
        float[] point = {x, y};
        inverse.mapPoints(point);
        return point[0] >= 0 && point[1] >= 0
                && point[0] <= drawable.getIntrinsicWidth() && point[1] <= drawable.getIntrinsicHeight();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (drawable == null || !placed) {
            return;
        }
        canvas.save();
        canvas.concat(matrix);
        drawable.draw(canvas);
        canvas.restore();
        if (pushShown) {
            float[] c = corners();
            canvas.drawLines(new float[]{c[0], c[1], c[2], c[3], c[2], c[3], c[4], c[5],
                    c[4], c[5], c[6], c[7], c[6], c[7], c[0], c[1]}, borderPaint);
            canvas.drawCircle(c[4], c[5], pushRadius, pushPaint);
            canvas.drawCircle(c[4], c[5], pushRadius, borderPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (drawable == null || !placed) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                float[] c = corners();
                if (pushShown && Math.hypot(x - c[4], y - c[5]) <= pushRadius * 1.5f) {
                    mode = MODE_PUSH;
                } else if (isInsideSticker(x, y)) {
                    mode = MODE_DRAG;
                    selectThis();
                } else {
                    return false;
                }
                lastX = x;
                lastY = y;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mode == MODE_DRAG) {
                    matrix.postTranslate(x - lastX, y - lastY);
                } else if (mode == MODE_PUSH) {
                    float[] centre = centre();
                    double lastDistance = Math.hypot(lastX - centre[0], lastY - centre[1]);
                    double distance = Math.hypot(x - centre[0], y - centre[1]);
                    // Too close to the centre the angle and scale jump, so such moves are skipped.
                    if (lastDistance < 1 || distance < 1) {
                        return true;
                    }
                    float scale = (float) (distance / lastDistance);
                    float degrees = (float) Math.toDegrees(Math.atan2(y - centre[1], x - centre[0])
                            - Math.atan2(lastY - centre[1], lastX - centre[0]));
                    matrix.postScale(scale, scale, centre[0], centre[1]);
                    matrix.postRotate(degrees, centre[0], centre[1]);
                }
                lastX = x;
                lastY = y;
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mode = MODE_NONE;
                return true;
            default:
                return mode != MODE_NONE;
        }
    }

    /**
     * A touched sticker shows its handle and the other stickers in the same container hide
     * theirs, so only one is edited at a time.
     */
    private void selectThis() {
        if (getParent() instanceof ViewGroup) {
            ViewGroup parent = (ViewGroup) getParent();
            for (int i = 0; i < parent.getChildCount(); i++) {
                View child = parent.getChildAt(i);
                if (child instanceof ClgSingleFingerView && child != this) {
                    ((ClgSingleFingerView) child).hidePushView();
                }
            }
        }
        showPushView();
    }
}
