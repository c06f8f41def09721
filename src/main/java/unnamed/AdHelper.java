/*
 * Wraps the shared AdNetworkManager singleton. initAdNetworks registers a fixed list of nine
 * network configurations. The other methods either show a ready interstitial or ask the manager to
 * request ads. maybeShowAd first gates on a random draw; when the manager is ready it shows the
 * interstitial, and on dismissal it requests ads again through showFallbackAd.
 */
package unnamed;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Random;

public class AdHelper {
    public static void initAdNetworks() {
        ArrayList<AdNetworkConfig> list = new ArrayList<>();
        // Each entry carries two identical name strings, an id string and a number; the numbers
        // fall from 260 to 10 in list order, and the list is handed to setNetworks as built.
        list.add(new AdNetworkConfig("facebook", "facebook", "YOUR_FACEBOOK_PLACEMENT_ID", 260));
        list.add(new AdNetworkConfig("admob", "admob", "YOUR_ADMOB_AD_UNIT_ID", 250));
        list.add(new AdNetworkConfig("leadbolt", "leadbolt", "YOUR_LEADBOLT_APP_KEY", 230));
        list.add(new AdNetworkConfig("mintegral", "mintegral", "", 220));
        list.add(new AdNetworkConfig("startapp", "startapp", "YOUR_STARTAPP_ID", 210));
        list.add(new AdNetworkConfig("vungle", "vungle", "", 190));
        list.add(new AdNetworkConfig("adincube", "adincube", "YOUR_ADINCUBE_APP_KEY", 180));
        list.add(new AdNetworkConfig("heyzap", "heyzap", "YOUR_HEYZAP_PUBLISHER_ID", 150));
        list.add(new AdNetworkConfig("unity", "unity", "YOUR_UNITY_GAME_ID", 10));

        AdNetworkManager.getInstance().setNetworks(list);
    }

    public static void showAd(Activity cx) {
        AdNetworkManager.getInstance().requestAds(cx);
    }

    public static boolean ready() {
        return AdNetworkManager.getInstance().ready();
    }

    public static void maybeShowAd(Activity context, int probability) {
        Random rand = new Random();
        // r is uniform over 0 to 99 and values 80 through 99 pass the check below, so r = 85
        // continues while r = 79 ends the call with no effect.
        int r = rand.nextInt(100);
        // acts on roughly one call in five
        if (r >= 80) {
            if (ready()) {
                FullscreenAd iad = AdNetworkManager.getInstance().getInterstitial();
                // A ready manager may still hand back no interstitial or one that is not ready;
                // the call then ends quietly.
                if (iad == null || !iad.ready()) {
                    return;
                } else {
                    // call showFallbackAd once the shown ad is dismissed
                    iad.setOnDismissListener(() -> AdHelper.showFallbackAd(context));
                    iad.show(context);
                }
            } else {
                // When the manager is not ready this call shows nothing itself and only starts a
                // request through the manager.
                AdHelper.showAd(context);
            }
        }
    }

    private static void showFallbackAd(Activity context) {
        AdHelper.showAd(context);
    }

}
