package animation.effect.movie.maker.music;

/**
 * One crumb of the file browser's path row: the folder name shown and the path it opens.
 */
public class Model_top_data {
    private String name;
    private String pathFile;

    public Model_top_data(String name, String pathFile) {
        this.name = name;
        this.pathFile = pathFile;
    }

    public String getName() {
        return name;
    }

    public String getPathFile() {
        return pathFile;
    }
}
