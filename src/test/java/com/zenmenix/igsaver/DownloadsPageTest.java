/*
 * Robolectric tests of the saved-media page and the in-progress list. Files are written straight
 * into external storage under InstaDownload/Images and InstaDownload/Videos, with set modification
 * times, and an activity started afterwards lists them. A download ending is played by hand
 * through finish, which writes the file, sets the shadow request's status and hands
 * ACTION_DOWNLOAD_COMPLETE to each registered receiver. Rows are built straight from the list
 * adapter, and their open, share and delete buttons are clicked to check the intents, dialogs,
 * file removal and thumbnail cache eviction that follow.
 */
package com.zenmenix.igsaver;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import unnamed.DownloadsFragment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DownloadsPageTest {
    /**
     * The root of the external storage, under which the InstaDownload folders are created.
     */
    private final File storage = Environment.getExternalStorageDirectory();

    /**
     * Creates missing parent folders, writes the bytes, then sets the modification time, which
     * decides the list's order.
     */
    private File saved(String path, long modified, byte[] bytes) throws Exception {
        File file = new File(storage, path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), bytes);
        file.setLastModified(modified);
        return file;
    }

    private static ListView savedList(MainActivity activity) {
        return activity.findViewById(R.id.list_downloaded);
    }

    private static View row(MainActivity activity, int position) {
        // Builds a fresh row with no recycled view on each call, so clicks act on that row's own
        // listeners.
        return savedList(activity).getAdapter().getView(position, null, savedList(activity));
    }

    private static String title(View row) {
        return ((TextView) row.findViewById(R.id.tvFileName)).getText().toString();
    }

    @Test
    public void savedMediaListsNewestFirstWithTheBadgeOnVideos() throws Exception {
        // Started before any file exists, so the saved list must be empty.
        MainActivity empty = TestSupport.start();
        empty.findViewById(R.id.main_btn_navi_right).performClick();
        assertEquals(View.VISIBLE, empty.viewPager.getChildAt(2).getVisibility());
        assertEquals(0, savedList(empty).getAdapter().getCount());

        // Written out of order with times 1,000,000, 3,000,000 and 2,000,000 ms; the list must
        // come out new, mid, old, newest first and regardless of folder.
        saved("InstaDownload/Images/old.jpg", 1000000, TestSupport.png());
        saved("InstaDownload/Videos/new.mp4", 3000000, new byte[]{1});
        saved("InstaDownload/Images/mid.jpg", 2000000, TestSupport.png());
        // A second activity, started after the files exist, so its list includes them.
        MainActivity activity = TestSupport.start();
        assertEquals(3, savedList(activity).getAdapter().getCount());
        String[] titles = {"new.mp4", "mid.jpg", "old.jpg"};
        for (int i = 0; i < 3; i++) {
            assertEquals(titles[i], title(row(activity, i)));
            // Only row 0, the .mp4, shows the video badge; the image rows hide it with GONE.
            assertEquals(i == 0 ? View.VISIBLE : View.GONE, row(activity, i).findViewById(R.id.is_video_icon).getVisibility());
        }
    }

    /** Plays the platform's part: the download ends with this status and the broadcast goes out. */
    private static void finish(MainActivity activity, long id, DownloadManager.Request request, int status) throws Exception {
        if (status == DownloadManager.STATUS_SUCCESSFUL) {
            // A successful download must leave a real file at the request's destination, so PNG
            // bytes are written there.
            Files.write(new File(shadowOf(request).getDestination().getPath()).toPath(), TestSupport.png());
        }
        // The status is set on the shadow request, so a DownloadManager query for this id reports
        // it.
        shadowOf(request).setStatus(status);
        Intent done = new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id);
        // Android hands a receiver the context it was registered on (Robolectric hands its ContextImpl).
        for (BroadcastReceiver receiver : shadowOf(activity.getApplication()).getReceiversForIntent(done)) {
            // Called directly and synchronously, so the assertions after finish already see the
            // receiver's work.
            receiver.onReceive(activity, done);
        }
    }

    @Test
    public void finishedDownloadsLeaveTheProgressListAndJoinTheSavedOnes() throws Exception {
        HttpServer server = TestSupport.serve();
        MainActivity activity = TestSupport.start();
        // A successful lookup enables the save actions that the loop below uses.
        TestSupport.lookUp(activity, "http://127.0.0.1:" + server.getAddress().getPort() + "/p/post");
        View inProgress = activity.findViewById(R.id.dowloading_layout);
        ListView downloading = activity.findViewById(R.id.list_downloading);
        String[] names = {"first", "second", "failed"};
        for (String name : names) {
            TestSupport.save(activity, R.id.txt_save_image, name);
            // Half a second of looper time after each save lets its row join the in-progress list.
            ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        }
        assertEquals(3, downloading.getAdapter().getCount());
        assertEquals(View.VISIBLE, inProgress.getVisibility());
        DownloadManager manager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        // Download ids run 1 to 3 in the order the saves were queued; the first two succeed and
        // the third fails.
        for (int i = 0; i < 3; i++) {
            // Page 1 is selected before each completion, so a page change made by the receiver can
            // be seen.
            activity.selectPage(1, false);
            finish(activity, i + 1, shadowOf(manager).getRequest(i + 1),
                    i < 2 ? DownloadManager.STATUS_SUCCESSFUL : DownloadManager.STATUS_FAILED);
            assertEquals(i < 2 ? "SUCCESSFULLY DOWNLOAD" : "CANCELED DOWNLOAD", ShadowToast.getTextOfLatestToast());
            // Only the first completion moves the pager to page 2; later ones leave it on page 1.
            assertEquals(i == 0 ? 2 : 1, activity.viewPager.getCurrentItem());
            // Two seconds of looper time let the delayed removal from the in-progress list run.
            ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
            assertEquals(2 - i, downloading.getAdapter().getCount());
            // The in-progress count falls 2, 1, 0 while the saved count goes 1, 2, 2, since the
            // failed download adds no file.
            assertEquals(Math.min(i + 1, 2), savedList(activity).getAdapter().getCount());
        }
        assertEquals(View.GONE, inProgress.getVisibility());
        // second.jpg was written last, so it heads the newest-first list.
        assertEquals("second.jpg", title(row(activity, 0)));

        // A pager page out of range is detached, and attached again on return; a new page may get
        // its arguments before it is added.
        Fragment recent = activity.getFragmentManager().getFragments().get(2);
        activity.getFragmentManager().beginTransaction().detach(recent).commitNow();
        activity.getFragmentManager().beginTransaction().attach(recent).commitNow();
        // Arguments are set on a fragment that was never added, which must not throw.
        new DownloadsFragment().setArguments(new Bundle());
        int toasts = ShadowToast.shownToastCount();
        // Id 99 matches no queued request, and status 0 is neither successful nor failed; the
        // toast still reads "CANCELED DOWNLOAD".
        finish(activity, 99, new DownloadManager.Request(Uri.parse("http://127.0.0.1/gone")), 0);
        assertEquals("CANCELED DOWNLOAD", ShadowToast.getTextOfLatestToast());
        // Exactly one new toast after the detach and attach, so the completion is reported only
        // once.
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        // This test starts its own server, so it stops it here.
        server.stop(0);
    }

    private static byte[] read(MainActivity activity, Uri uri) throws Exception {
        try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
            // A single read of up to 64 KiB; Math.max turns the -1 of an empty stream into an
            // empty array rather than a negative length.
            byte[] bytes = new byte[64 * 1024];
            return Arrays.copyOf(bytes, Math.max(0, in.read(bytes)));
        }
    }

    @Test
    public void openAndShareHandOnAContentUriOfTheFile() throws Exception {
        // The image is older than the video, so row 0 is the video and row 1 the image, matching
        // the order of files and types below.
        File image = saved("InstaDownload/Images/cat.jpg", 1000000, TestSupport.png());
        File video = saved("InstaDownload/Videos/dog.mp4", 2000000, new byte[]{7, 8, 9});
        MainActivity activity = TestSupport.start();
        File[] files = {video, image};
        String[] types = {"video/mp4", "image/jpeg"};
        for (int i = 0; i < 2; i++) {
            View row = row(activity, i);
            row.findViewById(R.id.btnOpen).performClick();
            Intent open = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, open.getAction());
            assertEquals("com.zenmenix.igsaver.provider", open.getData().getAuthority());
            assertEquals(types[i], open.getType());
            assertTrue((open.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
            // Reading through that URI returns the file's exact bytes, so it points at the right
            // file.
            assertArrayEquals(Files.readAllBytes(files[i].toPath()), read(activity, open.getData()));

            row.findViewById(R.id.btnShare).performClick();
            Intent chooser = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_SEND, share.getAction());
            assertEquals(types[i], share.getType());
            // Share hands on the same content URI that open used.
            assertEquals(open.getData(), share.getParcelableExtra(Intent.EXTRA_STREAM));
            // The platform grants the stream's read permission as the activity starts.
            assertTrue((share.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        }
    }

    @Test
    public void deleteAsksFirstThenRemovesTheFileItsRowAndItsCachedThumbnail() throws Exception {
        File image = saved("InstaDownload/Images/cat.jpg", 1000000, TestSupport.png());
        File video = saved("InstaDownload/Videos/dog.mp4", 2000000, new byte[]{1});
        MainActivity activity = TestSupport.start();
        String uri = "file://" + image.getPath();
        ImageLoader loader = ImageLoader.getInstance();
        // Building the image's row starts its thumbnail load; waitFor polls until the thumbnail
        // sits in both the disk and the memory cache, so the delete below is seen removing both.
        row(activity, 1);
        TestSupport.waitFor(() -> DiskCacheUtils.findInCache(uri, loader.getDiskCache()) != null
                && !MemoryCacheUtils.findCachedBitmapsForImageUri(uri, loader.getMemoryCache()).isEmpty());

        // Row 0 is the video, so the dialog's title names a video.
        row(activity, 0).findViewById(R.id.btnDelete).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("DELETE VIDEO", shadowOf(dialog).getTitle().toString());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Idling lets the dialog's click handler run before the file is checked.
        TestSupport.idle();
        assertTrue(video.exists());
        // Declining keeps both the file and its row.
        assertEquals(2, savedList(activity).getAdapter().getCount());

        row(activity, 1).findViewById(R.id.btnDelete).performClick();
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("DELETE IMAGE", shadowOf(dialog).getTitle().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        assertFalse(image.exists());
        assertEquals(1, savedList(activity).getAdapter().getCount());
        assertEquals("dog.mp4", title(row(activity, 0)));
        assertEquals("SUCCESSFULLY DELETED", ShadowToast.getTextOfLatestToast());
        // Deleting the image also evicts its thumbnail from the disk cache and the memory cache.
        assertNull(DiskCacheUtils.findInCache(uri, loader.getDiskCache()));
        assertTrue(MemoryCacheUtils.findCachedBitmapsForImageUri(uri, loader.getMemoryCache()).isEmpty());
        Intent scan = shadowOf(activity.getApplication()).getBroadcastIntents().stream()
                .filter(sent -> Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(sent.getAction())).findFirst().get();
        assertEquals(Uri.fromFile(image), scan.getData());
    }
}
