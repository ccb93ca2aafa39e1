package animation.effect.movie.maker.Model;

/**
 * One theme of the online store: its name, preview icon URL, zip URL and zip size in bytes. The
 * download progress is measured against that size.
 */
public class DownlaodTheme {

    private final String name;
    private final String icon;
    private final String zip;
    private final int zipSize;

    public DownlaodTheme(String name, String icon, String zip, int zipSize) {
        this.name = name;
        this.icon = icon;
        this.zip = zip;
        this.zipSize = zipSize;
    }

    public String getName() {
        return name;
    }

    public String getIcon() {
        return icon;
    }

    public String getZip() {
        return zip;
    }

    public int getZipSize() {
        return zipSize;
    }
}
