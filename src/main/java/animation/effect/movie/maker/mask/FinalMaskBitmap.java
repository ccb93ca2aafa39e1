package animation.effect.movie.maker.mask;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Transition masks. A mask is opaque where the next image already shows; it grows frame by frame
 * until it covers the whole picture at the last frame.
 */
public class FinalMaskBitmap {

    // Frames made per transition. The service lists the last one 8 more times, so each transition
    // gives 30 preview entries.
    public static final int ANIMATED_FRAME = 22;

    private static final int TILES = 8;
    private static final ArrayList<Integer> tileOrder = new ArrayList<>();

    /**
     * Shuffles the order in which RANDOM_TILES uncovers its tiles, so each transition looks
     * different.
     */
    public static void reintRect() {
        tileOrder.clear();
        for (int i = 0; i < TILES * TILES; i++) {
            tileOrder.add(i);
        }
        Collections.shuffle(tileOrder);
    }

    public enum EFFECT {
        CIRCLE_IN {
            @Override
            void drawMask(Canvas canvas, Paint paint, int w, int h, float progress) {
                float radius = (float) Math.hypot(w, h) / 2f * progress;
                canvas.drawCircle(w / 2f, h / 2f, radius, paint);
            }
        },
        SQUARE_IN {
            @Override
            void drawMask(Canvas canvas, Paint paint, int w, int h, float progress) {
                float dx = w / 2f * progress;
                float dy = h / 2f * progress;
                canvas.drawRect(w / 2f - dx, h / 2f - dy, w / 2f + dx, h / 2f + dy, paint);
            }
        },
        DIAMOND_IN {
            @Override
            void drawMask(Canvas canvas, Paint paint, int w, int h, float progress) {
                // The diamond's points reach a full width and height from the centre, so at the
                // end its edges pass through the corners.
                float dx = w * progress;
                float dy = h * progress;
                Path path = new Path();
                path.moveTo(w / 2f, h / 2f - dy);
                path.lineTo(w / 2f + dx, h / 2f);
                path.lineTo(w / 2f, h / 2f + dy);
                path.lineTo(w / 2f - dx, h / 2f);
                path.close();
                canvas.drawPath(path, paint);
            }
        },
        WIPE_LEFT {
            @Override
            void drawMask(Canvas canvas, Paint paint, int w, int h, float progress) {
                canvas.drawRect(w * (1f - progress), 0, w, h, paint);
            }
        },
        WIPE_RIGHT {
            @Override
            void drawMask(Canvas canvas, Paint paint, int w, int h, float progress) {
                canvas.drawRect(0, 0, w * progress, h, paint);
            }
        },
        WIPE_DOWN {
            @Override
            void drawMask(Canvas canvas, Paint paint, int w, int h, float progress) {
                canvas.drawRect(0, 0, w, h * progress, paint);
            }
        },
        HORIZONTAL_BLINDS {
            @Override
            void drawMask(Canvas canvas, Paint paint, int w, int h, float progress) {
                float band = (float) h / TILES;
                for (int i = 0; i < TILES; i++) {
                    canvas.drawRect(0, i * band, w, i * band + band * progress, paint);
                }
            }
        },
        RANDOM_TILES {
            @Override
            void drawMask(Canvas canvas, Paint paint, int w, int h, float progress) {
                if (tileOrder.isEmpty()) {
                    reintRect();
                }
                float tw = (float) w / TILES;
                float th = (float) h / TILES;
                int shown = (int) Math.ceil(progress * tileOrder.size());
                for (int i = 0; i < shown; i++) {
                    int tile = tileOrder.get(i);
                    float left = (tile % TILES) * tw;
                    float top = (tile / TILES) * th;
                    canvas.drawRect(left, top, left + tw, top + th, paint);
                }
            }
        };

        abstract void drawMask(Canvas canvas, Paint paint, int w, int h, float progress);

        /**
         * Frame 0 shows none of the next image and frame ANIMATED_FRAME - 1 shows all of it.
         */
        public Bitmap getMask(int width, int height, int frame) {
            float progress = Math.min(1f, frame / (float) (ANIMATED_FRAME - 1));
            // Only the alpha of the mask is used, so one byte a pixel is enough.
            Bitmap mask = Bitmap.createBitmap(width, height, Bitmap.Config.ALPHA_8);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(Color.BLACK);
            paint.setStyle(Paint.Style.FILL);
            Canvas canvas = new Canvas(mask);
            // The last frame is filled outright, so no soft edge of a shape leaves a trace of
            // the outgoing image.
            if (progress >= 1f) {
                canvas.drawRect(0, 0, width, height, paint);
            } else {
                drawMask(canvas, paint, width, height, progress);
            }
            return mask;
        }
    }
}
