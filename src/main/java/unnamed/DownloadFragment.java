/*
 * Screen that takes an Instagram post link, resolves it in the background into a LinkInfo,
 * previews the image and enables the save and repost actions that match the URLs found. The
 * preview goes through the shared ImageLoader, configured here with an unlimited disk cache in a
 * cache folder. This fragment listens to that load to show and dismiss a progress dialog. Saving
 * goes through FileNameDialog: its callback starts a system download, switches the main activity
 * to its downloads page and, after a short delay, hands a record of the download to that page. On
 * resume, clipboard text containing instagram.com is copied into the URL field.
 */
package unnamed;

import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.zenmenix.igsaver.MainActivity;
import com.zenmenix.igsaver.R;

import java.io.File;
import java.util.ArrayList;

public class DownloadFragment extends BaseFragment implements View.OnClickListener,
        ImageLoadingListener, FileNameDialog.FileNameListener {

    public Context context;
    public NetUtils urlParser;
    public ImageLoader imageLoader;
    /**
     * Holds the last parse result; repost and onNameConfirmed act only when it reports success and
     * has the URL they need.
     */
    public LinkInfo result;
    /**
     * Created on the first image load and reused for later loads.
     */
    public ProgressDialog progressDialog;
    /**
     * Set by the two save dialogs before FileNameDialog opens, and read by onNameConfirmed to
     * choose the video or the image URL.
     */
    public boolean saveAsVideo;
    private File file;
    private FileNameDialog fileNameDialog;
    LinearLayout rootLayout;
    LinearLayout mainLayout;
    EditText urlInput;
    ImageView searchButton;
    ImageView instagramButton;
    ImageView previewImage;
    ImageView playIcon;
    TextView saveImageText;
    TextView saveVideoText;
    TextView repostText;



    /**
     * Only non-view state is set here; the context and views are bound in onCreateView.
     */
    public DownloadFragment() {
        imageLoader = ImageLoader.getInstance();
        result = new LinkInfo();
        progressDialog = null;
        saveAsVideo = false;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View viewParent = inflater.inflate(R.layout.fragment_download2, null);

        context = getActivity();
        // The previewed image is cached in this folder. repost() later reads the file back from it
        // through InstaUtils.hashedFile.
        file = StorageUtils.getOwnCacheDirectory(context, "/InstaDownload/cache");
        // ImageLoader.getInstance returns one shared instance, the same one DownloadAdapter draws
        // thumbnails with; memory and disk caching are on by default, so previews are stored in
        // the folder above.
        imageLoader.init(new ImageLoaderConfiguration.Builder(context)
                .diskCache(new UnlimitedDiskCache(file))
                .defaultDisplayImageOptions(new DisplayImageOptions.Builder().resetViewBeforeLoading(false).cacheInMemory(true).cacheOnDisk(true).build())
                .build());

        // The dialog reports the chosen name back through onNameConfirmed on this fragment.
        fileNameDialog = new FileNameDialog(context);
        fileNameDialog.setListener(this);
        urlParser = new NetUtils();

        rootLayout = viewParent.findViewById(R.id.download_root);
        mainLayout = viewParent.findViewById(R.id.download_layout_main);
        urlInput = viewParent.findViewById(R.id.edt_url);
        searchButton = viewParent.findViewById(R.id.img_search_url);
        instagramButton = viewParent.findViewById(R.id.img_open_instagram);
        previewImage = viewParent.findViewById(R.id.img_main);
        saveImageText = viewParent.findViewById(R.id.txt_save_image);
        saveVideoText = viewParent.findViewById(R.id.txt_save_video);
        repostText = viewParent.findViewById(R.id.txt_repost);
        playIcon = viewParent.findViewById(R.id.imv_play);
        // Every clickable view uses this fragment as its listener, and onClick dispatches on the
        // view id.
        rootLayout.setOnClickListener(this);
        mainLayout.setOnClickListener(this);
        urlInput.setOnClickListener(this);
        searchButton.setOnClickListener(this);
        instagramButton.setOnClickListener(this);
        previewImage.setOnClickListener(this);
        saveImageText.setOnClickListener(this);
        saveVideoText.setOnClickListener(this);
        repostText.setOnClickListener(this);

        return viewParent;
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Taps on the background only dismiss the soft keyboard.
            case R.id.download_root:
                hideKeyboard();
                break;
            case R.id.download_layout_main:
                hideKeyboard();
                break;
            case R.id.img_open_instagram:
                openInstagram();
                break;
            case R.id.img_search_url:
                loadURL();
                break;
            case R.id.txt_save_image:
                showImageSaveDialog();
                break;
            case R.id.txt_save_video:
                showVideoSaveDialog();
                break;
            case R.id.txt_repost:
                repost();
                break;
            default:
                break;
        }
    }

    private void repost() {
        // Needs a successful result with an image URL; otherwise the tap does nothing.
        if (result.getSuccess() && result.hasImageUrl()) {
            File image = InstaUtils.hashedFile(file, result.getImageUrl());
            InstaUtils.shareImageToInstagram(context, image.getPath());
        }
    }

    private void showVideoSaveDialog() {
        // The flag is set before the dialog opens because onNameConfirmed reads it later instead
        // of receiving the media type.
        saveAsVideo = true;
        fileNameDialog.show();
        fileNameDialog.setMediaType(true);
    }

    private void showImageSaveDialog() {
        saveAsVideo = false;
        fileNameDialog.show();
        fileNameDialog.setMediaType(false);
    }

    @Override
    public void onLoadingStarted(String imageUri, View view) {
        // Built once with a transparent window background and not cancellable, so it stays up
        // until the load completes or fails.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            progressDialog.setCancelable(false);
        }

        progressDialog.setMessage("Loading Image...");
        // The isShowing check avoids calling show again when a new load starts while the dialog is
        // already visible.
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    @Override
    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        // A failed preview clears the image and greys out all three actions, even when the link
        // itself had resolved.
        previewImage.setImageBitmap(null);
        playIcon.setVisibility(View.INVISIBLE);
        saveVideoText.setEnabled(false);
        saveImageText.setEnabled(false);
        repostText.setEnabled(false);
        saveVideoText.setTextColor(context.getResources().getColor(R.color.colorSave50));
        saveImageText.setTextColor(context.getResources().getColor(R.color.colorSave50));
        repostText.setTextColor(context.getResources().getColor(R.color.colorSave50));
        Toast.makeText(context, "Load Image Failed", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onLoadingCancelled(String imageUri, View view) {
    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        // Completion only closes the progress dialog; handleResult has already enabled the
        // actions.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }


    @Override
    public void onNameConfirmed(String path, String fileName) {
        if (saveAsVideo) {
            // A null or empty name falls back to a default base name.
            final String videoName = fileName == null || fileName.length() == 0 ? "Inst-video" : fileName;
            if (result.getSuccess() && result.hasVideoUrl()) {
                // downloadMedia returns the system download id that the delayed query below
                // filters on.
                final long downloadId = InstaUtils.downloadMedia(context, result.getVideoUrl(),
                        videoName, saveAsVideo);

                // The activity is cast directly, so this fragment must be hosted by MainActivity.
                final MainActivity main = (MainActivity) getActivity();
                main.openDownloadsPage();

                final DownloadsFragment downloadsFragment = main.getThirdFragment();

                if (downloadsFragment != null) {
                    // The lookup runs 500 ms later through a Handler on the main thread, after the
                    // page switch above.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            DownloadManager.Query query = new DownloadManager.Query();
                            query.setFilterById(downloadId);
                            DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
                            Cursor cursor = manager.query(query);

                            // An empty cursor skips creating the record; the cursor is closed in
                            // either case.
                            if (cursor.moveToFirst() && cursor.getCount() > 0) {
                                int fileNameIdx = cursor.getColumnIndex(
                                        DownloadManager.COLUMN_TITLE);
                                String fName = cursor.getString(fileNameIdx);
                                // Without a title from the download manager, the name is rebuilt
                                // from the chosen name plus an extension; a blank dialog entry
                                // while saving a video gives Inst-video.mp4.
                                if (fName == null || fName.isEmpty()) {
                                    fName = videoName+(saveAsVideo ? ".mp4":".jpg");
                                }

                                // The record stores the current time, the name, the preview image
                                // URL (also for videos) and the video flag, then takes the
                                // download id.
                                MediaFile fileRecord = new MediaFile
                                        (System.currentTimeMillis(), fName,
                                                result.getImageUrl(), saveAsVideo);
                                fileRecord.setId(downloadId);

                                // The new record goes to the front of downloadingItems, and the
                                // list is created first if it is absent.
                                if (downloadsFragment.downloadingItems != null) {
                                    downloadsFragment.downloadingItems.add(0, fileRecord);
                                } else {
                                    downloadsFragment.downloadingItems = new ArrayList<>();
                                    downloadsFragment.downloadingItems.add(fileRecord);
                                }
                                // The index passed, 0, is where the record was just inserted.
                                downloadsFragment.removeDownloadItem(0);
                            }
                            cursor.close();
                        }
                    }, 500);
                }
            }
        } else {

            // Mirrors the video branch with the image URL and an Inst-image default; a blank entry
            // with no title from the manager yields Inst-image.jpg.
            final String imageName = fileName == null || fileName.length() == 0 ? "Inst-image" : fileName;
            if (result.getSuccess() && result.hasImageUrl()) {
                final long downloadId = InstaUtils.downloadMedia(context, result.getImageUrl(),
                        imageName, saveAsVideo);

                final MainActivity main = (MainActivity) getActivity();
                main.openDownloadsPage();

                final DownloadsFragment downloadsFragment = main.getThirdFragment();

                if (downloadsFragment != null) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            DownloadManager.Query query = new DownloadManager.Query();
                            query.setFilterById(downloadId);
                            DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
                            Cursor cursor = manager.query(query);

                            if (cursor.moveToFirst() && cursor.getCount() > 0) {
                                int fileNameIdx = cursor.getColumnIndex(
                                        DownloadManager.COLUMN_TITLE);
                                String fName = cursor.getString(fileNameIdx);
                                if (fName == null || fName.isEmpty()) {
                                    fName = imageName+(saveAsVideo ? ".mp4":".jpg");
                                }

                                MediaFile fileRecord = new MediaFile
                                        (System.currentTimeMillis(), fName,
                                                result.getImageUrl(), saveAsVideo);
                                fileRecord.setId(downloadId);

                                if (downloadsFragment.downloadingItems != null) {
                                    downloadsFragment.downloadingItems.add(0, fileRecord);
                                } else {
                                    downloadsFragment.downloadingItems = new ArrayList<>();
                                    downloadsFragment.downloadingItems.add(fileRecord);
                                }
                                downloadsFragment.removeDownloadItem(0);
                            }
                            cursor.close();
                        }
                    }, 500);
                }
            }
        }
    }

    /**
     * Resolves the URL off the main thread. onPreExecute disables the actions, doInBackground
     * passes the first string to NetUtils.fetchLinkInfo, and onPostExecute applies the LinkInfo
     * back on the main thread.
     */
    class UrlLoadTask extends AsyncTask {

        private UrlLoadTask() {
        }

        @Override
        public Object doInBackground(Object[] params) {
            // loadURL executes the task with a String array, which this cast relies on.
            return parseUrl((String[])params);
        }

        @Override
        public void onPostExecute(Object obj) {
            handleResult((LinkInfo) obj);
        }

        @Override
        public void onPreExecute() {
            repostText.setEnabled(false);
            saveImageText.setEnabled(false);
            saveVideoText.setEnabled(false);
            repostText.setTextColor(context.getResources().getColor(R.color.colorSave50));
            saveImageText.setTextColor(context.getResources().getColor(R.color.colorSave50));
            saveVideoText.setTextColor(context.getResources().getColor(R.color.colorSave50));
            playIcon.setVisibility(View.INVISIBLE);
            super.onPreExecute();
        }

        public LinkInfo parseUrl(String... urls) {
            return urlParser.fetchLinkInfo(urls[0]);
        }

        /**
         * A null result and an unsuccessful one both reset the preview and disable the actions
         * with a toast; a successful one enables only what its URLs allow and starts the preview
         * load with this fragment as listener.
         */
        public void handleResult(LinkInfo obj) {
            result = obj;
            if (result == null) {
                Toast.makeText(context, "Invalid URL", Toast.LENGTH_SHORT).show();
                previewImage.setImageDrawable(context.getDrawable(R.drawable.intro_empty));
                disableActions();
                return;
            } else if (result.getSuccess()) {
                // Repost is enabled by either URL; save image needs an image URL, and save video
                // needs a video URL, which also shows the play icon.
                if (result.hasImageUrl()) {
                    repostText.setEnabled(true);
                    saveImageText.setEnabled(true);
                    repostText.setTextColor(context.getResources().getColor(R.color.colorSave));
                    saveImageText.setTextColor(context.getResources().getColor(R.color.colorSave));
                }
                if (result.hasVideoUrl()) {
                    repostText.setEnabled(true);
                    saveVideoText.setEnabled(true);
                    repostText.setTextColor(context.getResources().getColor(R.color.colorSave));
                    saveVideoText.setTextColor(context.getResources().getColor(R.color.colorSave));
                    playIcon.setVisibility(View.VISIBLE);
                }
                // The preview load reports back through onLoadingStarted, onLoadingComplete and
                // onLoadingFailed.
                imageLoader.displayImage(result.getImageUrl(), previewImage, DownloadFragment.this);
            } else {
                // No preview load starts on failure, so a dialog left showing from an earlier load
                // is closed here.
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }

                // INVALID_URL gets its own message; every other error code is reported as a
                // connection failure.
                if (result.getErrorCode() == LinkInfo.LinkError.INVALID_URL) {
                    previewImage.setImageDrawable(context.getDrawable(R.drawable.intro_empty));
                    Toast.makeText(context, "Invalid URL", Toast.LENGTH_SHORT).show();
                    disableActions();
                } else {
                    previewImage.setImageDrawable(context.getDrawable(R.drawable.intro_empty));
                    Toast.makeText(context, "Connection fail", Toast.LENGTH_SHORT).show();
                    disableActions();
                }
            }
            super.onPostExecute(obj);
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void loadURL() {
        hideKeyboard();
        String url = urlInput.getText().toString();
        if (NetUtils.isNetworkAvailable(context)) {
            (new UrlLoadTask()).execute(new String[]{url});
        } else {
            previewImage.setImageDrawable(context.getDrawable(R.drawable.intro_empty));
            Toast.makeText(context, "Connection fail", Toast.LENGTH_SHORT).show();
            disableActions();
        }
    }

    private void disableActions() {
        repostText.setEnabled(false);
        saveImageText.setEnabled(false);
        saveVideoText.setEnabled(false);
        repostText.setTextColor(context.getResources().getColor(R.color.colorSave50));
        saveImageText.setTextColor(context.getResources().getColor(R.color.colorSave50));
        saveVideoText.setTextColor(context.getResources().getColor(R.color.colorSave50));
    }

    /**
     * Uses the URL field's window token, so the keyboard is hidden whichever view was tapped.
     */
    private void hideKeyboard() {
        ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE))
                .hideSoftInputFromWindow(urlInput.getWindowToken(), 0);
    }

    private void openInstagram() {
        // A false return from InstaUtils.openInstagram is reported with a toast.
        if (!InstaUtils.openInstagram(getActivity())) {
            Toast.makeText(context, "Error! Can't open Instagram", Toast.LENGTH_SHORT).show();
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onResume() {
        super.onResume();
        // The clipboard is read on every resume; only text containing instagram.com replaces the
        // field, overwriting anything typed there.
        String clip = InstaUtils.readClipboard(getActivity());
        if (clip != null && urlInput != null) {
            if(clip.contains("instagram.com")) {
                urlInput.setText(clip);
            }
        }
    }
}
