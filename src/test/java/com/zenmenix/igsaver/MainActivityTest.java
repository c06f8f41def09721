/*
 * Robolectric tests of MainActivity's shell: the three-page pager and its arrow buttons,
 * back-button handling, the storage permission request, the exit and rating dialogs, and the
 * snapping guide scroll view on page 0. Every test starts its activity through TestSupport.start.
 * A back press on the download page may bring up either the exit AlertDialog or the plain rating
 * Dialog, so the two helpers press back and dismiss the other kind until the wanted one shows. The
 * guide test drives MyScrollView with synthetic touch events and steps its smooth scroll by hand.
 */
package com.zenmenix.igsaver;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.RatingBar;

import com.zenmenix.igsaver.views.MyScrollView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void opensOnDownloadPageAndClosesWhenStorageIsDenied() {
        MainActivity activity = TestSupport.start();
        // Three pages, opening on page 1, with both arrows showing there.
        assertEquals(3, activity.viewPager.getChildCount());
        assertEquals(1, activity.viewPager.getCurrentItem());
        assertEquals(View.VISIBLE, activity.viewPager.getChildAt(1).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.main_btn_navi_feft).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.main_btn_navi_right).getVisibility());
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Storage write access is requested at start with request code 111.
        assertEquals(111, request.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, request.requestedPermissions);

        // Denying the permission closes the activity.
        activity.onRequestPermissionsResult(111, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(activity.isFinishing());
    }

    @Test
    public void arrowsStepOnePageAndBackReturnsToTheDownloadPage() {
        MainActivity activity = TestSupport.start();
        View left = activity.findViewById(R.id.main_btn_navi_feft);
        View right = activity.findViewById(R.id.main_btn_navi_right);
        InputMethodManager keyboard = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is raised on the URL field so the test can check that moving to another
        // page hides it.
        keyboard.showSoftInput(activity.findViewById(R.id.edt_url), 0);

        left.performClick();
        assertPage(activity, 0);
        // The left arrow is hidden on the first page and the right arrow on the last.
        assertEquals(View.GONE, left.getVisibility());
        assertEquals(View.VISIBLE, right.getVisibility());
        // The keyboard is hidden only after a delay, so 300 ms of looper time pass before the
        // check.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        assertFalse(shadowOf(keyboard).isSoftInputVisible());
        // Back from a side page returns to page 1 and opens no dialog.
        activity.onBackPressed();
        assertPage(activity, 1);

        right.performClick();
        assertPage(activity, 2);
        assertEquals(View.GONE, right.getVisibility());
        assertEquals(View.VISIBLE, left.getVisibility());
        activity.onBackPressed();
        assertPage(activity, 1);
        assertEquals(View.VISIBLE, left.getVisibility());
        assertEquals(View.VISIBLE, right.getVisibility());
    }

    @Test
    public void exitDialogClosesOnExitAndStaysOnCancel() {
        MainActivity activity = TestSupport.start();
        AlertDialog exit = openExitDialog(activity);
        // The negative button only dismisses the dialog; the positive one below closes the
        // activity.
        exit.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        TestSupport.idle();
        assertFalse(exit.isShowing());
        assertFalse(activity.isFinishing());

        openExitDialog(activity).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void highRatingOpensTheStoreAndLowRatingThanksAndCloses() {
        MainActivity activity = TestSupport.start();
        Dialog rating = openRatingDialog(activity);
        ((RatingBar) rating.findViewById(R.id.rating_bar)).setRating(4);
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(Uri.parse("market://details?id=com.example.igsaver"), store.getData());
        assertFalse(rating.isShowing());
        assertFalse(activity.isFinishing());

        rating = openRatingDialog(activity);
        ((RatingBar) rating.findViewById(R.id.rating_bar)).setRating(3);
        assertEquals("Thank you for your rating", ShadowToast.getTextOfLatestToast());
        assertFalse(rating.isShowing());
        assertNull(shadowOf(activity).getNextStartedActivity());
        // The activity closes exactly one second later: still open after 999 ms and closing after
        // 1 more.
        ShadowLooper.idleMainLooper(999, TimeUnit.MILLISECONDS);
        assertFalse(activity.isFinishing());
        ShadowLooper.idleMainLooper(1, TimeUnit.MILLISECONDS);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void ratingDialogCancelKeepsTheAppAndExitClosesIt() {
        MainActivity activity = TestSupport.start();
        Dialog rating = openRatingDialog(activity);
        // The cancel view only closes the dialog; the exit view below closes the activity.
        rating.findViewById(R.id.cancel).performClick();
        assertFalse(rating.isShowing());
        assertFalse(activity.isFinishing());

        openRatingDialog(activity).findViewById(R.id.exit).performClick();
        TestSupport.idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void guideSnapsToWholePagesAndShowsThatPagesCaption() throws InterruptedException {
        MainActivity activity = TestSupport.start();
        // The left arrow shows page 0, where the guide lives; idling lets the layout run so the
        // scroll view has a size.
        activity.findViewById(R.id.main_btn_navi_feft).performClick();
        TestSupport.idle();
        MyScrollView scroll = activity.findViewById(R.id.guide_scrollview);
        LinearLayout pages = activity.findViewById(R.id.guide_scroll_container);
        int height = scroll.getHeight();
        assertTrue(height > 0);
        // Four guide pages, each sized exactly to the scroll view's height and width.
        assertEquals(4, pages.getChildCount());
        for (int i = 0; i < 4; i++) {
            assertEquals(height, pages.getChildAt(i).getLayoutParams().height);
            assertEquals(scroll.getWidth(), pages.getChildAt(i).getLayoutParams().width);
        }

        // With a height of 800, a slow drag of 401 px (more than half a page) must snap forward to
        // page 1.
        drag(scroll, height / 2 + 1, 500);
        assertGuidePage(activity, scroll, 1);
        // A quick 21 px flick over 100 ms must still advance one page.
        drag(scroll, 21, 100);
        assertGuidePage(activity, scroll, 2);
        // A slow drag back of less than half a page (399 px at a height of 800) must snap back to
        // page 2.
        drag(scroll, -height / 2 + 1, 500);
        assertGuidePage(activity, scroll, 2);
        // A quick 21 px flick back must move one page back.
        drag(scroll, -21, 100);
        assertGuidePage(activity, scroll, 1);
    }

    /** A finger moving up by dy pixels over the given milliseconds. */
    private static void drag(MyScrollView scroll, int dy, long millis) throws InterruptedException {
        long down = SystemClock.uptimeMillis();
        // The drag starts 10 px above the bottom edge, so moving up keeps the finger inside the
        // view.
        int y = scroll.getHeight() - 10;
        scroll.onTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 100, y, 0));
        // The scroll view times a gesture by the wall clock.
        Thread.sleep(millis);
        long now = SystemClock.uptimeMillis();
        // Move and up carry the same time, so the gesture lasts exactly the time slept.
        scroll.onTouchEvent(MotionEvent.obtain(down, now, MotionEvent.ACTION_MOVE, 100, y - dy, 0));
        scroll.onTouchEvent(MotionEvent.obtain(down, now, MotionEvent.ACTION_UP, 100, y - dy, 0));
        // Robolectric draws no frames: step the smooth scroll as each frame's draw would.
        for (int frame = 0; frame < 60; frame++) {
            // Sixty steps of 16 ms give about 960 ms for the snap animation to settle.
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
            scroll.computeScroll();
        }
    }

    private static void assertGuidePage(MainActivity activity, MyScrollView scroll, int page) {
        // The scroll must rest exactly on the page boundary, page times the view's height.
        assertEquals(page * scroll.getHeight(), scroll.getScrollY());
        int[] captions = {R.id.guide_tv_1, R.id.guide_tv_2, R.id.guide_tv_3, R.id.guide_tv_4};
        for (int i = 0; i < captions.length; i++) {
            // Only the caption of the current page is visible; the others are INVISIBLE, not GONE.
            assertEquals(i == page ? View.VISIBLE : View.INVISIBLE,
                    activity.findViewById(captions[i]).getVisibility());
        }
    }

    private static void assertPage(MainActivity activity, int page) {
        assertEquals(page, activity.viewPager.getCurrentItem());
        for (int i = 0; i < 3; i++) {
            // The pager shows only the current page; the others are INVISIBLE, not GONE.
            assertEquals(i == page ? View.VISIBLE : View.INVISIBLE, activity.viewPager.getChildAt(i).getVisibility());
        }
    }

    /** Back on the download page, cancelling rating dialogs until the exit dialog shows. */
    private static AlertDialog openExitDialog(MainActivity activity) {
        for (int i = 0; i < 200; i++) {
            activity.onBackPressed();
            Dialog dialog = ShadowDialog.getLatestDialog();
            // The exit dialog is the latest AlertDialog, while the rating dialog is a plain
            // Dialog, so comparing the two latest dialogs tells them apart.
            if (dialog == ShadowAlertDialog.getLatestAlertDialog()) {
                return (AlertDialog) dialog;
            }
            // A rating dialog came up instead, so it is dismissed through its cancel view before
            // back is pressed again.
            dialog.findViewById(R.id.cancel).performClick();
        }
        // The loop is bounded so that a missing dialog fails the test instead of hanging.
        throw new AssertionError("no exit dialog in 200 presses of back");
    }

    /** Back on the download page, cancelling exit dialogs until the rating dialog shows. */
    private static Dialog openRatingDialog(MainActivity activity) {
        for (int i = 0; i < 200; i++) {
            activity.onBackPressed();
            Dialog dialog = ShadowDialog.getLatestDialog();
            // Anything other than the latest AlertDialog is the rating dialog.
            if (dialog != ShadowAlertDialog.getLatestAlertDialog()) {
                return dialog;
            }
            ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        }
        throw new AssertionError("no rating dialog in 200 presses of back");
    }
}
