/*
 * Boots the app under Robolectric with native rendering, starting from the package's launch intent
 * and building each activity that the previous one started, then draws the last one's decor view
 * into a PNG file. The API server is started first on the app's server_address string, so network
 * calls made while activities start get answers. The server is stopped in the finally block even
 * when a step throws.
 */
package com.telnovia.cartercoin;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.telnovia.cartercoin.server.ApiServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: runs the stand-in server, launches the LAUNCHER activity as Android does, follows the
 * activities it starts, lets the main looper run and saves the window that shows as target/start.png.
 * Run with: mvn test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ApiServer server = ApiServer.start(app.getString(R.string.server_address));
        try {
            Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            Activity top = null;
            // The launch intent must be non-null or top stays null; the loop ends once an activity
            // has started nothing further.
            while (intent != null) {
                Class<? extends Activity> type =
                        Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
                top = Robolectric.buildActivity(type, intent).setup().get();
                // Sleeping between idles gives work on other threads about a second to post
                // results back; each idle then runs what has reached the main queue.
                for (int i = 0; i < 20; i++) {
                    Thread.sleep(50);
                    shadowOf(Looper.getMainLooper()).idle();
                }
                // getNextStartedActivity removes and returns the next intent this activity
                // started, or null if it started none.
                intent = shadowOf(top).getNextStartedActivity();
            }
            View root = top.getWindow().getDecorView();
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File png = new File("target/start.png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                // PNG is lossless, so the quality of 100 has no effect.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Started " + top.getClass().getName() + ", screen saved to " + png.getAbsolutePath());
        } finally {
            server.stop();
        }
    }
}
