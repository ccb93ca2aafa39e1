package animation.effect.movie.maker.Utill;

/**
 * Result of a background task. It carries the exception that stopped the task, if any.
 */
public class TaskDto {

    private Exception error;

    public void setError(Exception error) {
        this.error = error;
    }

    public boolean hasError() {
        return error != null;
    }
}
