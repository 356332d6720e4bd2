package image;

import android.graphics.drawable.Drawable;

/** Result of an ImageLoader load: the drawable with its intrinsic size, or a failure code. */
public interface DrawableLoadListener {
    /** errorCode of a load that failed (bad address, no network, undecodable data). */
    int LOAD_FAILED = -1000;

    void onLoaded(Drawable drawable, int width, int height);

    void onFailed(int errorCode);
}
