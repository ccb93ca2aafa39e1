package animation.effect.movie.maker.TextStrickers;

/**
 * Tag set on a sticker view: its index in Utils.clgstickerviewsList and its text, empty for an
 * image sticker.
 */
public class ClgTagView {

    public int position;
    public String text;

    public ClgTagView(int position, String text) {
        this.position = position;
        this.text = text;
    }
}
