package com.example.videodownloader.tik;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.example.videodownloader.tik.activity.MainActivity;
import com.example.videodownloader.tik.activity.MyCreationActivity;
import com.example.videodownloader.tik.utils.BaseApp;
import com.tikmate.tiktokvideodownloader.videodownloaderfortiktok.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

public class ApiDownloadTest extends AppTestBase {
    private static final String LINK = SITE + "/@someone/video/7001";

    private Dialog previewOfVideoWithDetails(MainActivity activity) throws Exception {
        mediaFile("7001.properties", "name=Some One\nusername=someone\ncaption=A day out");
        startServer(true);
        download(activity, LINK);
        return waitForDialog(R.id.download_video);
    }

    @Test
    public void downloadsTheVideoFromThePreview() throws Exception {
        MainActivity activity = start();
        byte[] video = mediaFile("7001.mp4", "video bytes ".repeat(20000));
        byte[] thumbnail = mediaFile("7001.jpg", "jpeg bytes");
        Dialog preview = previewOfVideoWithDetails(activity);
        assertEquals("Some One", ((TextView) preview.findViewById(R.id.name_txt)).getText().toString());
        assertEquals("someone", ((TextView) preview.findViewById(R.id.username_txt)).getText().toString());
        assertEquals("A day out", ((TextView) preview.findViewById(R.id.caption_txt)).getText().toString());
        preview.findViewById(R.id.download_video).performClick();
        Dialog loading = ShadowDialog.getLatestDialog();

        File videos = appFolder(activity, R.string.videofolderName);
        waitFor(() -> snackbarAction(activity) != null && savedFile(new File(videos, ".thumb"), "IMG_") != null
                && savedFile(new File(videos, ".thumb"), "IMG_").length() == thumbnail.length);
        assertArrayEquals(video, Files.readAllBytes(savedFile(videos, "VIDEO_").toPath()));
        assertEquals(100, ((ProgressBar) loading.findViewById(R.id.progressCountDown)).getProgress());
        assertEquals("", ((TextView) activity.findViewById(R.id.etVideoLink)).getText().toString());
        assertEquals(LINK, BaseApp.getInstance().getPreferences().getLastLink());
        snackbarAction(activity).performClick();
        assertEquals(MyCreationActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void downloadsTheSoundFromThePreview() throws Exception {
        MainActivity activity = start();
        byte[] sound = mediaFile("7001.mp3", "sound bytes");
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
        download(activity, SITE + "/@someone/video/7002");
        waitFor(() -> snackbarAction(activity) != null);
        assertArrayEquals(video, Files.readAllBytes(savedFile(appFolder(activity, R.string.videofolderName), "VIDEO_").toPath()));
    }

    @Test
    public void failedDownloadToastsItsError() throws Exception {
        MainActivity activity = start();
        previewOfVideoWithDetails(activity).findViewById(R.id.download_video).performClick();
        Dialog loading = ShadowDialog.getLatestDialog();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("HTTP 404 Not Found", ShadowToast.getTextOfLatestToast());
        assertFalse(loading.isShowing());
    }
}
