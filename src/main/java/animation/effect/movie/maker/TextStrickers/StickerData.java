package animation.effect.movie.maker.TextStrickers;

/**
 * A sticker placed on the preview and its index in Utils.clgstickerviewsList.
 */
public class StickerData {

    public ClgSingleFingerView singlefview;
    public int position;

    public StickerData(ClgSingleFingerView singlefview, int position) {
        this.singlefview = singlefview;
        this.position = position;
    }
}
