/*
 * Static helpers for saving media and working with the device. They queue downloads through
 * DownloadManager into the InstaDownload/Videos and InstaDownload/Images folders of external
 * storage, list those same folders newest first, and open the Play Store or the
 * com.instagram.android package. Other helpers read and write the clipboard, convert pixels to dp,
 * read a stream into one string and map a URL to a file name. The ad check rejects emulators and
 * then decides by the SIM or network country. The ad and placement getters return a fixed literal
 * when accept is true, and otherwise a string rebuilt from a private char array.
 */
package unnamed;

import android.annotation.TargetApi;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

public class InstaUtils {

	/**
	 * getFbAppId, getFbPageId and getFbPlacementId read these arrays back through new String(...)
	 * when accept is false.
	 */
	private static final char fbIdOne[] = "YOUR_FB_PLACEMENT_ID_ONE".toCharArray(),
			fbIdTwo[] = "YOUR_FB_PLACEMENT_ID_TWO".toCharArray(),
			fbIdThree[] = "YOUR_FB_PLACEMENT_ID_THREE".toCharArray();

	/**
	 * getAdUnitIdOne, getAdUnitIdTwo and getAdUnitIdThree read these arrays in the same way when
	 * accept is false.
	 */
	private static final char adUnitIdOne[] = "YOUR_ADMOB_AD_UNIT_ID_ONE".toCharArray(),

			adUnitIdTwo[] = "YOUR_ADMOB_AD_UNIT_ID_TWO".toCharArray(),

			adUnitIdThree[] = "YOUR_ADMOB_AD_UNIT_ID_THREE".toCharArray();

	/**
	 * Divides by densityDpi/160 and truncates toward zero; for example, px 300 at 480 dpi gives
	 * 300 / 3 = 100.
	 */
	public static int pxToDp(float px, Context context) {

		DisplayMetrics metrics = context.getResources().getDisplayMetrics();

		int dpi = metrics.densityDpi;

		return (int) (px / (dpi / 160f));

	}

	/**
	 * Queues a download over mobile or Wi-Fi, but not while roaming, and returns the
	 * DownloadManager id that can be used to query or remove it. fileName is given without an
	 * extension and .mp4 or .jpg is appended, so "clip" becomes InstaDownload/Videos/clip.mp4
	 * under the public external directory.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public static long downloadMedia(Context context, String url, String fileName, boolean isVideoFile) {

		DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);

		Uri uri = Uri.parse(url);

		// The Request constructor throws IllegalArgumentException for URIs whose scheme is not
		// http or https.
		DownloadManager.Request request = new DownloadManager.Request(uri);

		request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);

		request.setAllowedOverRoaming(false);

		if (isVideoFile) {
			request.setDestinationInExternalPublicDir("/InstaDownload/Videos", fileName + ".mp4");
		} else {
			request.setDestinationInExternalPublicDir("/InstaDownload/Images", fileName + ".jpg");
		}

		// allowScanningByMediaScanner and the completion notification are only requested
		// on API 11 and later.
		if (AppSettings.sdkAtLeast11) {

			request.allowScanningByMediaScanner();

			request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);

		}

		return downloadManager.enqueue(request);

	}

	/**
	 * The name is the decimal String.hashCode of the URL, so the same URL always maps to the same
	 * file in dir. The value can be negative, which gives names such as -1234, and distinct URLs
	 * can share a hash.
	 */
	public static File hashedFile(File dir, String url) {

		String hashId = String.valueOf(url.hashCode());

		return new File(dir, hashId);

	}

