/*
 * Tests the API route against a local server started with its API on. A link with a
 * 7001.properties file yields a preview dialog whose buttons download the video or the sound,
 * while a link without one downloads directly. Each test writes the media it needs into the served
 * folder, types the link and polls until a snackbar, a toast or a saved file shows the result. The
 * last test puts its own server on the same port.
 */
package com.example.videodownloader.tik;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.example.videodownloader.tik.activity.MainActivity;
import com.example.videodownloader.tik.activity.MyCreationActivity;
import com.example.videodownloader.tik.utils.BaseApp;
import com.sun.net.httpserver.HttpServer;
import com.tikmate.tiktokvideodownloader.videodownloaderfortiktok.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public class ApiDownloadTest extends AppTestBase {
    private static final String LINK = SITE + "/@someone/video/7001";

    /**
     * Writes the details for 7001, starts the server and waits for the dialog that has the
     * download_video button, which is the preview.
     */
    private Dialog previewOfVideoWithDetails(MainActivity activity) throws Exception {
        mediaFile("7001.properties", "name=Some One\nusername=someone\ncaption=A day out");
        startServer(true);
        download(activity, LINK);
        return waitForDialog(R.id.download_video);
    }

    @Test
    public void downloadsTheVideoFromThePreview() throws Exception {
        MainActivity activity = start();
        // 12 characters × 20000 give a 240000-byte body, far larger than the other tests' media.
        byte[] video = mediaFile("7001.mp4", "video bytes ".repeat(20000));
        byte[] thumbnail = mediaFile("7001.jpg", "jpeg bytes");
        Dialog preview = previewOfVideoWithDetails(activity);
        assertEquals("Some One", ((TextView) preview.findViewById(R.id.name_txt)).getText().toString());
        assertEquals("someone", ((TextView) preview.findViewById(R.id.username_txt)).getText().toString());
        assertEquals("A day out", ((TextView) preview.findViewById(R.id.caption_txt)).getText().toString());
        preview.findViewById(R.id.download_video).performClick();
        Dialog loading = ShadowDialog.getLatestDialog();

        File videos = appFolder(activity, R.string.videofolderName);
        // Waiting for the full thumbnail length, and not just for the file to exist, keeps the
        // check from reading a thumbnail that is still being written.
        waitFor(() -> snackbarAction(activity) != null && savedFile(new File(videos, ".thumb"), "IMG_") != null
                && savedFile(new File(videos, ".thumb"), "IMG_").length() == thumbnail.length);
        assertArrayEquals(video, Files.readAllBytes(savedFile(videos, "VIDEO_").toPath()));
        // The loading dialog stays readable after completion, with its bar at 100.
        assertEquals(100, ((ProgressBar) loading.findViewById(R.id.progressCountDown)).getProgress());
        // A finished download empties the field and records the link as the last one.
        assertEquals("", ((TextView) activity.findViewById(R.id.etVideoLink)).getText().toString());
        assertEquals(LINK, BaseApp.getInstance().getPreferences().getLastLink());
        // The snackbar's VIEW action opens the saved-files list.
        snackbarAction(activity).performClick();
        assertEquals(MyCreationActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void downloadsTheSoundFromThePreview() throws Exception {
        MainActivity activity = start();
        byte[] sound = mediaFile("7001.mp3", "sound bytes");
        // Same preview, but the mp3 button; the sound lands in the sound folder with an MP3_
        // prefix.
        previewOfVideoWithDetails(activity).findViewById(R.id.download_mp3).performClick();
        waitFor(() -> snackbarAction(activity) != null);
        assertArrayEquals(sound, Files.readAllBytes(savedFile(appFolder(activity, R.string.soundfolderName), "MP3_").toPath()));
    }

    @Test
    public void videoWithoutDetailsComesThroughTheDownloadInfo() throws Exception {
        MainActivity activity = start();
        byte[] video = mediaFile("7002.mp4", "other video bytes");
        mediaFile("7002.jpg", "jpeg bytes");
        startServer(true);
        // No 7002.properties is written, so nothing is clicked: the test only waits for the
        // snackbar.
        download(activity, SITE + "/@someone/video/7002");
        waitFor(() -> snackbarAction(activity) != null);
        assertArrayEquals(video, Files.readAllBytes(savedFile(appFolder(activity, R.string.videofolderName), "VIDEO_").toPath()));
    }

    @Test
    public void failedDownloadToastsItsError() throws Exception {
        MainActivity activity = start();
        // No 7001.mp4 is written, so the media request fails and the toast shows the HTTP status
        // text; the loading dialog must be gone.
        previewOfVideoWithDetails(activity).findViewById(R.id.download_video).performClick();
        Dialog loading = ShadowDialog.getLatestDialog();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("HTTP 404 Not Found", ShadowToast.getTextOfLatestToast());
        assertFalse(loading.isShowing());
    }

    @Test
    public void leavingDuringTheDownloadKeepsTheApp() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        byte[] video = mediaFile("7001.mp4", "video bytes");
        previewOfVideoWithDetails(controller.get()).findViewById(R.id.download_video).performClick();
        // The activity is destroyed while the download runs; the test passes if finishing the file
        // and the callbacks that follow throw nothing.
        controller.pause().stop().destroy();
        File videos = appFolder(controller.get(), R.string.videofolderName);
        waitFor(() -> savedFile(videos, "VIDEO_") != null && savedFile(videos, "VIDEO_").length() == video.length);
        // The pause and the idle let callbacks posted after the file is complete run against the
        // destroyed activity.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
    }

    // the API answers, but with a download info that is not a GET, or a video JSON without addresses
    @Test
    public void unusableDownloadInfoEndsOnThePageRoute() throws Exception {
        MainActivity activity = start();
        // A one-element array, so the handler lambda reads the answer that each round sets.
        String[] answer = new String[1];
        // Replaces VideoServer on the same port: paths ending in download answer with answer[0],
        // and every other request gets {}.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 18765), 0);
        server.createContext("/", exchange -> {
            byte[] body = (exchange.getRequestURI().getPath().endsWith("download") ? answer[0] : "{}").getBytes();
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        // First a POST download info, then a GET whose path points back at this server and so gets
        // {}.
        for (String downloadInfo : new String[]{"{\"method\":\"POST\"}", "{\"method\":\"GET\",\"path\":\"" + SITE + "/7001.json\"}"}) {
            answer[0] = downloadInfo;
            // Reset on each round so the wait sees this round's toast and not the last one.
            ShadowToast.reset();
            download(activity, LINK);
            waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
            assertEquals("Something went wrong, Try again!", ShadowToast.getTextOfLatestToast());
        }
    }
}
