/*
 * Launches MainActivity under Robolectric with native graphics, draws its decor view through a
 * Canvas into a PNG file and prints the pager's current page with the application class name.
 */
package com.zenmenix.igsaver;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start on this machine: `mvn -q test -Dtest=StartApp` launches MainActivity as the
 * launcher would, saves its window to target/start.png and prints the page that shows.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs tasks still queued on the main looper, such as posted callbacks, so the drawn
        // window reflects them.
        shadowOf(Looper.getMainLooper()).idle();
        View window = activity.getWindow().getDecorView();
        // Width and height come from the layout pass that setup ran; if either were 0,
        // createBitmap would throw IllegalArgumentException.
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // getCurrentItem indexes this array, so an item of 3 or more would throw.
        String[] pages = {"guide", "download", "downloads"};
        System.out.println("Showing the " + pages[activity.viewPager.getCurrentItem()]
                + " page of " + activity.getApplication().getClass().getSimpleName()
                + "; window saved to target/start.png");
    }
}
