/*
 * Callback that reports image and video progress separately, then completion with a type string.
 */
package animation.effect.movie.maker.Utill;

public interface OnProgressReceiver {

    void onImageProgressUpdate(int nProgress);

    void onVideoProgressUpdate(int nProgress);

    void onProgressFinish(String strNotificationType);
}
