package animation.effect.movie.maker.Model;

/**
 * An installed effect theme: its folder name, its thumbnail and the folder that holds its
 * unzipped overlay frames.
 */
public class Theme {

    private String name;
    private String thumb;
    private String zip;

    public Theme(String name, String thumb, String zip) {
        this.name = name;
        this.thumb = thumb;
        this.zip = zip;
    }

    public String getName() {
        return name;
    }

    /**
     * The folder the theme's zip was unzipped into, not the zip file itself.
     */
    public String getZip() {
        return zip;
    }
}
