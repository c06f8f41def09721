/*
 * Robolectric tests of the download page, run against a local HttpServer that serves post pages
 * and their media. Before each test a new server and a new MainActivity are started, and the
 * activity's download fragment is kept in page. The tests look up URLs and then check the preview,
 * the enabled state and colour of the three action buttons, the save-name dialog with its queued
 * DownloadManager request, and the intents that repost and open-app build. Lookups go through
 * TestSupport.lookUp, which, going by the assertions, returns null on success and the shown error
 * text on failure. The nested MediaProvider answers the content calls that
 * MediaStore.Images.Media.insertImage makes, so the repost path can run.
 */
package com.zenmenix.igsaver;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.concurrent.TimeUnit;

import unnamed.AppSettings;
import unnamed.DownloadFragment;
import unnamed.LinkInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DownloadPageTest {
    private HttpServer server;
    private String base;
    private MainActivity activity;
    private DownloadFragment page;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.serve();
        // Loopback address plus the port the server was bound to; the invalid-URL case later
        // builds the same address with the host localhost.
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        activity = TestSupport.start();
        page = TestSupport.downloadPage(activity);
    }

    @After
    public void tearDown() {
        // Zero delay closes the server at once, without waiting for open exchanges to finish.
        server.stop(0);
    }

    private String lookUp(String url) throws InterruptedException {
        return TestSupport.lookUp(activity, url);
    }

    /**
     * The image, video and repost buttons must agree on both the enabled flag and the text colour:
     * colorSave when enabled, colorSave50 when disabled.
     */
    private void assertActions(boolean enabled) {
        int color = activity.getColor(enabled ? R.color.colorSave : R.color.colorSave50);
        for (int id : new int[]{R.id.txt_save_image, R.id.txt_save_video, R.id.txt_repost}) {
            TextView action = activity.findViewById(id);
            assertEquals(enabled, action.isEnabled());
            assertEquals(color, action.getCurrentTextColor());
        }
    }

    @Test
    public void lookupPreviewsThePostAndEnablesItsActions() throws Exception {
        // A null result means the lookup succeeded; the preview must then hold a decoded bitmap 40
        // pixels wide.
        assertEquals(null, lookUp(base + "/p/post"));
        ImageView preview = activity.findViewById(R.id.img_main);
        assertNotNull(((BitmapDrawable) preview.getDrawable()).getBitmap());
        assertEquals(40, preview.getDrawable().getIntrinsicWidth());
        assertActions(true);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.imv_play).getVisibility());
        // The progress dialog shown during the lookup must be dismissed once it ends.
        assertFalse(page.progressDialog.isShowing());
    }

    @Test
    public void lookupFailuresShowTheirMessageAndDisableTheActions() throws Exception {
        // Start from a successful lookup, so the checks below prove that a failure turns the
        // actions off, not merely that they stayed off.
        lookUp(base + "/p/post");
        assertEquals("Load Image Failed", lookUp(base + "/p/broken"));
        assertActions(false);
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.imv_play).getVisibility());
        assertFalse(page.progressDialog.isShowing());

        // Five inputs that must each be rejected as invalid: an empty string, the same server
        // addressed by localhost, and three other paths on the server.
        for (String invalid : new String[]{"", "http://localhost:" + server.getAddress().getPort() + "/p/post",
                base + "/p/plain", base + "/p/none", base + "/p/cut"}) {
            // Each rejected input follows a fresh good lookup, so every pass sees the actions go
            // from enabled to disabled.
            lookUp(base + "/p/post");
            assertEquals(invalid, "Invalid URL", lookUp(invalid));
            assertActions(false);
        }

        lookUp(base + "/p/post");
        ConnectivityManager network = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network: the search click must toast "Connection fail" and make no lookup.
        shadowOf(network).setActiveNetworkInfo(null);
        LinkInfo before = page.result;
        activity.findViewById(R.id.img_search_url).performClick();
        assertEquals("Connection fail", ShadowToast.getTextOfLatestToast());
        assertActions(false);
        // Reference comparison: the previous LinkInfo must still be the same object, so nothing
        // replaced the result.
        assertTrue(before == page.result);
    }

    @Test
    public void instagramLinkOnTheClipboardFillsTheFieldOnResume() {
        // A separate activity built through its own controller, because pause and resume must be
        // driven by hand; setup() runs it through create, start and resume.
        ActivityController<MainActivity> app = Robolectric.buildActivity(MainActivity.class).setup();
        EditText field = app.get().findViewById(R.id.edt_url);
        ClipboardManager clipboard = (ClipboardManager) app.get().getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("link", "https://www.instagram.com/p/abc/"));
        // The field is filled on resume, so the clip has to be placed before a pause and resume
        // cycle.
        app.pause().resume();
        assertEquals("https://www.instagram.com/p/abc/", field.getText().toString());

        clipboard.setPrimaryClip(ClipData.newPlainText("text", "https://example.com/p/abc/"));
        app.pause().resume();
        // A link to another site is ignored, and the field keeps the link that was already there.
        assertEquals("https://www.instagram.com/p/abc/", field.getText().toString());
    }

    /** Saves through the name dialog; returns the destination of the request it made. */
    private Uri save(int action, String name, String title, String label, String folder, String hint) {
        // TestSupport.save runs the dialog for the given action and name; by the time it returns,
        // the dialog has closed, as asserted below.
        Dialog dialog = TestSupport.save(activity, action, name);
        assertEquals(title, ((TextView) dialog.findViewById(R.id.dialog_title_tv)).getText().toString());
        assertEquals(label, ((TextView) dialog.findViewById(R.id.dialog_name_tv)).getText().toString());
        // The path field shows the external storage path followed by the action's folder.
        assertEquals(AppSettings.externalStoragePath + folder,
                ((TextView) dialog.findViewById(R.id.dialog_path_edt)).getText().toString());
        assertEquals(hint, ((EditText) dialog.findViewById(R.id.dialog_name_edt)).getHint().toString());
        assertFalse(dialog.isShowing());
        // Saving moves the pager to page 2.
        assertEquals(2, activity.viewPager.getCurrentItem());
        // Destination of the DownloadManager request that the save queued.
        return shadowOf(TestSupport.lastRequest(activity)).getDestination();
    }

    private String firstDownloadingRow() {
        // Half a second of main-looper time lets the updates to the in-progress list run first.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        ListView list = activity.findViewById(R.id.list_downloading);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.dowloading_layout).getVisibility());
        // Row 0 is built straight from the adapter with no recycled view, so the check does not
        // depend on the list having been laid out.
        View row = list.getAdapter().getView(0, null, list);
        return ((TextView) row.findViewById(R.id.tvDownloadingTitle)).getText().toString();
    }

    @Test
    public void saveQueuesTheImageOrVideoAndShowsItInProgress() throws Exception {
        File storage = Environment.getExternalStorageDirectory();
        lookUp(base + "/p/post");
        Uri image = save(R.id.txt_save_image, "cat", "Set Image Name", "Image Name",
                "/InstaDownload/Images", "Inst-image.jpg");
        // The typed name "cat" gets ".jpg" appended and is placed under InstaDownload/Images.
        assertEquals(Uri.fromFile(new File(storage, "InstaDownload/Images/cat.jpg")), image);
        assertEquals("cat.jpg", firstDownloadingRow());

        // Saving left the pager on page 2; the left arrow steps back to the download page for the
        // next save.
        activity.findViewById(R.id.main_btn_navi_feft).performClick();
        // An empty name falls back to the field's hint, so the file is saved as Inst-video.mp4.
        Uri video = save(R.id.txt_save_video, "", "Set Video Name", "Video Name",
                "/InstaDownload/Videos", "Inst-video.mp4");
        assertEquals(Uri.fromFile(new File(storage, "InstaDownload/Videos/Inst-video.mp4")), video);
        assertEquals("Inst-video.mp4", firstDownloadingRow());
    }

    private void installInstagram() {
        // Registers a main activity with a launcher filter for the com.instagram.android package,
        // so the package manager reports it installed and launchable.
        ComponentName main = new ComponentName("com.instagram.android", "com.instagram.android.Main");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(main, launcher);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void repostSendsThePreviewToInstagramOrOpensItsStorePage() throws Exception {
        lookUp(base + "/p/post");
        activity.findViewById(R.id.txt_repost).performClick();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Uri.parse("market://details?id=com.instagram.android"), store.getData());

        installInstagram();
        // Registers MediaProvider under the authority "media", where the media store calls made
        // during repost resolve.
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        // With full set, insert returns null, so repost still sends ACTION_SEND but the intent has
        // no stream.
        MediaProvider.full = true;
        activity.findViewById(R.id.txt_repost).performClick();
        Intent unstored = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, unstored.getAction());
        assertNull(unstored.getParcelableExtra(Intent.EXTRA_STREAM));

        MediaProvider.full = false;
        activity.findViewById(R.id.txt_repost).performClick();
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("com.instagram.android", share.getPackage());
        assertEquals("image/jpeg", share.getType());
        Uri posted = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("media", posted.getAuthority());
        // The image bytes reached the file that openFile hands out.
        assertTrue(MediaProvider.stored.length() > 0);
    }

    @Test
    public void openInstagramStartsItOrSaysItCannot() {
        activity.findViewById(R.id.img_open_instagram).performClick();
        // The package is not installed yet, so only the error toast appears.
        assertEquals("Error! Can't open Instagram", ShadowToast.getTextOfLatestToast());

        installInstagram();
        activity.findViewById(R.id.img_open_instagram).performClick();
        assertEquals("com.instagram.android", shadowOf(activity).getNextStartedActivity().getPackage());
    }

    /** The phone's media store, as far as MediaStore.Images.Media.insertImage uses it. */
    public static class MediaProvider extends ContentProvider {
        /**
         * Static so the test can read it after Robolectric creates the provider; openFile hands
         * out this one file whatever the URI.
         */
        static File stored;
        /** A full media store takes no new rows. */
        static boolean full;

        @Override
        public boolean onCreate() {
            // Created when the provider is set up, in the test context's cache directory.
            stored = new File(getContext().getCacheDir(), "media-1");
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Each accepted insert returns row 1 under the given URI, so every image is saved to
            // the same row.
            return full ? null : ContentUris.withAppendedId(uri, 1);
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // parseMode turns the mode string, such as "w" or "rw", into the flags that
            // ParcelFileDescriptor.open needs.
            return ParcelFileDescriptor.open(stored, ParcelFileDescriptor.parseMode(mode));
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            // Reports one changed row for every update, whatever the selection.
            return 1;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // No rows are ever returned to a query.
            return null;
        }

        @Override
        public String getType(Uri uri) {
            // Every URI is reported as a JPEG image.
            return "image/jpeg";
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }
    }
}
