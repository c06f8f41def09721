package com.zenmenix.igsaver;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.File;

import static org.robolectric.Shadows.shadowOf;

/**
 * Shared by the tests: starts the app as the launcher does, and meets Robolectric's own gaps
 * (see shared/PROJECT.md) the way the platform would.
 */
public class TestSupport {

    /** Starts MainActivity through the manifest's application and lets the main looper settle. */
    public static MainActivity start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Robolectric's first download id is 0, which the app reads as "no id".
        DownloadManager manager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        manager.enqueue(new DownloadManager.Request(Uri.parse("http://localhost/first")));
        idle();
        shadowOf(activity).clearNextStartedActivities();
        return activity;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Android's legacy-storage branch of the request (the app targets SDK 28): the folder lies
     * under external storage. An untitled request reads as "", as in the platform's table.
     */
    @Implements(DownloadManager.Request.class)
    public static class LegacyRequest extends ShadowDownloadManager.ShadowRequest {
        @RealObject
        DownloadManager.Request request;

        @Implementation
        @Override
        protected DownloadManager.Request setDestinationInExternalPublicDir(String dirType, String subPath) {
            File dir = new File(Environment.getExternalStorageDirectory(), dirType);
            dir.mkdirs();
            setDestinationFromBase(dir, subPath);
            return request;
        }

        @Override
        public CharSequence getTitle() {
            CharSequence title = super.getTitle();
            return title == null ? "" : title;
        }
    }
}
