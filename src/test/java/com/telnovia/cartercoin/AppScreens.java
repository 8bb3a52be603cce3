package com.telnovia.cartercoin;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.telnovia.cartercoin.server.ApiServer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;
import java.util.concurrent.Callable;

import net.sf.json.JSONObject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the screen tests share: the stand-in server on the address of the setting (started once per
 * test class), and the few steps a person takes on a screen — type, tap, wait, follow.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppScreens {

    /**
     * Static, so one server serves every test in a class.
     */
    protected static ApiServer server;

    @Before
    public void startServer() {
        // Starts the server only on the first test of a class, on the address from the
        // server_address string resource.
        if (server == null) {
            server = ApiServer.start(RuntimeEnvironment.getApplication().getString(R.string.server_address));
        }
    }

    @AfterClass
    public static void stopServer() {
        if (server != null) {
            server.stop();
            // Cleared so that the next test class starts a new server.
            server = null;
        }
    }

    /** OkHttp answers on its own threads and the screens post to the main looper: run it until done. */
    protected static void waitFor(String what, Callable<Boolean> done) throws Exception {
        // Runs 400 rounds with a 25 ms sleep each, so it gives up after at least 10 seconds.
        for (int i = 0; i < 400; i++) {
            // Runs whatever the background threads posted to the main looper, and only then checks
            // the condition.
            shadowOf(Looper.getMainLooper()).idle();
            if (done.call()) {
                return;
            }
            Thread.sleep(25);
        }
        fail("timed out waiting for " + what);
    }

    /** Waits until the latest toast reads the given text. */
    protected static void waitForToast(final String text) throws Exception {
        waitFor("toast " + text, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    protected static <T extends Activity> T open(Class<T> type) {
        return Robolectric.buildActivity(type).setup().get();
    }

    /** Opens the activity that {@code from} started last, checking its class. */
    protected static <T extends Activity> T follow(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static void tap(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    /** Posts a code to the stand-in server directly, to set up what a test starts from. */
    protected static JSONObject post(String code, String... keysAndValues) throws Exception {
        StringBuilder form = new StringBuilder();
        // Takes keys and values in pairs, so an odd count throws. For example, "id", "1",
        // "mobile", "139" becomes "id=1&mobile=139".
        for (int i = 0; i < keysAndValues.length; i += 2) {
            form.append(i == 0 ? "" : "&").append(URLEncoder.encode(keysAndValues[i], "UTF-8"))
                    .append('=').append(URLEncoder.encode(keysAndValues[i + 1], "UTF-8"));
        }
        URL url = new URL(RuntimeEnvironment.getApplication().getString(R.string.server_address) + "/Api/" + code);
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(form.toString().getBytes("UTF-8"));
        }
        try (InputStream in = connection.getInputStream(); Scanner scanner = new Scanner(in, "UTF-8")) {
            // The "\\A" delimiter reads the whole body as one token. An empty body throws.
            return JSONObject.fromObject(scanner.useDelimiter("\\A").next());
        }
    }
}
