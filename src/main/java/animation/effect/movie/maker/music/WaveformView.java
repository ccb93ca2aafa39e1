/*
 * Draws one vertical line per pixel column, sized by the loudest frame gain on it and scaled
 * between the quietest and loudest gains found in setSoundFile. The conversion methods use the
 * sample rate and samples per frame copied there, so setSoundFile must come first. A gesture
 * detector that reports only flings sees each touch first. Down, move and up then reach the
 * listener, which is also called after every draw.
 */
package animation.effect.movie.maker.music;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import animation.effect.movie.maker.Soundfile.CheapSoundFile;

/**
 * Draws the loudness of a sound file's frames across the view's width and hands touches to a
 * listener. Its pixel scale, used to turn times into frames, is one pixel per frame of the sound
 * file, so no precision is lost to the width of the screen.
 */
public class WaveformView extends View {

    public interface WaveformListener {
        void waveformTouchStart(float x);

        void waveformTouchMove(float x);

        void waveformTouchEnd();

        void waveformFling(float velocity);

        void waveformDraw();
    }

    private final Paint mLinePaint = new Paint();
    private final Paint mCenterPaint = new Paint();
    private final GestureDetector mGestureDetector;
    private WaveformListener mListener;
    private CheapSoundFile mSoundFile;
    private int mSampleRate;
    private int mSamplesPerFrame;
    private int mMinGain;
    private int mMaxGain;

    public WaveformView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mLinePaint.setColor(Color.parseColor("#FF4081"));
        mCenterPaint.setColor(Color.parseColor("#9E9E9E"));
        // onFling returning true makes the detector mark the lifting event as handled, so a fling
        // ends with waveformFling and no waveformTouchEnd; down and move events still reach the
        // listener.
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (mListener != null) {
                    mListener.waveformFling(velocityX);
                }
                return true;
            }
        });
    }

    public void setListener(WaveformListener listener) {
        mListener = listener;
    }

    public void setSoundFile(CheapSoundFile soundFile) {
        mSoundFile = soundFile;
        // The file must not be null; its gains are read once here for the range and again on every
        // draw.
        mSampleRate = soundFile.getSampleRate();
        mSamplesPerFrame = soundFile.getSamplesPerFrame();
        // The drawing spans the quietest to the loudest frame, since MP3 gains sit in a narrow band.
        mMinGain = Integer.MAX_VALUE;
        // With no frames the minimum stays at Integer.MAX_VALUE, but onDraw then draws only the
        // centre line.
        mMaxGain = 0;
        int[] gains = soundFile.getFrameGains();
        for (int i = 0; i < soundFile.getNumFrames(); i++) {
            mMinGain = Math.min(mMinGain, gains[i]);
            mMaxGain = Math.max(mMaxGain, gains[i]);
        }
        invalidate();
    }

    public int millisecsToPixels(int msecs) {
        // Rounds to the nearest frame: at 44100 Hz and 1152 samples per frame, 1000 ms gives 38.28
        // + 0.5, so 38.
        return (int) (msecs * (double) mSampleRate / (1000.0 * mSamplesPerFrame) + 0.5);
    }

    public double pixelsToSeconds(int pixels) {
        // Not rounded: 38 pixels at the same rate give 38 * 1152 / 44100, about 0.993 s.
        return pixels * (double) mSamplesPerFrame / mSampleRate;
    }

    public int secondsToFrames(double seconds) {
        // Rounds to the nearest frame, so 0.993 s gives back 38.
        return (int) (seconds * mSampleRate / mSamplesPerFrame + 0.5);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mGestureDetector.onTouchEvent(event)) {
            return true;
        }
        if (mListener != null) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    mListener.waveformTouchStart(event.getX());
                    break;
                case MotionEvent.ACTION_MOVE:
                    mListener.waveformTouchMove(event.getX());
                    break;
                case MotionEvent.ACTION_UP:
                    mListener.waveformTouchEnd();
                    break;
            }
        }
        // Always taken, so the view keeps receiving the rest of a gesture even without a listener.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        float center = getHeight() / 2f;
        canvas.drawLine(0, center, width, center, mCenterPaint);
        if (mSoundFile != null && mSoundFile.getNumFrames() > 0 && width > 0) {
            int numFrames = mSoundFile.getNumFrames();
            int[] gains = mSoundFile.getFrameGains();
            // At least 1, so a file whose frames all share one gain doesn't divide by zero.
            int range = Math.max(1, mMaxGain - mMinGain);
            // Each column shows the loudest of the frames that fall on it.
            for (int x = 0; x < width; x++) {
                int start = (int) ((long) x * numFrames / width);
                // Long arithmetic keeps x * numFrames from overflowing; with more columns than
                // frames, e.g. 100 frames on 400 px, neighbouring columns repeat one frame, since
                // end is never below start + 1.
                int end = Math.max(start + 1, (int) ((long) (x + 1) * numFrames / width));
                int gain = mMinGain;
                for (int i = start; i < end && i < numFrames; i++) {
                    gain = Math.max(gain, gains[i]);
                }
                // Half-height runs from 10% to all of center - 1: with center 51, a gain halfway
                // through the range gives (0.1 + 0.45) * 50 = 27.5.
                float half = (0.1f + 0.9f * (gain - mMinGain) / range) * (center - 1);
                canvas.drawLine(x, center - half, x, center + half, mLinePaint);
            }
        }
        if (mListener != null) {
            mListener.waveformDraw();
        }
    }
}
