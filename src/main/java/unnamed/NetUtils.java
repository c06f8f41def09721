/*
 * Blocking HTTP helpers plus a connectivity check; the network calls must not run on the Android
 * main thread, which rejects network access. fetchLinkInfo sends a GET, follows at most one
 * redirect, and copies the og:image and og:video meta content values into a LinkInfo.
 * fetchAdConfig POSTs the package id as JSON and maps the JSON reply onto an AdConfig. Each opens
 * an HttpURLConnection and disconnects it in a finally block.
 */
package unnamed;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONObject;

public class NetUtils {
    private static final String ADS_URL = "https://ads.example/api/app/v1/AppGetAdsTypeByPosition";

    /**
     * True whenever there is an active network, with no check that it is actually connected.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null;
    }

    /**
     * Returns null on a malformed URL or an I/O failure. A final status other than 200, or a page
     * with neither tag, gives a LinkInfo whose success stays false.
     */
    public LinkInfo fetchLinkInfo(String urlString) {
        LinkInfo linkInfo = new LinkInfo();
        HttpURLConnection connection = null;

        try {
            URL url = new URL(urlString);
            String host = url.getHost();

            if (host == null || host.indexOf(".") == -1) {
                throw new MalformedURLException("Host invalid");
            }

            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("GET");
            connection.setRequestProperty("Content-Type", "text/plain; charset=utf-8");
            connection.connect();

            int status = connection.getResponseCode();
            boolean redirect = false;

            if (status != HttpURLConnection.HTTP_OK) {

                // Only 301, 302 and 303 count as redirects, and only one hop is followed; the
                // first response's Set-Cookie value is sent as Cookie on the new request.
                if (status == HttpURLConnection.HTTP_MOVED_TEMP || status == HttpURLConnection.HTTP_MOVED_PERM || status == HttpURLConnection.HTTP_SEE_OTHER) {
                    redirect = true;
                }
            }

            if (redirect) {
                String newUrl = connection.getHeaderField("Location");
                String cookies = connection.getHeaderField("Set-Cookie");
                connection.disconnect();
                connection = (HttpURLConnection) new URL(newUrl).openConnection();
                connection.setRequestProperty("Cookie", cookies);
            }

            // On the redirected connection, getResponseCode connects it implicitly.
            if (HttpURLConnection.HTTP_OK == connection.getResponseCode()) {
                InputStream is = connection.getInputStream();
                String rawHtml = InstaUtils.readStream(is);
                int startPos;

                String property_image_content = "<meta property=\"og:image\" content=\"";
                startPos = rawHtml.indexOf(property_image_content);
                if (-1 != startPos) {

                    // The tag-length constant equals the prefix length, so startPos lands on the
                    // value's first character, and the value ends at the next quote:
                    // content="a.jpg" yields a.jpg.
                    startPos += AppSettings.imageTagLength;
                    int endPos = rawHtml.indexOf("\"", startPos);
                    String foundUrl = rawHtml.substring(startPos, endPos);

                    linkInfo.setImageUrl(foundUrl);
                    linkInfo.setSuccess(true);
                }

                // The video tag is searched for independently, so success is true if either tag is
                // found.
                String property_video_content = "<meta property=\"og:video\" content=\"";
                startPos = rawHtml.indexOf(property_video_content);
                if (-1 != startPos) {

                    startPos += AppSettings.videoTagLength;
                    int endPos = rawHtml.indexOf("\"", startPos);
                    String foundUrl = rawHtml.substring(startPos, endPos);

                    linkInfo.setVideoUrl(foundUrl);
                    linkInfo.setSuccess(true);
                }
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
            linkInfo.setSuccess(false);
            linkInfo.setErrorCode(LinkInfo.LinkError.INVALID_URL);
            Log.d("aaa", "error = " + e.getLocalizedMessage());
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            linkInfo.setSuccess(false);
            linkInfo.setErrorCode(LinkInfo.LinkError.CONNECT_FAIL);
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        return linkInfo;
    }

    /**
     * Always returns an AdConfig. Fields are filled in order, so a failure part-way keeps the
     * earlier values: a reply without "Banner" sets active, codeVersion, welcomeMessage and
     * newPackageId, but leaves the three ad counts at 0.
     */
    public AdConfig fetchAdConfig(String packageId) {
        HttpURLConnection conn = null;
        AdConfig adConfig = new AdConfig();
        try {
            URL url = new URL(ADS_URL);
            conn = (HttpURLConnection) url.openConnection();
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json");
            conn.setRequestProperty("Accept", "application/json");
            conn.setRequestMethod("POST");

            JSONObject jsonParam = new JSONObject();
            // The request body is a single-field object, {"PackageID": packageId}.
            jsonParam.put("PackageID", packageId);

            OutputStreamWriter os = new OutputStreamWriter(conn.getOutputStream());
            os.write(jsonParam.toString());
            os.flush();

            String response = InstaUtils.readStream(conn.getInputStream());
            Log.d("aaaa", response);
            JSONObject obj = new JSONObject(response);
            // Only an "Active" value of exactly 1 turns ads on.
            adConfig.active = (obj.getInt("Active") == 1);
            adConfig.codeVersion = obj.getInt("CurrentCodeVersion");
            adConfig.welcomeMessage = obj.getString("WelcomeMsg");
            adConfig.newPackageId = obj.getString("NewPackageID");
            adConfig.bannerAds = obj.getInt("Banner");
            adConfig.popupAds = obj.getInt("Popup");
            adConfig.nativeAds = obj.getInt("Native");
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return adConfig;
    }

}
