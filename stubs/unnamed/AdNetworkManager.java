/*
 * Stand-in for the ad mediation layer's manager (the ad networks are not rebuilt): it keeps the
 * networks it is given, and no interstitial ever gets ready.
 */
package unnamed;

import android.app.Activity;

import java.util.ArrayList;

public class AdNetworkManager {
    private static final AdNetworkManager instance = new AdNetworkManager();
    private ArrayList<AdNetworkConfig> networks = new ArrayList<>();

    public static AdNetworkManager getInstance() {
        return instance;
    }

    public void setNetworks(ArrayList<AdNetworkConfig> networks) {
        this.networks = networks;
    }

    /** No network fills, so a request leaves nothing ready. */
    public void requestAds(Activity activity) {
    }

    public boolean ready() {
        return false;
    }

    public FullscreenAd getInterstitial() {
        return null;
    }
}
