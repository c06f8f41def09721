/*
 * Stand-in for the ad mediation layer's interstitial: it never gets ready, so it never shows and
 * is never dismissed.
 */
package unnamed;

import android.app.Activity;

public class FullscreenAd {
    public boolean ready() {
        return false;
    }

    public void setOnDismissListener(Runnable listener) {
    }

    public void show(Activity activity) {
    }
}
