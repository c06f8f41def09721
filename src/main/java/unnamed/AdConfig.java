/*
 * Plain holder for ad settings that fetchAdConfig fills; its defaults mean inactive, zero counts
 * and no text.
 */
package unnamed;

public class AdConfig {
   public boolean active = false;
   public int codeVersion = 0;
   public int bannerAds = 0;
   public int popupAds = 0;
   public int nativeAds = 0;
   public String welcomeMessage = null;
   public String newPackageId = null;
}
