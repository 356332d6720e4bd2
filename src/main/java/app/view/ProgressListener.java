/*
 * Single callback that reports an integer progress value tagged with a string.
 */
package app.view;

public interface ProgressListener {
    void onProgress(String coin, int progress);
}
