/*
 * Shows two lists: downloads still in progress (downloadingItems) and saved media
 * (downloadedItems, rebuilt from InstaUtils.listSavedMedia). A receiver for DownloadManager
 * completion broadcasts looks up each finished download's status, toasts the outcome and, 500 ms
 * later, drops the matching in-progress entry and reloads the saved list. The receiver is
 * registered from setArguments when an activity already exists, or else from onCreateView;
 * receiverRegistered keeps it to one registration until onDestroy unregisters it.
 * removeDownloadItem also shows or hides the in-progress section and sizes its list to at most
 * three rows.
 */
package unnamed;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenmenix.igsaver.MainActivity;
import com.zenmenix.igsaver.R;

import java.util.ArrayList;

public class DownloadsFragment extends BaseFragment implements View.OnClickListener {


    public Context context;
    public boolean ratingEnabled = true;

    public ArrayList<MediaFile> downloadedItems;
    private ListView downloadingList, downloadedList;
    public ArrayList<MediaFile> downloadingItems;
    private DownloadAdapter downloadedAdapter;
    private DownloadingAdapter downloadingAdapter;
    private View downloadingLayout;
    private TextView downloadedTitle;

    /**
     * Cached pixel height of one in-progress row; 0 means not yet measured, so adjustListHeight
     * measures only once per instance.
     */
    int itemHeight = 0;

    /**
     * Whether downloadReceiver is registered, so that each broadcast is handled once however often
     * the view is made again.
     */
    private boolean receiverRegistered = false;

    /**
     * Clears and refills the list the adapter already holds, so the adapter sees the new contents;
     * a null result leaves the list empty. Needs onCreateView to have run first, because it uses
     * downloadedAdapter.
     */
    public void reloadDownloaded() {
        downloadedItems.clear();
        ArrayList<MediaFile> recentItems = InstaUtils.listSavedMedia();
        if (recentItems != null) {
            downloadedItems.addAll(recentItems);
        }
        downloadedAdapter.notifyDataSetChanged();
    }

