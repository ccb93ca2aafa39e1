/*
 * Checks, under Robolectric's native graphics, two things the slideshow frames rest on: that every
 * transition mask fills from nothing to the whole frame, and that ScalingUtilities decodes,
 * rotates, crops and fits photos to the export size. picture paints known colour layouts, opaque
 * counts the covered pixels of a mask, and near compares colours loosely enough that JPEG and
 * scaling drift still pass.
 */
package animation.effect.movie.maker.mask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.ExifInterface;

import animation.effect.movie.maker.TestHost;
import animation.effect.movie.maker.Utill.ScalingUtilities;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.io.File;

/** Rules the slideshow frames rest on: the transition masks and the sizing of the photos. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FinalMaskBitmapTest {

    /**
     * Counts pixels whose alpha is above 127, so more than half opaque. The unsigned shift takes
     * the top byte as 0 to 255; a signed shift would make a fully opaque pixel -1.
     */
    static int opaque(Bitmap mask) {
        int[] px = new int[mask.getWidth() * mask.getHeight()];
        mask.getPixels(px, 0, mask.getWidth(), 0, 0, mask.getWidth(), mask.getHeight());
        int n = 0;
        for (int p : px) {
            n += (p >>> 24) > 127 ? 1 : 0;
        }
        return n;
    }

    @Test
    public void everyMaskGrowsFromEmptyToFullOverTheFrames() {
        FinalMaskBitmap.reintRect();
        // reintRect runs once, ahead of every getMask call in this loop.
        for (FinalMaskBitmap.EFFECT effect : FinalMaskBitmap.EFFECT.values()) {
            int last = -1;
            for (int frame = 0; frame < FinalMaskBitmap.ANIMATED_FRAME; frame++) {
                Bitmap mask = effect.getMask(64, 48, frame);
                assertEquals(64 * 48, mask.getWidth() * mask.getHeight());
                int n = opaque(mask);
                // Frame 0 must be fully empty, and after it the count may never drop, so a mask
                // that shrinks fails with its effect and frame in the message.
                assertTrue(effect + " frame " + frame, frame == 0 ? n == 0 : n >= last);
                // With integer division the middle frame must be only partly covered, strictly
                // between 0 and 3072 pixels.
                if (frame == FinalMaskBitmap.ANIMATED_FRAME / 2) {
                    assertTrue(effect + " half way", n > 0 && n < 64 * 48);
                }
                last = n;
            }
            // The last frame checked is ANIMATED_FRAME - 1, and it must cover all 64 * 48 = 3072
            // pixels.
            assertEquals(effect.toString(), 64 * 48, last);
        }
    }

    /**
     * Fills the whole bitmap with sides, then paints color only inside the centred h-by-h square;
     * for 300x100 the square spans x 100 to 200, with bands at 0 to 100 and 200 to 300.
     */
    static Bitmap picture(int w, int h, int color, int sides) {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        b.eraseColor(sides);
        Canvas canvas = new Canvas(b);
        canvas.clipRect(w / 2 - h / 2, 0, w / 2 + h / 2, h);
        canvas.drawColor(color);
        return b;
    }

    /**
     * Sums the red, green and blue differences and ignores alpha; the total must stay under 60.
     */
    static boolean near(int expected, int actual) {
        return Math.abs(Color.red(expected) - Color.red(actual)) + Math.abs(Color.green(expected) - Color.green(actual))
                + Math.abs(Color.blue(expected) - Color.blue(actual)) < 60;
    }

    @Test
    public void photosAreDecodedUprightCroppedAndFittedToTheExportSize() throws Exception {
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        // The 2400x2100 photo must decode at exactly half size, 1200x1050, keeping its shape.
        picture(2400, 2100, Color.GREEN, Color.GREEN).compress(Bitmap.CompressFormat.JPEG, 90, os);
        File big = TestHost.writeFile(new File(TestHost.app().getCacheDir(), "big.jpg"), os.toByteArray());
        Bitmap decoded = ScalingUtilities.checkBitmap(big.getPath());
        assertEquals("1200x1050", decoded.getWidth() + "x" + decoded.getHeight());

        os.reset();
        picture(200, 100, Color.GREEN, Color.GREEN).compress(Bitmap.CompressFormat.JPEG, 90, os);
        File sideways = TestHost.writeFile(new File(TestHost.app().getCacheDir(), "side.jpg"), os.toByteArray());
        ExifInterface exif = new ExifInterface(sideways.getPath());
        // An EXIF rotate-90 tag on the 200x100 file makes the upright decode swap to 100x200.
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        decoded = ScalingUtilities.checkBitmap(sideways.getPath());
        assertEquals("100x200", decoded.getWidth() + "x" + decoded.getHeight());

        // A wide photo whose red side bands overhang the square.
        Bitmap wide = picture(300, 100, Color.BLUE, Color.RED);
        // Filling 1000x1000 from 300x100 scales by 10 to 3000x1000 and keeps the middle 1000
        // columns, which are all blue square, so both x 20 and x 980 must be blue.
        Bitmap crop = ScalingUtilities.scaleCenterCrop(wide, 1000, 1000);
        assertEquals("1000x1000", crop.getWidth() + "x" + crop.getHeight());
        assertTrue(near(Color.BLUE, crop.getPixel(20, 500)) && near(Color.BLUE, crop.getPixel(980, 500)));

        Bitmap frame = ScalingUtilities.ConvetrSameSize(wide, crop, 1000, 1000, 1, 0);
        // The fitted frame must be a new bitmap, neither the photo nor the crop.
        assertNotSame(wide, frame);
        assertNotSame(crop, frame);
        assertEquals("1000x1000", frame.getWidth() + "x" + frame.getHeight());
        // The whole photo fits across the middle; the blurred crop fills above and below it.
        assertTrue(near(Color.RED, frame.getPixel(10, 500)) && near(Color.BLUE, frame.getPixel(500, 500)));
        // At width 1000 the photo is about 333 high and centred, so row 50 lies above it and shows
        // the blue crop, while on row 500 the red band spans x 0 to about 333.
        assertTrue(near(Color.BLUE, frame.getPixel(500, 50)));
    }
}
