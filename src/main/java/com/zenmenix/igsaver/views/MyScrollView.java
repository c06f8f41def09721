/*
 * Turns a ScrollView into a vertical pager. Drags scroll freely, and on release the view snaps to
 * a whole page chosen from the drag distance and duration. setPageSize must be given a nonzero
 * height before any touch is released, because the snapping divides by pageHeight. Each snap
 * reports the clamped page to the registered listener.
 */
package com.zenmenix.igsaver.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class MyScrollView extends ScrollView {


    private long touchStartTime;
    private int pageCount;
    private int pageHeight;
    private int touchStartY;
    private int scrollStartY;
    private PageChangeListener pageChangeListener;

    public MyScrollView(Context context) {
        super(context);
    }

    public MyScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void scrollToPage(int page) {
        // Clamps into 0 to pageCount - 1. With pageCount 3, page 5 becomes 2 and page -1 becomes
        // 0; with pageCount 0 the result is 0.
        page = Math.max(0, Math.min(page, pageCount - 1));
        smoothScrollTo(0,page*pageHeight);
        if (pageChangeListener != null) {
            pageChangeListener.onPageChanged(page);
        }

    }

    public void setPageSize(int pageCount, int pageHeight) {
        this.pageCount = pageCount;
        this.pageHeight=pageHeight;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchStartTime = System.currentTimeMillis();
                touchStartY = (int) event.getY();
                scrollStartY = this.getScrollY();
                break;

            case MotionEvent.ACTION_MOVE:
                // Calculate desired scroll location
                int targetY = scrollStartY + (touchStartY - (int) event.getY());
                this.scrollTo(0, targetY);
                break;

            case MotionEvent.ACTION_UP:
                long touchTime = System.currentTimeMillis() - touchStartTime;
                // A quick flick under 400 ms needs only 20 px to change page, while a slower drag
                // must pass half a page. Example: with pageHeight 1000 and scrollStartY 1000 (page
                // 1), a slow 600 px upward drag goes to page 2, and a 400 px drag stays on page 1.
                if (touchTime < 400) {
                    if ((int) (touchStartY - event.getY()) > 20) {
                        // The base page comes from the scroll at touch-down by integer division,
                        // so a scrollStartY of 1500 with pageHeight 1000 counts as page 1.
                        scrollToPage(scrollStartY / pageHeight + 1);
                    } else if ((int) (touchStartY - event.getY()) < -20) {
                        scrollToPage(scrollStartY / pageHeight - 1);
                    } else {
                        scrollToPage(scrollStartY / pageHeight);
                    }
                } else {
                    if ((int) (touchStartY - event.getY()) > pageHeight / 2) {
                        scrollToPage(scrollStartY / pageHeight + 1);
                    } else if ((int) (touchStartY - event.getY()) < -pageHeight / 2) {
                        scrollToPage(scrollStartY / pageHeight - 1);
                    } else {
                        scrollToPage(scrollStartY / pageHeight);
                    }
                }
                break;
        }
        // Consumes every event without calling super, so ScrollView's own drag and fling handling
        // never runs.
        return true;
    }

    public void setOnPageChangeListener(PageChangeListener listener) {
        pageChangeListener = listener;
    }

    public interface PageChangeListener {
        void onPageChanged(int page);
    }
}
