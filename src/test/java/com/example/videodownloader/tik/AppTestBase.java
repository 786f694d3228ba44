/*
 * Shared base for the app tests. Each test gets a fresh temporary folder of media and a server on
 * port 18765, started on demand and stopped afterwards. Helpers type a link, find saved files and
 * poll the main looper until a condition holds.
 */
package com.example.videodownloader.tik;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.videodownloader.tik.activity.MainActivity;
import com.sun.net.httpserver.HttpServer;
import com.tikmate.tiktokvideodownloader.videodownloaderfortiktok.R;

import org.junit.After;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import server.VideoServer;

// Drives the app as its users do: MainActivity with its fragment, and the server stand-in on this machine.
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected static final String SITE = "http://127.0.0.1:18765"; // the api_base_url setting's port
    @Rule
    public TemporaryFolder media = new TemporaryFolder();
    /**
     * Set by startServer or directly by a test; stopServer frees the fixed port for the next test.
     */
    protected HttpServer server;

    @After
    public void stopServer() {
        if (server != null) {
            server.stop(0);
        }
    }

    /**
     * withApi false is what the page-route tests pass, for a server whose API is down.
     */
    protected void startServer(boolean withApi) throws IOException {
        server = VideoServer.start(18765, media.getRoot(), withApi);
    }

    /**
     * Writes content into the served folder and returns its bytes to compare with a saved file;
     * TemporaryFolder refuses a name it already has.
     */
    protected byte[] mediaFile(String name, String content) throws IOException {
        Files.write(media.newFile(name).toPath(), content.getBytes());
        return content.getBytes();
    }

    /**
     * setup runs create, start, post-create and resume, so the fragment has its views and its
     * intent.
     */
    protected static MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Types the link and presses the download button, as a user would; anything done off the main
     * thread has to be waited for.
     */
    protected static void download(MainActivity activity, String link) {
        ((TextView) activity.findViewById(R.id.etVideoLink)).setText(link);
        activity.findViewById(R.id.btnVideoDownload).performClick();
    }

    /**
     * The same path that MyCreationActivity reads: Movies, then folderName, then the given
     * subfolder.
     */
    protected static File appFolder(MainActivity activity, int folderName) {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES),
                activity.getString(R.string.folderName) + "/" + activity.getString(folderName));
    }

    /**
     * Null when the folder is missing or has no match; with several matches, the first in
     * listFiles order.
     */
    protected static File savedFile(File folder, String prefix) {
        File[] files = folder.listFiles((dir, name) -> name.startsWith(prefix));
        return files == null || files.length == 0 ? null : files[0];
    }

    /**
     * Each round runs the tasks queued on the main looper, where the Retrofit callbacks are
     * posted, then sleeps 20 ms so background threads can move on; after 30 seconds the assert
     * fails with "timed out".
     */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 30_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    protected static Dialog waitForDialog(int viewId) throws InterruptedException {
        // Requiring the view keeps an earlier loading dialog from counting.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(viewId) != null);
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Depth-first; the first TextView whose text equals the given string wins.
     */
    protected static View findText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = findText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    protected static View snackbarAction(MainActivity activity) {
        View coordinator = activity.findViewById(R.id.coordinatorLayout);
        // The VIEW view counts only once "Downloading Completed" is shown, so null means no
        // finished download.
        return findText(coordinator, "Downloading Completed") != null ? findText(coordinator, "VIEW") : null;
    }
}
