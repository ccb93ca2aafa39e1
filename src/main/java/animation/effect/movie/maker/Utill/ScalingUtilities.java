package animation.effect.movie.maker.Utill;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.util.Log;

import animation.effect.movie.maker.MyApplication;

import java.io.IOException;

/**
 * Decoding and scaling of the slideshow photos to the export size.
 */
public class ScalingUtilities {

    /**
     * Decodes the photo no larger than needed for the export size and turns it upright as its
     * EXIF orientation says, since camera photos are often stored sideways.
     */
    public static Bitmap checkBitmap(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int target = Math.max(MyApplication.sqare_V_width, MyApplication.sqare_V_hight);
        int sampleSize = 1;
        // Halving keeps the shorter side at least the export size, so the crop is never upscaled
        // from a smaller decode than necessary.
        while (Math.min(options.outWidth, options.outHeight) / (sampleSize * 2) >= target) {
            sampleSize *= 2;
        }
        options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);

        int rotate = 0;
        try {
            int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                rotate = 90;
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                rotate = 180;
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                rotate = 270;
            }
        } catch (IOException e) {
            Log.e("checkBitmap", "" + e.getMessage());
        }
        if (bitmap != null && rotate != 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(rotate);
            Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            bitmap.recycle();
            bitmap = rotated;
        }
        return bitmap;
    }

    /**
     * Scales the bitmap to cover newWidth x newHeight and cuts off what overhangs, evenly on both
     * sides.
     */
    public static Bitmap scaleCenterCrop(Bitmap source, int newWidth, int newHeight) {
        float scale = Math.max((float) newWidth / source.getWidth(), (float) newHeight / source.getHeight());
        float scaledWidth = scale * source.getWidth();
        float scaledHeight = scale * source.getHeight();
        float left = (newWidth - scaledWidth) / 2;
        float top = (newHeight - scaledHeight) / 2;
        RectF targetRect = new RectF(left, top, left + scaledWidth, top + scaledHeight);

        Bitmap dest = Bitmap.createBitmap(newWidth, newHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(dest);
        canvas.drawBitmap(source, null, targetRect, new Paint(Paint.FILTER_BITMAP_FLAG));
        return dest;
    }

    /**
     * Builds a new width x height frame: the cropped picture, blurred, fills the background, and
     * the whole photo is fitted on top in the centre, scaled by fitScale and kept margin pixels
     * inside the edges. The caller recycles both arguments, so neither is returned.
     */
    public static Bitmap ConvetrSameSize(Bitmap source, Bitmap cropped, int width, int height, float fitScale, int margin) {
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);

        // Shrinking to a sixteenth and drawing it back up blurs the background.
        Bitmap small = Bitmap.createScaledBitmap(cropped, Math.max(1, width / 16), Math.max(1, height / 16), true);
        canvas.drawBitmap(small, null, new RectF(0, 0, width, height), paint);
        small.recycle();

        float scale = fitScale * Math.min((float) (width - 2 * margin) / source.getWidth(), (float) (height - 2 * margin) / source.getHeight());
        float w = source.getWidth() * scale;
        float h = source.getHeight() * scale;
        float left = (width - w) / 2;
        float top = (height - h) / 2;
        canvas.drawBitmap(source, null, new RectF(left, top, left + w, top + h), paint);
        return result;
    }
}
