package animation.effect.movie.maker.Model;

/**
 * The chosen music track. track_duration is in milliseconds; 0 or less means it is not known yet
 * and is read from the file when a video is rendered.
 */
public class MusicData {

    public String track_data;
    public long track_duration;
    public String track_Title;

    public String getTrack_data() {
        return track_data;
    }
}
