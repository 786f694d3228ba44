/*
 * Tests the page route against the local server. The app reads the video page and offers a choice
 * of with or without watermark. It then either saves the site's file unchanged or crops it with an
 * external ffmpeg, so ffmpeg and ffprobe must be on the PATH for the crop tests. Failures must end
 * in the error toast with no saved file.
 */
package com.example.videodownloader.tik;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.widget.TextView;

import com.example.videodownloader.tik.activity.MainActivity;
import com.tikmate.tiktokvideodownloader.videodownloaderfortiktok.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

// The page route: the API is down, the site is up.
public class PageDownloadTest extends AppTestBase {

    /**
     * Registers a 160×200 size for videos/temp.mp4 before the link is sent, since Robolectric's
     * retriever answers only with metadata added this way; then clicks the chosen option in the
     * dialog that holds it.
     */
    private File downloadFromPage(MainActivity activity, int option) throws Exception {
        startServer(false);
        File videos = appFolder(activity, R.string.videofolderName);
        String temp = new File(videos, "temp.mp4").getAbsolutePath();
        ShadowMediaMetadataRetriever.addMetadata(temp, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "160");
        ShadowMediaMetadataRetriever.addMetadata(temp, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "200");
        download(activity, SITE + "/@someone/video/8001");
        waitForDialog(option).findViewById(option).performClick();
        return videos;
    }

    /**
     * Generates a real 160×200 MPEG-4 test pattern at 10 frames a second, so 30 seconds give 300
     * frames; -nostdin keeps ffmpeg from waiting on input, and the exit code must be 0.
     */
    private void sourceVideo(int seconds) throws Exception {
        File source = new File(media.getRoot(), "8001.mp4");
        Process ffmpeg = new ProcessBuilder("ffmpeg", "-nostdin", "-loglevel", "error", "-f", "lavfi", "-i",
                "testsrc=size=160x200:rate=10", "-t", "" + seconds, "-c:v", "mpeg4", source.getPath()).inheritIO().start();
        assertEquals(0, ffmpeg.waitFor());
    }

    @Test
    public void withWatermarkSavesThePlayersVideo() throws Exception {
        MainActivity activity = start();
        // Not a real video: this option must save the served bytes unchanged, as the last assert
        // checks.
        byte[] video = mediaFile("8001.mp4", "video bytes");
        mediaFile("8001.jpg", "jpeg bytes");
        File videos = downloadFromPage(activity, R.id.idCvWithWatermark);
        waitFor(() -> snackbarAction(activity) != null);
        assertEquals("Downloading Completed", ShadowToast.getTextOfLatestToast());
        assertEquals("", ((TextView) activity.findViewById(R.id.etVideoLink)).getText().toString());
        assertArrayEquals(video, Files.readAllBytes(savedFile(videos, "VIDEO_").toPath()));
    }

    @Test
    public void withoutWatermarkCropsTheVideo() throws Exception {
        MainActivity activity = start();
        // One second of real video, because the crop reads it with ffmpeg.
        sourceVideo(1);
        File videos = downloadFromPage(activity, R.id.idCvNoWatermark);
        waitFor(() -> snackbarAction(activity) != null);
        // ffprobe prints only the first video stream's height; from a 200-pixel-high source the
        // saved file must be 164 high.
        Process ffprobe = new ProcessBuilder("ffprobe", "-v", "error", "-select_streams", "v:0", "-show_entries",
                "stream=height", "-of", "csv=p=0", savedFile(videos, "VIDEO_").getPath()).start();
        assertEquals("164", new String(ffprobe.getInputStream().readAllBytes()).trim());
    }

    @Test
    public void leavingDuringTheCropKeepsTheApp() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // 30 seconds of video keep the crop running while the activity is torn down.
        sourceVideo(30);
        List<Throwable> crashes = new CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        // Crashes on background threads would not fail the test on their own, so they are
        // collected and checked at the end; the previous handler is put back in finally.
        Thread.setDefaultUncaughtExceptionHandler((thread, crash) -> crashes.add(crash));
        try {
            downloadFromPage(controller.get(), R.id.idCvNoWatermark);
            // A ProgressDialog is the sign that the crop has started.
            waitFor(() -> ShadowDialog.getLatestDialog() instanceof ProgressDialog);
            controller.pause().stop().destroy();
            // This latch counts down only after every task queued before it, the crop included,
            // has run.
            CountDownLatch cropped = new CountDownLatch(1);
            AsyncTask.execute(cropped::countDown); // AsyncTask runs its tasks one after the other
            assertTrue(cropped.await(30, TimeUnit.SECONDS));
            // Gives whatever follows the crop a moment to throw.
            Thread.sleep(200);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(handler);
        }
        assertEquals(List.of(), crashes);
    }

    @Test
    public void failingFfmpegRunToasts() throws Exception {
        MainActivity activity = start();
        // Text saved as .mp4 makes the ffmpeg run fail.
        mediaFile("8001.mp4", "not a video");
        File videos = downloadFromPage(activity, R.id.idCvNoWatermark);
        waitFor(() -> "Something went wrong, Try again!".equals(ShadowToast.getTextOfLatestToast()));
        // A failed crop leaves no VIDEO_ file and no snackbar.
        assertNull(savedFile(videos, "VIDEO_"));
        assertNull(snackbarAction(activity));
    }

    @Test
    public void pageMissingOrWithoutVideoToasts() throws Exception {
        MainActivity activity = start();
        mediaFile("8002.jpg", "jpeg bytes");
        startServer(false);
        // 8003 has nothing written for it and 8002 only a thumbnail; both must toast and close the
        // loading dialog.
        for (String link : new String[]{SITE + "/@someone/video/8003", SITE + "/@someone/video/8002"}) {
            ShadowToast.reset();
            download(activity, link);
            // Taken right after the click, this is the loading dialog that the failure must
            // dismiss.
            Dialog loading = ShadowDialog.getLatestDialog();
            waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
            assertEquals("Something went wrong, Try again!", ShadowToast.getTextOfLatestToast());
            assertFalse(loading.isShowing());
        }
    }
}
