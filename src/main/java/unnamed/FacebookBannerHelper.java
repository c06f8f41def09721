/*
 * Creates an Audience Network banner, 50 dp high, from a placement id in string resources and
 * loads it. The view is added to the container only once an ad has loaded. Load errors go to an
 * optional listener, which AdMobBannerHelper uses to fall back to AdMob.
 */
package unnamed;

import android.content.Context;
import android.widget.RelativeLayout;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.zenmenix.igsaver.R;

public class FacebookBannerHelper
{
    public static void loadFacebookBanner(final Context context, final RelativeLayout adContainer, final FacebookBannerListener listener) {
        // Each call creates its own AdView; nothing here removes a banner added to the container
        // by an earlier call.
        final AdView adView = new AdView(context, context.getResources().getString(R.string.fan_banner_id), AdSize.BANNER_HEIGHT_50);
        final AdListener al = new AdListener() {
            @Override
            public void onError(final Ad ad, final AdError adError) {
                // ad failed to load callback
                if (listener != null) {
                    listener.onError();
                }
            }

            @Override
            public void onAdLoaded(final Ad ad) {
                // ad loaded callback
                adContainer.addView(adView);
            }

            @Override
            public void onAdClicked(final Ad ad) {
                // ad clicked callback
            }

            @Override
            public void onLoggingImpression(final Ad ad) {
                // ad impression logged callback
            }
        };
        // The listener is attached before loadAd so the load outcome reaches it.
        adView.setAdListener(al);
        adView.loadAd();
    }

    public interface FacebookBannerListener
    {
        void onError();
    }
}
