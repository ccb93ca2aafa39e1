package animation.effect.movie.maker.music;

/**
 * The start and end of the chosen slice, in milliseconds.
 */
public class VideoPlayerState {
    private int start = 0;
    private int stop = 0;

    public void setStart(int start) {
        this.start = start;
    }

    public void setStop(int stop) {
        this.stop = stop;
    }
}
