/*
 * Stand-in for the ad mediation layer's interstitial: it never gets ready, so it never shows.
 */
package unnamed;

import android.app.Activity;

public class FullscreenAd {
    private Runnable onDismissListener;

    public boolean ready() {
        return false;
    }

    public void setOnDismissListener(Runnable listener) {
        onDismissListener = listener;
    }

    public void show(Activity activity) {
    }
}
