package animation.effect.movie.maker.Model;

/**
 * One track of the online music list, filled from the server's JSON.
 */
public class OnlineMusic {
    public int id;
    public String title;
    // Download address of the mp3.
    public String assets;
    // Size of the download in bytes, used as the total for the progress percentage.
    public int assets_size;
    // Length as the server writes it for display, e.g. "00:30".
    public String duration;
}
