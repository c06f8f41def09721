/*
 * Backs a list of saved media files. Each row shows a thumbnail loaded from the local file, its
 * title, a video marker and open, share and delete buttons. Open and share build intents carrying
 * a FileProvider content URI, with a MIME type chosen by isVideo. Delete asks for confirmation and
 * then removes the file from disk. It also evicts the thumbnail from the image loader's memory and
 * disk caches, drops the item from items, refreshes the list and broadcasts a media scan. The list
 * passed in is kept by reference, so removals here change the caller's list too.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.zenmenix.igsaver.R;

import java.io.File;
import java.util.ArrayList;

public class DownloadAdapter extends BaseAdapter {
    public Context context;
    private LayoutInflater layoutInflater;
    /**
     * May be null: getCount then reports 0 and getItemAt returns null.
     */
    public ArrayList<MediaFile> items;
    private ImageLoader imageLoader = ImageLoader.getInstance();

    /**
     * Keeps the given list itself without copying it and gets the inflater from the context's
     * system service.
     */
    public DownloadAdapter(Context context, ArrayList<MediaFile> data) {
        this.context = context;
        this.items = data;
        layoutInflater = (LayoutInflater)
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        if (items == null) {
            return 0;
        } else {
            return items.size();
        }
    }

    /**
     * Returns null only when items itself is null; an out-of-range position still throws from
     * ArrayList.get.
     */
    public MediaFile getItemAt(int position) {
        if (items == null) {
            return null;
        }
        return items.get(position);
    }

    @Override
    public Object getItem(int position) {
        return getItemAt(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so an item's id changes when an earlier item is removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        View view = convertView;
        // Rows are recycled: a fresh row is inflated and its child views are looked up once and
        // stored in a ViewHolder tag, while a recycled convertView hands its holder back through
        // getTag.
        if (convertView == null) {
            view = layoutInflater.inflate(R.layout.item_recent_download222222, null);
            viewHolder = new ViewHolder();
            viewHolder.thumbnail = view.findViewById(R.id.ivThumnail);
            viewHolder.fileName = view.findViewById(R.id.tvFileName);
            viewHolder.openButton = view.findViewById(R.id.btnOpen);
            viewHolder.shareButton = view.findViewById(R.id.btnShare);
            viewHolder.deleteButton = view.findViewById(R.id.btnDelete);
            viewHolder.videoIcon = view.findViewById(R.id.is_video_icon);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        final MediaFile item = items.get(position);
        ImageView imageView = viewHolder.thumbnail;
        TextView titleView = viewHolder.fileName;

        if (item != null) {
            // Clearing the bitmap first stops a recycled row from showing the previous item's
            // thumbnail while the new one loads.
            imageView.setImageBitmap(null);
            imageLoader.displayImage("file://" + item.getUrl(),
                    imageView, new ImageSize(208, 208));
            titleView.setText(item.getTitle());
            // The icon is set in both branches because a recycled row keeps whatever visibility it
            // had before.
            if (item.isVideo()) {
                viewHolder.videoIcon.setVisibility(View.VISIBLE);
            } else {
                viewHolder.videoIcon.setVisibility(View.GONE);
            }
        }

        ImageButton openButton = viewHolder.openButton;
        ImageButton shareButton = viewHolder.shareButton;
        ImageButton deleteButton = viewHolder.deleteButton;

        // Listeners are set again on every bind so a recycled row's buttons act on the current
        // position and item, captured as finals.
        openButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                if (item.isVideo()) {
                    // FileProvider turns the file path into a content URI under the given
                    // authority, and the grant flags below let the receiving app read it.
                    Uri uri = FileProvider.getUriForFile(context,
                            "com.zenmenix.igsaver.provider", new File(item.getUrl()));
                    // Videos are typed video/mp4 and everything else image/jpeg, whatever the
                    // file's actual format.
                    intent.setDataAndType(uri, "video/mp4");
                } else {
                    Uri uri = FileProvider.getUriForFile(context,
                            "com.zenmenix.igsaver.provider", new File(item.getUrl()));
                    intent.setDataAndType(uri, "image/jpeg");
                }
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
                        | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                context.startActivity(intent);
            }
        });

        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                if (item.isVideo()) {
                    shareIntent.setType("video/mp4");
                    shareIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(context,
                            "com.zenmenix.igsaver.provider", new File(item.getUrl())));
                } else {
                    shareIntent.setType("image/jpeg");
                    shareIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(context,
                            "com.zenmenix.igsaver.provider", new File(item.getUrl())));
                }
                // The chooser lets the user pick the receiving app for the single EXTRA_STREAM
                // URI.
                context.startActivity(Intent.createChooser(shareIntent, "Share via"));
            }
        });

        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // position and item are the values captured when this row was last bound.
                confirmDelete(position, item);
            }
        });

        return view;
    }

    /**
     * The dialog wording comes from items.get(position) while the OK action works on the passed
     * item; from the delete button both refer to the same entry.
     */
    public void confirmDelete(int position, final MediaFile item) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        String message;
        String title;
        if (items.get(position).isVideo()) {
            message = "Are you sure to delete this Video?";
            title = "DELETE VIDEO";
        } else {
            message = "Are you sure to delete this Image?";
            title = "DELETE IMAGE";
        }
        builder.setTitle(title);
        builder.setMessage(message)
                .setCancelable(true)
                .setPositiveButton("OK",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                File file = new File(item.getUrl());
                                // File.delete returns false when the file is absent or cannot be
                                // removed, and then nothing further happens: the list and caches
                                // stay as they are.
                                boolean deleted = file.delete();
                                if (deleted && item != null) {
                                    MemoryCacheUtils.removeFromCache("file://" + item.getUrl(),
                                            ImageLoader.getInstance().getMemoryCache());
                                    DiskCacheUtils.removeFromCache("file://" + item.getUrl(),
                                            ImageLoader.getInstance().getDiskCache());
                                    Toast deleteComplete = Toast.makeText(context, "SUCCESSFULLY DELETED", Toast.LENGTH_SHORT);
                                    deleteComplete.setGravity(Gravity.CENTER, 0, 0);
                                    deleteComplete.show();
                                    // Removal is by object rather than position, so it finds the
                                    // item even if positions shifted while the dialog was open.
                                    items.remove(item);
                                    notifyDataSetChanged();

                                    // When AppSettings.sdkAtLeast19 is set only the deleted file
                                    // is rescanned; otherwise a mounted broadcast for
                                    // AppSettings.externalStoragePath asks for a broader rescan.
                                    if (AppSettings.sdkAtLeast19) {
                                        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
                                    } else {
                                        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + AppSettings.externalStoragePath)));
                                    }

                                }
                            }
                        })
                .setNegativeButton("Cancel",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Caches a row's child views so findViewById runs only when the row is first inflated.
     */
    class ViewHolder {
        ImageView thumbnail;
        TextView fileName;
        ImageButton openButton;
        ImageButton shareButton;
        ImageButton deleteButton;
        ImageView videoIcon;
    }
}
