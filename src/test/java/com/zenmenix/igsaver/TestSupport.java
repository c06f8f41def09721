package com.zenmenix.igsaver;

import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.sun.net.httpserver.HttpServer;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import unnamed.DownloadFragment;
import unnamed.LinkInfo;

import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

/**
 * Shared by the tests: starts the app as the launcher does, and meets Robolectric's own gaps
 * (see shared/PROJECT.md) the way the platform would.
 */
public class TestSupport {

    /** Starts MainActivity through the manifest's application and lets the main looper settle. */
    public static MainActivity start() {
        // The image loader is a process-wide singleton; each test is a new process here.
        if (ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().destroy();
        }
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Robolectric's first download id is 0, which the app reads as "no id".
        DownloadManager manager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        // Spending id 0 on this dummy request makes the app's own downloads start at 1.
        manager.enqueue(new DownloadManager.Request(Uri.parse("http://localhost/first")));
        idle();
        // Forgets activities started during launch, so tests see only those their own steps start.
        shadowOf(activity).clearNextStartedActivities();
        return activity;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the work of other threads makes done true. */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        // At most 1000 rounds of 10 ms, about ten seconds, before the assertion fails.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle();
        }
        assertTrue(done.getAsBoolean());
    }

    public static DownloadFragment downloadPage(MainActivity activity) {
        // The stub pager adds one fragment per page in order, so index 1 is the download page.
        return (DownloadFragment) activity.getFragmentManager().getFragments().get(1);
    }

    /** Types the link, presses search and waits for the lookup and its preview; returns the toast. */
    public static String lookUp(MainActivity activity, String url) throws InterruptedException {
        DownloadFragment page = downloadPage(activity);
        // Taken before the click, so an earlier toast or result is not mistaken for this lookup's.
        int toasts = ShadowToast.shownToastCount();
        LinkInfo before = page.result;
        ((EditText) activity.findViewById(R.id.edt_url)).setText(url);
        activity.findViewById(R.id.img_search_url).performClick();
        // The result is compared by reference: any new object counts, even one equal to the old.
        waitFor(() -> ShadowToast.shownToastCount() > toasts
                || page.result != before && !page.progressDialog.isShowing());
        // Null when this lookup showed no toast, whatever earlier toasts said.
        return ShadowToast.shownToastCount() > toasts ? ShadowToast.getTextOfLatestToast() : null;
    }

    /** Presses a save action, names the file and confirms; returns the name dialog. */
    public static Dialog save(MainActivity activity, int action, String name) {
        activity.findViewById(action).performClick();
        // Taken without idling, so the click must open the name dialog at once.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.dialog_name_edt)).setText(name);
        dialog.findViewById(R.id.dialog_bt_ok).performClick();
        return dialog;
    }

    /** The request that the app made last. */
    public static DownloadManager.Request lastRequest(MainActivity activity) {
        ShadowDownloadManager manager = shadowOf((DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE));
        // The last index; the dummy request from start() holds index 0.
        return manager.getRequest(manager.getRequestCount() - 1);
    }

    public static byte[] png() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", out);
        return out.toByteArray();
    }

    /**
     * A web server on 127.0.0.1: /p/post has og:image and og:video, /p/plain neither, /p/broken
     * an og:image that is missing, /p/cut a post whose connection drops before its end,
     * /image.png a picture; anything else is a 404.
     */
    public static HttpServer serve() throws IOException {
        // Port 0 lets the system pick a free port; each handler call reads it back for its links.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String base = "http://127.0.0.1:" + server.getAddress().getPort();
            String path = exchange.getRequestURI().getPath();
            String image = "<meta property=\"og:image\" content=\"" + base;
            byte[] body = path.equals("/image.png") ? png()
                    : path.equals("/p/post") ? (image + "/image.png\" /><meta property=\"og:video\" content=\""
                    + base + "/video.mp4\" />").getBytes()
                    : path.equals("/p/broken") ? (image + "/missing.png\" />").getBytes()
                    : path.equals("/p/plain") || path.equals("/p/cut") ? "<html><title>plain</title></html>".getBytes() : null;
            // -1 sends a 404 with no body. For /p/cut the announced length is one byte more than
            // is written, so the reader meets the end early.
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length + (path.equals("/p/cut") ? 1 : 0));
            if (body != null) {
                exchange.getResponseBody().write(body);
                exchange.getResponseBody().flush();
            }
            exchange.close();
        });
        server.start();
        return server;
    }

    /**
     * Android's legacy-storage branch of the request (the app targets SDK 28): the folder lies
     * under external storage. An untitled request reads as "", as in the platform's table.
     */
    @Implements(DownloadManager.Request.class)
    public static class LegacyRequest extends ShadowDownloadManager.ShadowRequest {
        /**
         * Robolectric fills this with the request the shadow belongs to.
         */
        @RealObject
        DownloadManager.Request request;

        @Implementation
        @Override
        protected DownloadManager.Request setDestinationInExternalPublicDir(String dirType, String subPath) {
            File dir = new File(Environment.getExternalStorageDirectory(), dirType);
            dir.mkdirs();
            setDestinationFromBase(dir, subPath);
            // Returns the real request so calls chain as on the platform.
            return request;
        }

        @Override
        public CharSequence getTitle() {
            CharSequence title = super.getTitle();
            return title == null ? "" : title;
        }
    }
}
