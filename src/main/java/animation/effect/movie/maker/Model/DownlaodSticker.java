package animation.effect.movie.maker.Model;

/**
 * One sticker pack of the online store, with the same fields as a theme: its name, preview icon
 * URL, zip URL and zip size in bytes.
 */
public class DownlaodSticker extends DownlaodTheme {

    public DownlaodSticker(String name, String icon, String zip, int zipSize) {
        super(name, icon, zip, zipSize);
    }
}