	/**
	 * Reads with the platform default charset and joins the lines with no separator, so line
	 * breaks are lost: "a\nb" becomes "ab".
	 */
	public static String readStream(InputStream inputStream) throws IOException {

		BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));

		String html = "";

		while (true) {

			try {

				String line = reader.readLine();

				if (line == null) {
					break;
				}

				html += line;
			} catch (IOException e) {

				e.printStackTrace();
				// A failed read fails again on retry, so the error goes to the caller.
				throw e;
			}

		}

		reader.close();
		inputStream.close();

		return html;
	}

	/**
	 * The literal is returned when accept is true, otherwise the text of fbIdOne. getFbPageId and
	 * getFbPlacementId follow the same pattern with fbIdTwo and fbIdThree.
	 */
	public static String getFbAppId(boolean accept) {

		if (accept) {
			return "YOUR_FB_APP_PLACEMENT_ID";
		} else {
			return new String(fbIdOne);
		}

	}

	/**
	 * Builds one list from both media folders, with video entries flagged true and image entries
	 * false, then sorts it by timestamp. The result is null only when both listFiles calls return
	 * null, and an empty list when the folders exist but hold nothing.
	 */
	public static ArrayList<MediaFile> listSavedMedia() {

		ArrayList<MediaFile> list = null;

		File[] videoFiles = getMediaDir(true);

		if (videoFiles != null) {

			list = new ArrayList<>();

			for (File f : videoFiles) {

				if (f != null) {
					list.add(new MediaFile(f.lastModified(), f.getName(), f.getPath(), true));
				}

			}

		}

		File[] imageFiles = getMediaDir(false);

		if (imageFiles != null) {

			if (list == null) {
				list = new ArrayList<>();
			}

			for (File f : imageFiles) {

				if (f != null) {
					list.add(new MediaFile(f.lastModified(), f.getName(), f.getPath(), false));
				}

			}

		}

		if (list != null && list.size() > 1) {

			Collections.sort(list, new Comparator<MediaFile>() {
				@Override
				public int compare(MediaFile l, MediaFile r) {
					// Comparing r to l gives newest first: timestamps 5 and 9 sort as 9, 5.
					return Long.valueOf(r.getTimestamp()).compareTo(l.getTimestamp());
				}
			});

		}

		return list;

	}

	/**
	 * Creates the folder when it is missing, then returns all its entries, subfolders included.
	 * mkdir creates only the last level, so if InstaDownload itself is absent the call fails and
	 * listFiles returns null.
	 */
	public static File[] getMediaDir(boolean isVideo) {

		File downloadDir = null;

		if (isVideo) {

			downloadDir = new File(Environment.getExternalStorageDirectory(), "/InstaDownload/Videos");

		} else {

			downloadDir = new File(Environment.getExternalStorageDirectory(), "/InstaDownload/Images");

		}

		if (!downloadDir.exists()) {
			downloadDir.mkdir();
		}

		return downloadDir.listFiles();

	}

	/**
	 * Tries the market: scheme first and, when no app handles it, the web store page.
	 */
	public static void openInPlayStore(Context context, String packageName) {

		try {
			context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
		} catch (ActivityNotFoundException e1) {
			context.startActivity(new Intent(Intent.ACTION_VIEW,
					Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
		}

	}

	/**
	 * Deletes the direct children of a directory and then the directory itself; for a plain file
	 * listFiles returns null, so only that file is deleted. The results of delete are ignored.
	 */
	public static void deleteRecursively(File file) {

		File[] files = file.listFiles();

		if (files != null) {

			for (File f : files) {
				f.delete();
			}

		}

		file.delete();

	}

	/**
	 * True only on a non-emulator whose SIM or network country code is known and differs from the
	 * two-letter code built from the char array. A null code, for example on CDMA with no SIM
	 * country, returns false.
	 */
	public static boolean isAdEligible(Context context) {

		if (isEmulator()) {
			return false;
		}

		String countryCode = getSimCountryCode(context);

		if (countryCode != null && !countryCode.equals(new String(new char[]{'v', 'n'}))) {
			return true;
		}

		return false;

	}

	public static String getFbPageId(boolean accept) {

		if (accept) {
			return "YOUR_FB_PAGE_PLACEMENT_ID";
		} else {
			return new String(fbIdTwo);
		}

	}

	/**
	 * Any one match among the listed fingerprint, model, manufacturer, brand with device, or
	 * product values counts as an emulator.
	 */
	private static boolean isEmulator() {

		return Build.FINGERPRINT.startsWith("generic")
				|| Build.FINGERPRINT.startsWith("unknown")
				|| Build.MODEL.contains("google_sdk")
				|| Build.MODEL.contains("Emulator")
				|| Build.MODEL.contains("Android SDK built for x86")
				|| Build.MANUFACTURER.contains("Genymotion")
				|| (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic"))
				|| "google_sdk".equals(Build.PRODUCT);

	}

	/**
	 * Returns false when the package has no launch intent, meaning it is not installed or has no
	 * launcher activity, and true after starting it.
	 */
	public static boolean openInstagram(Context context) {

		try {

			PackageManager manager = context.getPackageManager();

			Intent intent = manager.getLaunchIntentForPackage("com.instagram.android");

			if (intent != null) {

				context.startActivity(intent);

				return true;

			} else {
				return false;
			}

		} catch (ActivityNotFoundException e) {

			e.printStackTrace();

			return false;

		}

	}

	/**
	 * The text is used as both the clip label and its content. Any exception, such as one from a
	 * null context, gives false.
	 */
	public static boolean copyToClipboard(Context context, String s) {

		try {

			// The platform ClipboardManager is used on API 11 and later, otherwise the older
			// text ClipboardManager.
			if (AppSettings.sdkAtLeast11) {

				ClipboardManager clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);

				ClipData clipData = ClipData.newPlainText(s, s);

				clipboardManager.setPrimaryClip(clipData);

			} else {

				android.text.ClipboardManager clipboardManager = (android.text.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);

				clipboardManager.setText(s);

			}

			return true;

		} catch (Exception e) {

			return false;

		}

	}

	@SuppressWarnings("deprecation")
	public static String readClipboard(Context context) {

		String copiedUrl = null;

		if (context == null) {
			return copiedUrl;
		}

		if (AppSettings.sdkAtLeast11) {

			ClipboardManager clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);

			ClipData clipData = clipboardManager.getPrimaryClip();

			if (clipData != null) {

				ClipData.Item clipItem = clipData.getItemAt(0);

				if (clipItem != null && clipItem.getText() != null) {
					copiedUrl = clipItem.getText().toString();
				}

			}

		} else {

			// An empty clipboard gives null text.
			CharSequence clipText = ((android.text.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE)).getText();
			if (clipText != null) {
				copiedUrl = clipText.toString();
			}

		}

		return copiedUrl;

	}

	public static String getFbPlacementId(boolean accept) {

		if (accept) {
			return "YOUR_FB_PLACEMENT_ID";
		} else {
			return new String(fbIdThree);
		}

	}

	/**
	 * When the package can be launched, copies the image into MediaStore and sends an ACTION_SEND
	 * limited to that package, carrying the new content URI. If insertImage throws or returns
	 * null, the intent is still sent, just without EXTRA_STREAM. Otherwise the store page is
	 * opened with FLAG_ACTIVITY_NEW_TASK, which lets a non-Activity context start it.
	 */
	public static void shareImageToInstagram(Context context, String imagePath) {

		PackageManager manager = context.getPackageManager();

		Intent launchIntent = manager.getLaunchIntentForPackage("com.instagram.android");

		if (launchIntent != null) {

			Intent share = new Intent();
			share.setAction(Intent.ACTION_SEND);
			share.setPackage("com.instagram.android");

			try {

				String posted = MediaStore.Images.Media.insertImage(context.getContentResolver(),
						imagePath, "Posted by InstaDownload", "Share happy !");
				if (posted != null) {
					share.putExtra(Intent.EXTRA_STREAM, Uri.parse(posted));
				}

			} catch (FileNotFoundException e) {

				e.printStackTrace();
			}

			share.setType("image/jpeg");

			context.startActivity(share);

		} else {

			Intent intent = new Intent(Intent.ACTION_VIEW);

			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			intent.setData(Uri.parse("market://details?id=com.instagram.android"));

			context.startActivity(intent);

		}

	}

	/**
	 * @return iso country code or null, the sim card country has the high priority
	 */
	private static String getSimCountryCode(Context context) {

		String countryCode = null;

		try {

			TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

			// the sim card's country has priority over the network's country
			countryCode = telephonyManager.getSimCountryIso();

			// Only two-letter codes are accepted, lower-cased with Locale.US, so "US" gives "us";
			// an empty or longer value falls through to the network check.
			if (countryCode != null && countryCode.length() == 2) {
				countryCode = countryCode.toLowerCase(Locale.US);
				return countryCode;
			}

			// no usable sim country, fall back to the network country (not on CDMA)
			if (telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_CDMA) {
				return null;
			}

			countryCode = telephonyManager.getNetworkCountryIso();

			if (countryCode != null && countryCode.length() == 2) {
				countryCode = countryCode.toLowerCase(Locale.US);
				return countryCode;
			}

		} catch (Exception e) {

			// Any failure, such as a null context or a missing telephony service, ends in a null
			// result.
			e.printStackTrace();

		}

		return null;

	}

	/**
	 * The same accept switch as the Fb getters, here over adUnitIdOne; the Two and Three variants
	 * match it.
	 */
	public static String getAdUnitIdOne(boolean accept) {

		if (accept) {
			return "YOUR_ADMOB_AD_UNIT_ID_1";
		} else {
			return new String(adUnitIdOne);
		}

	}

	public static String getAdUnitIdTwo(boolean accept) {

		if (accept) {
			return "YOUR_ADMOB_AD_UNIT_ID_2";
		} else {
			return new String(adUnitIdTwo);
		}

	}

	public static String getAdUnitIdThree(boolean accept) {

		if (accept) {
			return "YOUR_ADMOB_AD_UNIT_ID_3";
		} else {
			return new String(adUnitIdThree);
		}

	}

}
