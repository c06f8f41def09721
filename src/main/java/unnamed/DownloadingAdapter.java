/*
 * Binds a list of MediaFile objects to rows of the item_downloading layout, writing each file's
 * title into the row's tvDownloadingTitle text view and leaving the rest of the row as inflated.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenmenix.igsaver.R;

import java.util.ArrayList;

/**
 * Adapter for the in-progress list. Each row shows one MediaFile's title beside a progress sign.
 * The list is held by reference, so the fragment's changes show after notifyDataSetChanged.
 */
public class DownloadingAdapter extends BaseAdapter {
    public Context context;
    private LayoutInflater layoutInflater;
    public ArrayList<MediaFile> items;
    public DownloadsFragment fragment;

    public DownloadingAdapter(Context context, ArrayList<MediaFile> data, DownloadsFragment fragment) {
        this.context = context;
        this.items = data;
        this.fragment = fragment;
        // Fetched once from the given context, so every getView call inflates rows with the same
        // inflater.
        layoutInflater = (LayoutInflater)
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list view shows no rows instead of failing on
        // size().
        if (items == null) {
            return 0;
        } else {
            return items.size();
        }
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the row's position, so it shifts when earlier items are removed: after item 0
        // goes, the former item 1 reports id 0.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // The list view passes a recycled row when it has one; a fresh row is inflated only when
        // it passes none.
        if (convertView == null) {
            view = layoutInflater.inflate(R.layout.item_downloading, null);
        }
        TextView titleView = view.findViewById(R.id.tvDownloadingTitle);
        // The title is written on every call, so a recycled row never keeps the previous item's
        // text.
        titleView.setText(items.get(position).getTitle());
        return view;
    }
}
