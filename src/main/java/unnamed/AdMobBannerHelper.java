/*
 * Loads a banner into a container, trying a Facebook banner first and falling back to an AdMob
 * banner when that fails. The AdMob path looks up an AdView already placed inside the container
 * and requests an ad. It shows or hides that view from load and close callbacks and reports load
 * failure to an optional listener.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.zenmenix.igsaver.R;

public class AdMobBannerHelper
{
    public RelativeLayout adContainer;
    public RelativeLayout altAdContainer;

    /**
     * Despite its name, this overload starts with the Facebook banner; only that banner's error
     * callback leads to the AdMob overload, which gets a null listener so an AdMob failure ends
     * the chain.
     */
    public static void loadAdMobBanner(final Context context, final RelativeLayout adContainer) {
        FacebookBannerHelper.loadFacebookBanner(context, adContainer, new FacebookBannerHelper.FacebookBannerListener() {
            @Override
            public void onError() {
                AdMobBannerHelper.loadAdMobBanner(context, adContainer, null);
            }
        });
    }

    public static void loadAdMobBanner(Context context, final RelativeLayout adContainer, final AdMobBannerListener listener) {
        // ad banner code
        MobileAds.initialize(context);
        // The AdView must already sit in the container's layout under ggAdView; if it is missing
        // the method returns after initialization and no request is sent.
        final AdView adView = adContainer.findViewById(R.id.ggAdView);
        final AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("YOUR_TEST_DEVICE_ID")
                .build();
        if (adView == null) {
            return;
        }
        adView.loadAd(adRequest);

        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // The view becomes visible only once an ad arrives, and it is hidden again when
                // the ad is closed.
                adView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // A null listener, as passed by the fallback path, makes an AdMob load failure
                // silent.
                if (listener != null) {
                    listener.onError();
                }
            }

            @Override
            public void onAdOpened() {

            }

            @Override
            public void onAdLeftApplication() {

            }

            @Override
            public void onAdClosed() {
                adView.setVisibility(View.GONE);
            }
        });
    }

    public interface AdMobBannerListener
    {
        void onError();
    }
}
