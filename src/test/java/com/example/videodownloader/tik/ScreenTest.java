/*
 * Tests the screen itself without a server: its views and empty ad slot, pasting from the
 * clipboard, shared text, the checks before a download, the saved-files list and opening another
 * installed app. Every case drives the real activities through Robolectric and reads the result
 * from views, toasts or started intents.
 */
package com.example.videodownloader.tik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.example.videodownloader.tik.activity.MainActivity;
import com.example.videodownloader.tik.activity.MyCreationActivity;
import com.example.videodownloader.tik.download.PasteDownloadFragment;
import com.example.videodownloader.tik.utils.BaseApp;
import com.tikmate.tiktokvideodownloader.videodownloaderfortiktok.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

public class ScreenTest extends AppTestBase {

    @Test
    public void startShowsTheScreenWithoutAds() {
        MainActivity activity = start();
        assertNotNull(activity.findViewById(R.id.etVideoLink));
        assertNotNull(activity.findViewById(R.id.btnPaste));
        assertNotNull(activity.findViewById(R.id.btnVideoDownload));
        // Nothing is placed in the ad container during start.
        assertEquals(0, ((android.view.ViewGroup) activity.findViewById(R.id.native_banner_ad_container)).getChildCount());
    }

    @Test
    public void pastePutsTheClipboardLinkInTheField() {
        // A controller and not just the activity, so the test can pause and resume it.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        EditText field = activity.findViewById(R.id.etVideoLink);
        clipboard.setPrimaryClip(ClipData.newPlainText("", "watch this https://a.example/v/1 now"));
        // Paste takes the first address out of the clip text.
        activity.findViewById(R.id.btnPaste).performClick();
        assertEquals("https://a.example/v/1", field.getText().toString());

        clipboard.setPrimaryClip(ClipData.newPlainText("", "no link here"));
        // A clip with no address leaves the field as it was.
        activity.findViewById(R.id.btnPaste).performClick();
        assertEquals("https://a.example/v/1", field.getText().toString());

        // on resume: the link last downloaded is not pasted again, another one is
        BaseApp.getInstance().getPreferences().saveLink("https://a.example/v/2");
        // After this line last_link is v/2 and link is gone, as after a finished download.
        BaseApp.getInstance().getPreferences().clearLink();
        clipboard.setPrimaryClip(ClipData.newPlainText("", "https://a.example/v/2"));
        // The clip equals the last link, so resuming does not paste it, and the field keeps v/1.
        controller.pause().resume();
        // A second of looper time lets whatever the resume posted run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("https://a.example/v/1", field.getText().toString());
        // A clip that differs from the last link is pasted on resume.
        clipboard.setPrimaryClip(ClipData.newPlainText("", "https://a.example/v/3"));
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("https://a.example/v/3", field.getText().toString());
    }

    @Test
    public void sharedTextLandsInTheField() {
        // Only the address part of the shared text reaches the field, through the extra that
        // MainActivity copies it into.
        Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "look http://b.example/x");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, share).setup().get();
        assertEquals("http://b.example/x", ((EditText) activity.findViewById(R.id.etVideoLink)).getText().toString());
    }

    @Test
    public void downloadChecksNetworkAndLink() {
        MainActivity activity = start();
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo network = connectivity.getActiveNetworkInfo();
        // With no active network the check fails before the link is looked at, even for a valid
        // one.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        download(activity, "https://a.example/v/1");
        assertEquals("Please, Check Your Internet Connection!", ShadowToast.getTextOfLatestToast());
        shadowOf(connectivity).setActiveNetworkInfo(network);
        // The network is restored first, so the empty and ftp links reach the link checks.
        download(activity, "");
        assertEquals("Please Insert link", ShadowToast.getTextOfLatestToast());
        // Neither http nor https, so not a valid link.
        download(activity, "ftp://x");
        assertEquals("Please Insert Valid Link", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void myCreationsListsTheSavedFiles() throws Exception {
        MainActivity main = start();
        File videos = appFolder(main, R.string.videofolderName);
        File sounds = appFolder(main, R.string.soundfolderName);
        // A .thumb folder inside videos must not show up, because only files are listed.
        new File(videos, ".thumb").mkdirs();
        sounds.mkdirs();
        new File(videos, "VIDEO_1.mp4").createNewFile();
        new File(sounds, "MP3_2.mp3").createNewFile();
        MyCreationActivity activity = Robolectric.buildActivity(MyCreationActivity.class).setup().get();
        // The ListView is the content's only child, set by setContentView.
        ListView list = (ListView) ((android.view.ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        List<Object> items = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            items.add(list.getAdapter().getItem(i));
        }
        // Videos come before sounds.
        assertEquals(List.of("VIDEO_1.mp4", "MP3_2.mp3"), items);
    }

    @Test
    public void openAppIfInstalledLaunchesOnlyAnEnabledApp() {
        MainActivity activity = start();
        // No package at all gives the not-installed toast.
        PasteDownloadFragment.openAppIfInstalled(activity, "Player", "com.example.player");
        assertEquals("Player tiktokvideo is not installed.", ShadowToast.getTextOfLatestToast());

        install(activity, "com.example.disabled", false);
        // Installed but disabled gives the not-enabled toast.
        PasteDownloadFragment.openAppIfInstalled(activity, "Player", "com.example.disabled");
        assertEquals("Player tiktokvideo is not enabled.", ShadowToast.getTextOfLatestToast());

        install(activity, "com.example.player", true);
        // A launcher activity registered for the package gives it something to start.
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = "com.example.player";
        launcher.activityInfo.name = "com.example.player.Main";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.example.player"), launcher);
        PasteDownloadFragment.openAppIfInstalled(activity, "Player", "com.example.player");
        // The started intent targets the installed package.
        assertEquals("com.example.player", shadowOf(activity).getNextStartedActivity().getComponent().getPackageName());
    }

    /**
     * Adds a package to Robolectric's package manager, with its application marked enabled or not.
     */
    private static void install(MainActivity activity, String packageName, boolean enabled) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new android.content.pm.ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.enabled = enabled;
        shadowOf(activity.getPackageManager()).installPackage(info);
    }
}
