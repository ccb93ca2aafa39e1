package animation.effect.movie.maker.Utill;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.util.List;

/**
 * Plays a list of image files in an ImageView as a looping frame animation.
 */
public class AnimationsContainer {

    private static AnimationsContainer instance;

    public static AnimationsContainer getInstance(Context context) {
        if (instance == null) {
            instance = new AnimationsContainer();
        }
        return instance;
    }

    public FramesSequenceAnimation createFrameByFrameAnimation(ImageView imageView, List<String> frames, int fps) {
        return new FramesSequenceAnimation(imageView, frames, fps);
    }

    /**
     * Frames are decoded one at a time on the main thread when due, so only the shown frame is
     * held in memory. stop() keeps the position, so the next start() goes on from there.
     */
    public class FramesSequenceAnimation {

        private final Handler handler = new Handler(Looper.getMainLooper());
        private final ImageView imageView;
        private final List<String> frames;
        private final long delay;
        private int index = 0;
        private boolean running = false;

        private final Runnable nextFrame = new Runnable() {
            @Override
            public void run() {
                if (!running || frames.isEmpty()) {
                    return;
                }
                imageView.setImageBitmap(BitmapFactory.decodeFile(frames.get(index)));
                index = (index + 1) % frames.size();
                handler.postDelayed(this, delay);
            }
        };

        FramesSequenceAnimation(ImageView imageView, List<String> frames, int fps) {
            this.imageView = imageView;
            this.frames = frames;
            this.delay = 1000 / fps;
        }

        public void start() {
            if (running) {
                return;
            }
            running = true;
            handler.post(nextFrame);
        }

        public void stop() {
            running = false;
            handler.removeCallbacks(nextFrame);
        }
    }
}