    /**
     * Sizes the in-progress list from a single measured row. The row at position 0 is measured
     * with both specs UNSPECIFIED; if there is no view or measuring throws, R.dimen.item_height is
     * used instead.
     */
    private void adjustListHeight() {
        if (itemHeight == 0) {
            int desiredWidth = View.MeasureSpec.makeMeasureSpec(downloadingList.getWidth(), View.MeasureSpec.UNSPECIFIED);
            View tmpView = downloadingAdapter.getView(0, null, downloadingList);
            if (tmpView != null) {
                try {
                    tmpView.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);
                    itemHeight = tmpView.getMeasuredHeight();
                } catch (Exception ignore) {
                    itemHeight = getResources().getDimensionPixelSize(R.dimen.item_height);
                }
            } else
                itemHeight = getResources().getDimensionPixelSize(R.dimen.item_height);
        }
        // Shows up to three rows before the list scrolls: for example, 2 items at 120 px give 240
        // px, and 5 items give 360 px.
        if (downloadingAdapter.getCount() < 4)
            downloadingList.getLayoutParams().height = downloadingAdapter.getCount() * itemHeight;
        else
            downloadingList.getLayoutParams().height = itemHeight * 3;
    }


    @Override
    public void onClick(View view) {
    }

    /**
     * Runs on every completion broadcast, not only for downloads started here; it uses the
     * fragment's stored context for the DownloadManager lookup and the toasts.
     */
    private BroadcastReceiver downloadReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(final Context context, Intent intent) {
            //check if the broadcast message is for our enqueued download
            String action = intent.getAction();
            if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
                Bundle extras = intent.getExtras();
                // If the extra is missing the id is 0, which removeDownloadItem later ignores.
                final long downloadId = extras.getLong(DownloadManager.EXTRA_DOWNLOAD_ID, 0);
                DownloadManager.Query query = new DownloadManager.Query();
                query.setFilterById(downloadId);
                DownloadManager manager = (DownloadManager) DownloadsFragment.this.context.getSystemService(Context.DOWNLOAD_SERVICE);
                Cursor c = manager.query(query);
                // An id that matches no DownloadManager row is reported as a cancelled download.
                if (!c.moveToFirst()) {
                    Toast toast = Toast.makeText(DownloadsFragment.this.context, "CANCELED DOWNLOAD", Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                } else if (c.getCount() > 0) {
                    Log.d("ABCBA", c.getString(c.getColumnIndex(DownloadManager.COLUMN_TITLE)));
                    int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
                    if (status == DownloadManager.STATUS_SUCCESSFUL) {
                        Toast toast = Toast.makeText(DownloadsFragment.this.context, "SUCCESSFULLY DOWNLOAD", Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                        // Two seconds after a success, the receiver's context is cast to Activity
                        // and passed to AdHelper.maybeShowAd with 0.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                AdHelper.maybeShowAd((Activity) context, 0);
                            }
                        }, 2000);

                        // Clearing ratingEnabled first means this fragment instance switches the
                        // host activity to page 2 only once, however many downloads later succeed.
                        if (shouldShowRating()) {
                            ratingEnabled = false;
                            try {
                                MainActivity activity = (MainActivity) getActivity();
                                if (activity != null)
                                    activity.selectPage(2, false);
                            } catch (NullPointerException ignore) {
                            }
                        }
                    } else {
                        // Any status other than successful, including failed, is also reported as
                        // cancelled.
                        Toast toast = Toast.makeText(DownloadsFragment.this.context, "CANCELED DOWNLOAD", Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }
                }
                c.close();
                // Runs after every completion broadcast, whatever the status, so the entry leaves
                // the in-progress list and the saved list is rebuilt; any exception is only
                // printed.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            removeDownloadItem(downloadId);
                            reloadDownloaded();
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                }, 500);
            }
        }
    };

    /**
     * Reads the "show rating" int from the private "rating" preferences, default 0, and returns
     * true only when ratingEnabled is set and the value is 0 or 1. Any exception, such as a null
     * getContext() after detach, gives false.
     */
    public boolean shouldShowRating() {
        try {
            SharedPreferences ratingPref = getContext().getSharedPreferences("rating", Context.MODE_PRIVATE);
            int showRating = ratingPref.getInt("show rating", 0);
            return ratingEnabled &&(showRating == 0 || showRating == 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_recent, null);

        // Both lists are made again here, replacing any that setArguments created, so each new
        // view starts with an empty in-progress list.
        context = getActivity();
        downloadedItems = new ArrayList<>();
        downloadingItems = new ArrayList<>();
        // Registration must come after context is set, since registerDownloadReceiver calls
        // registerReceiver on it.
        registerDownloadReceiver();
        downloadingList = view.findViewById(R.id.list_downloading);
        downloadedList = view.findViewById(R.id.list_downloaded);
        downloadingLayout = view.findViewById(R.id.dowloading_layout);
        downloadedTitle = view.findViewById(R.id.downloaded_tv);


        downloadingAdapter = new DownloadingAdapter(context, downloadingItems, this);
        downloadedAdapter = new DownloadAdapter(context, downloadedItems);

        downloadingList.setAdapter(downloadingAdapter);
        downloadedList.setAdapter(downloadedAdapter);

        reloadDownloaded();


        // Id 0 removes nothing, but the call still runs the visibility step, which hides the
        // in-progress section while its list is empty.
        removeDownloadItem(0);
        return view;
    }

    /**
     * Removes the first in-progress item whose id equals downId; ids of 0 or less are skipped. The
     * break is required, because the for-each would throw ConcurrentModificationException if it
     * carried on after remove. A caught NullPointerException returns before the visibility step.
     */
    public void removeDownloadItem(long downId) {
        try {
            if (downId > 0 && downloadingItems != null && downloadingItems.size() > 0) {
                for (MediaFile item : downloadingItems) {
                    if (item.getId() == downId) {
                        downloadingItems.remove(item);
                        break;
                    }
                }
            }
        }catch (NullPointerException e){
            e.printStackTrace();
            return;
        }
        // The downloaded title and the in-progress layout are shown together only while
        // in-progress items remain; the list height is adjusted only in that case, when the count
        // is at least 1.
        if (downloadingItems != null && downloadingItems.size() > 0) {
            downloadedTitle.setVisibility(View.VISIBLE);
            downloadingLayout.setVisibility(View.VISIBLE);
            downloadingAdapter.notifyDataSetChanged();
            adjustListHeight();
        } else {
            downloadedTitle.setVisibility(View.GONE);
            downloadingLayout.setVisibility(View.GONE);
        }

    }

    @Override
    public void setArguments(Bundle args) {
        super.setArguments(args);
        // getActivity() is null until the fragment is attached, so context may be null here.
        context = getActivity();
        downloadedItems = new ArrayList<>();
        downloadingItems = new ArrayList<>();
        // Before attach there is no activity yet, and onCreateView registers the receiver.
        if (context != null) {
            registerDownloadReceiver();
        }
    }

    /**
     * The flag stops a second registration, which would deliver each broadcast to the receiver
     * twice.
     */
    private void registerDownloadReceiver() {
        if (!receiverRegistered) {
            context.registerReceiver(downloadReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
            receiverRegistered = true;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        // Resetting the flag lets a later call register the receiver again.
        context.unregisterReceiver(downloadReceiver);
        receiverRegistered = false;
        super.onDestroy();
    }


}
