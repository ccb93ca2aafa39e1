/*
 * Robolectric tests with native graphics check the effect screen's sticker, text and frame tools
 * by touching real views and reading the pixels they draw. Each test starts from PhotoEffectTest's
 * setUp and its effect() screen, and borrows that class's pixel, colour and video helpers. Small
 * static helpers here dispatch touches, draw a view into a bitmap, find where a sticker is drawn,
 * and tap list rows after letting the main looper settle. addSticker and addText are steps in
 * their own tests and are also used to build up the final render, whose frame read by ffmpeg is
 * checked for each layer added.
 */
package animation.effect.movie.maker.Activity;

import static animation.effect.movie.maker.Activity.PhotoEffectTest.assertNear;
import static animation.effect.movie.maker.Activity.PhotoEffectTest.idleFor;
import static animation.effect.movie.maker.Activity.PhotoEffectTest.rgb;
import static animation.effect.movie.maker.Activity.PhotoEffectTest.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;

import androidx.recyclerview.widget.RecyclerView;

import animation.effect.movie.maker.R;
import animation.effect.movie.maker.TestHost;
import animation.effect.movie.maker.TextStrickers.ClgSingleFingerView;
import animation.effect.movie.maker.Utill.Glob;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;

/** Issue 8: the effect screen's Sticker, Text and Frame tabs, and a render that carries what they add. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EffectToolsTest {

    @Before
    public void setUp() {
        // Reuses the other class's setup, so storage is granted and the theme music is registered
        // with the media shadows.
        new PhotoEffectTest().setUp();
    }

    static boolean touch(View v, int action, float x, float y) {
        // Down time and event time are both 0 and there is no meta state; the result is whether
        // the view took the event.
        return v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    static void drag(View v, float x0, float y0, float x1, float y1) {
        // The down has to be consumed, or the view gets no moves; the middle move turns the
        // gesture into a two-step path.
        assertTrue(touch(v, MotionEvent.ACTION_DOWN, x0, y0));
        touch(v, MotionEvent.ACTION_MOVE, (x0 + x1) / 2, (y0 + y1) / 2);
        touch(v, MotionEvent.ACTION_MOVE, x1, y1);
        touch(v, MotionEvent.ACTION_UP, x1, y1);
    }

    static Bitmap draw(View v) {
        // Draws at the view's laid-out size; a view with zero width or height makes createBitmap
        // throw IllegalArgumentException.
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        return b;
    }

    static int pixel(View v, float x, float y) {
        return draw(v).getPixel((int) x, (int) y);
    }

    /** The middle of what a sticker view draws, scaled by the given size over the view's width. */
    static int[] spot(View v, int size) {
        Bitmap b = draw(v);
        long x = 0, y = 0, n = 0;
        for (int j = 0; j < b.getHeight(); j++) {
            for (int i = 0; i < b.getWidth(); i++) {
                // Averages the positions of pixels whose alpha is above 100 of 255, which gives
                // the centre of what is drawn.
                if (Color.alpha(b.getPixel(i, j)) > 100) {
                    x += i;
                    y += j;
                    n++;
                }
            }
        }
        // Both coordinates are divided by the width, so the point is scaled evenly into a square
        // of side size. For example, a centre of (300, 300) in a 600-wide view with size 400 gives
        // (200, 200). If nothing is drawn, n is 0 and the long division throws
        // ArithmeticException.
        return new int[]{(int) (x * size / n / b.getWidth()), (int) (y * size / n / b.getWidth())};
    }

    static void tap(RecyclerView rv, int position) {
        // Idling first lets the RecyclerView lay out its rows so a holder exists for the position;
        // idling afterwards runs what the click posted.
        idleFor(50);
        rv.findViewHolderForAdapterPosition(position).itemView.performClick();
        idleFor(50);
    }

    static void pick(GridView grid, int position) {
        idleFor(50);
        // Calls the grid's item listener with the position as both position and id; the child has
        // to be laid out already.
        grid.performItemClick(grid.getChildAt(position), position, position);
    }

    static boolean has(Bitmap b, int argb) {
        for (int y = 0; y < b.getHeight(); y++) {
            for (int x = 0; x < b.getWidth(); x++) {
                int p = b.getPixel(x, y);
                // True when some pixel is within 7 of the target on each of alpha, red, green and
                // blue.
                if (Math.abs(Color.alpha(p) - Color.alpha(argb)) < 8 && Math.abs(Color.red(p) - Color.red(argb)) < 8
                        && Math.abs(Color.green(p) - Color.green(argb)) < 8 && Math.abs(Color.blue(p) - Color.blue(argb)) < 8) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Opens the Sticker tab and taps the first Colorful_Cool sticker, a filled circle; returns its centre colour. */
    static int addSticker(SelectEffectActivity a) {
        // Opening the tab fills the sticker list that the index is looked up in.
        a.findViewById(R.id.ll_ibAddStrickers).performClick();
        // The sticker is found by its path, since the list order follows the folder listing.
        int cool = a.stickerArrayList.indexOf(Glob.getStickerPath(a) + "Colorful_Cool/cool_1.png");
        tap(a.rvselect_strickers, cool);
        // The new sticker view is added last to the container and is held in sfv.
        assertSame(a.sfv, a.llContainer.getChildAt(a.llContainer.getChildCount() - 1));
        return BitmapFactory.decodeFile(a.stickerArrayList.get(cool)).getPixel(100, 100);
    }

    /** Goes through the Text screen: red text on white, half opacity, a font and a shadow. */
    static void addText(SelectEffectActivity a) {
        a.findViewById(R.id.ll_text_click).performClick();
        // The text tool starts TextnewActivity for a result, and the same intent is handed back to
        // receiveResult at the end.
        Intent intent = shadowOf(a).getNextStartedActivity();
        TextnewActivity t = Robolectric.buildActivity(TextnewActivity.class, intent).setup().get();
        t.findViewById(R.id.imgTextOk).performClick();
        // Empty text is refused with a toast, and the screen stays open.
        assertEquals("Please Enter Some Text", ShadowToast.getTextOfLatestToast());
        assertFalse(t.isFinishing());

        t.edText.setText("Hi");
        Typeface typeface = t.edText.getTypeface();
        pick(t.gridFont, 1);
        assertNotSame(typeface, t.edText.getTypeface());
        t.findViewById(R.id.txtColor).performClick();
        pick(t.gridTextColor, 2);
        t.findViewById(R.id.txtBg).performClick();
        pick(t.gridTextBg, 1);
        t.findViewById(R.id.txtOpacity).performClick();
        // A progress of 128 out of 255 gives the half alpha that the text test looks for.
        t.seekBarOpacity.setProgress(128);
        t.findViewById(R.id.txtShadow).performClick();
        t.yesShadowBtn.performClick();
        // The shadow button sets a shadow radius of 3.
        assertEquals(3f, t.edText.getShadowRadius(), 0);
        idleFor(50);
        t.findViewById(R.id.imgTextOk).performClick();
        assertTrue(t.isFinishing());
        // Feeds the text screen's result back as the system would, which adds the text sticker to
        // the effect screen.
        shadowOf(a).receiveResult(intent, shadowOf(t).getResultCode(), shadowOf(t).getResultIntent());
        idleFor(50);
    }

    @Test
    public void stickerCategoriesShowTheirStickersAndTappedStickerMoves() throws Exception {
        SelectEffectActivity a = PhotoEffectTest.effect(Color.GRAY);
        a.findViewById(R.id.ll_ibAddStrickers).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.stickerLayout).getVisibility());
        assertEquals(2, a.stickerCategoryArrayList.size());
        // There are two categories in folder-listing order, so the index of wishes is found by its
        // path.
        int wishes = a.stickerCategoryArrayList.get(0).getPath().contains("/wishes/") ? 0 : 1;
        assertTrue(a.stickerCategoryArrayList.get(1 - wishes).getPath().contains("/Colorful_Cool/"));
        tap(a.rvcat_strickers, wishes);
        assertTrue(a.stickerCategoryArrayList.get(wishes).isSelected());
        // Rows laid out: wishes shows two stickers and Colorful_Cool shows three.
        assertEquals(2, a.rvselect_strickers.getChildCount());
        assertTrue(a.stickerArrayList.get(0).contains("/wishes/wish_"));
        tap(a.rvcat_strickers, 1 - wishes);
        assertEquals(3, a.rvselect_strickers.getChildCount());

        MediaPlayer music = a.mPlayer;
        int colour = addSticker(a);
        // Adding a sticker releases the player that was playing the theme music, so it ends up in
        // the END state.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(music).getState());
        ClgSingleFingerView s = a.sfv;
        float w = s.getWidth(), h = s.getHeight();
        // The sticker sits in the middle at half the preview's size; dragging moves it a quarter to the right.
        assertNear(colour, pixel(s, w * 0.35f, h / 2), 4);
        assertEquals(0, Color.alpha(pixel(s, w * 0.85f, h / 2)));
        drag(s, w / 2, h / 2, w * 0.75f, h / 2);
        assertEquals(0, Color.alpha(pixel(s, w * 0.35f, h / 2)));
        assertNear(colour, pixel(s, w * 0.85f, h / 2), 4);
    }

    @Test
    public void textScreenMakesStyledTextSticker() throws Exception {
        SelectEffectActivity a = PhotoEffectTest.effect(Color.GRAY);
        addText(a);
        Bitmap text = TextnewActivity.bmap_text_new;
        // The text bitmap holds both the background colour and the text colour, each at the half
        // opacity chosen.
        assertTrue(has(text, Color.argb(128, 255, 255, 255)));
        assertTrue(has(text, Color.argb(128, 0xF4, 0x43, 0x36)));
        assertSame(a.sfv2, a.llContainer.getChildAt(a.llContainer.getChildCount() - 1));
        // The text sticker is drawn in the middle of its own view.
        assertTrue(Color.alpha(pixel(a.sfv2, a.sfv2.getWidth() / 2f, a.sfv2.getHeight() / 2f)) > 100);
    }

    @Test
    public void frameTabLaysBorderAndFirstClearsIt() throws Exception {
        SelectEffectActivity a = PhotoEffectTest.effect(Color.GRAY);
        a.findViewById(R.id.ll_frame_click).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.frameLayout).getVisibility());
        // The list has one row per file in the Border asset folder.
        assertEquals(a.getAssets().list("Border").length, a.recyclerFrameEffect.getAdapter().getItemCount());
        tap(a.recyclerFrameEffect, 2);
        Bitmap frame = shown(a.findViewById(R.id.mIvFrame));
        assertEquals(1000, frame.getWidth());
        // The frame is shown 1000 pixels wide, and its pixel (5, 500) must equal the source
        // border's pixel (2, 240), the same edge point at the source's scale.
        assertEquals(SelectEffectActivity.borderArrayList(a).get(2).getPixel(2, 240), frame.getPixel(5, 500));
        // Row 0 removes the frame.
        tap(a.recyclerFrameEffect, 0);
        assertNull(shown(a.findViewById(R.id.mIvFrame)));
    }

    @Test
    public void renderCarriesStickerTextAndFrame() throws Exception {
        // A photo colour that the sticker, text and frame checks can each be told apart from.
        int photo = Color.rgb(0x20, 0x60, 0xA0);
        SelectEffectActivity a = PhotoEffectTest.effect(photo);
        int colour = addSticker(a);
        // The first sticker is kept here because the second addSticker replaces sfv.
        ClgSingleFingerView first = a.sfv;
        addSticker(a);
        addText(a);
        // The preview changes size with the tab panels, so the stickers are found where they are drawn.
        a.sfv2.hidePushView();
        int[] t = spot(a.sfv2, a.sfv2.getWidth());
        // Moves the text down to 80% of the view's height, away from the stickers in the middle.
        drag(a.sfv2, t[0], t[1], t[0], a.sfv2.getHeight() * 0.8f);
        a.findViewById(R.id.ll_frame_click).performClick();
        tap(a.recyclerFrameEffect, 2);
        // Touching the earlier sticker shows its handle, which Done hides with the others.
        int[] f = spot(first, first.getWidth());
        drag(first, f[0], f[1], f[0], f[1]);
        // Progress is not checked in this test, so an empty list is passed.
        File video = PhotoEffectTest.render(a, new ArrayList<>());
        File still = new File(TestHost.app().APP_DIRECTORY, "bitmap_temp.png");
        assertFalse(has(BitmapFactory.decodeFile(still.getPath()), Color.rgb(0x3F, 0x51, 0xB5)));

        // spot() scales each centre into a 400-wide square, the coordinates used to read the video
        // frame.
        int[] s = spot(a.sfv, 400);
        assertNear(colour, rgb(video, s[0], s[1]), 16);
        t = spot(a.sfv2, 400);
        int text = rgb(video, t[0], t[1]);
        // At the text's spot, the red and blue must differ from the photo's by more than 60 in
        // total, which shows the text was drawn there.
        assertTrue(Integer.toHexString(text), Math.abs(Color.red(text) - 0x20) + Math.abs(Color.blue(text) - 0xA0) > 60);
        // The left edge of the video at (8, 200) matches the border that was picked.
        assertNear(SelectEffectActivity.borderArrayList(a).get(2).getPixel(2, 240), rgb(video, 8, 200), 16);
        // A point away from the stickers, text and border keeps the photo's colour.
        assertNear(photo, rgb(video, 300, 100), 16);
    }

    @Test
    public void stickerHandleScalesAndRotatesAndOutsideTouchesPassThrough() {
        // A standalone view, 400 square, showing a 100-pixel bitmap whose left half is red and
        // right half blue, so a turn shows up as the halves changing place.
        ClgSingleFingerView v = new ClgSingleFingerView(TestHost.app());
        Bitmap b = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.RED);
        Paint blue = new Paint();
        blue.setColor(Color.BLUE);
        new Canvas(b).drawRect(50, 0, 100, 100, blue);
        v.setDrawable(new BitmapDrawable(TestHost.app().getResources(), b));
        v.layout(0, 0, 400, 400);
        v.showPushView();
        // Placed at twice its size in the middle: (100,100) to (300,300), red on the left.
        assertEquals(Color.RED, pixel(v, 150, 200));
        assertEquals(Color.BLUE, pixel(v, 250, 200));
        // A touch outside the sticker returns false, leaving it for the views below.
        assertFalse(touch(v, MotionEvent.ACTION_DOWN, 20, 20));

        // Dragging the handle from corner (300, 300) to (100, 300) keeps its distance from the
        // centre (200, 200) and turns it by 90 degrees. Red moves to the top and blue to the
        // bottom, the sticker still spans 100 to 300, and y 70 stays empty.
        drag(v, 300, 300, 100, 300);
        assertEquals(Color.RED, pixel(v, 200, 150));
        assertEquals(Color.BLUE, pixel(v, 200, 250));
        assertEquals(0, Color.alpha(pixel(v, 200, 70)));
        // Moving the handle to (50, 350), at 150√2 from the centre instead of 100√2, scales the
        // sticker by 1.5. It now spans 50 to 350, which covers y 70 and y 330.
        drag(v, 100, 300, 50, 350);
        assertEquals(Color.RED, pixel(v, 200, 70));
        assertEquals(Color.BLUE, pixel(v, 200, 330));
    }
}
