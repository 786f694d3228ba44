/*
 * Takes a video link that was pasted, shared or typed, resolves it to a media file URL through a
 * chain of fallbacks, and saves the file under the public Movies directory. startDownload checks
 * the link and calls processLink, which tries fetchVideoData, then fetchFallbackInfo with
 * requestDownloadLink, and last fetchVideoUrl; each step hands over to the next when it gets
 * nothing usable. The URL it finds ends in downloadFile or downloadMedia, optionally through
 * removeWatermark and WatermarkTask, and scanAndNotify finishes each save. The loading dialog and
 * its progress views are shared fields rebuilt per link, and a ready interstitial delays the
 * download until it is dismissed.
 */
package com.example.videodownloader.tik.download;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaMetadataRetriever;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.example.videodownloader.tik.activity.MyCreationActivity;
import com.example.videodownloader.tik.api.RetrofitProvider;
import com.example.videodownloader.tik.api.VideoApi;
import com.example.videodownloader.tik.model.response.VideoResponse;
import com.example.videodownloader.tik.utils.ApiHelper;
import com.example.videodownloader.tik.utils.BaseApp;
import com.example.videodownloader.tik.utils.DownloadRequest;
import com.example.videodownloader.tik.utils.Keys;
import com.example.videodownloader.tik.utils.ParsedVideoInfo;
import com.example.videodownloader.tik.utils.UrlUtils;
import com.example.videodownloader.tik.utils.VideoPost;
import com.google.android.material.snackbar.Snackbar;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;
import com.mopub.nativeads.MoPubNative;
import com.mopub.nativeads.MoPubStaticNativeAdRenderer;
import com.mopub.nativeads.NativeAd;
import com.mopub.nativeads.NativeErrorCode;
import com.mopub.nativeads.RequestParameters;
import com.mopub.nativeads.ViewBinder;
import com.tikmate.tiktokvideodownloader.videodownloaderfortiktok.R;

import e.b.f_2;
import e.b.g_2;
import e.b.i_2;

import h.d0;

import java.io.File;
import java.util.ArrayList;
import java.util.EnumSet;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The fragment is its own interstitial listener, so closing an ad can resume the action that was
 * waiting for it. Every network callback returns early when getActivity() is null, because each
 * later step needs the activity for dialogs, toasts and files.
 */
public class PasteDownloadFragment extends Fragment implements MoPubInterstitial.InterstitialAdListener {


    /**
     * Holds the link being processed. requestDownloadLink reads it again when it falls back, so it
     * has to keep the link until a save finishes and the field is cleared.
     */
    EditText linkInput;
    Button downloadButton;
    Button pasteButton;
    AlertDialog loadingDialog;
    /**
     * When true, onInterstitialDismissed returns at once: neither pending flag is acted on and no
     * new interstitial is loaded.
     */
    boolean adsBlocked = false;
    /**
     * Set when the download button shows an ad instead of starting. onInterstitialDismissed then
     * calls startDownload and clears it.
     */
    boolean downloadAfterAd = false;
    /**
     * Checked and cleared by onInterstitialDismissed, which opens the TikTok app when it is set.
     */
    boolean openAppAfterAd = false;
    private ClipboardManager clipboardManager;
    private FrameLayout nativeBannerContainer;
    /**
     * Created in onCreateView. Its g() call follows every download click, and its m() call follows
     * the completion snackbar.
     */
    private e.c.a.a.a.a adManager;
    /**
     * Replaced by a new instance on every loadInterstitial call, including the one made after each
     * dismissal.
     */
    private MoPubInterstitial interstitialAd;
    private CoordinatorLayout coordinatorLayout;
    /**
     * These three views belong to the current loading dialog. showLoadingDialog reassigns them
     * whenever it builds a new dialog, so progress updates always reach the dialog built last.
     */
    private TextView statusText;
    private ProgressBar countDownProgress;
    private TextView countDownText;

    private void setLinkText(String link) {
        linkInput.setText(link);
    }

    /**
     * Reached only after a file has been saved. LENGTH_INDEFINITE keeps the bar up until it is
     * dismissed, and its VIEW action opens MyCreationActivity.
     */
    private void showDownloadCompleteSnackbar() {

        Snackbar snackbar = Snackbar
                .make(coordinatorLayout, "Downloading Completed", Snackbar.LENGTH_INDEFINITE)
                .setAction("VIEW", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        startActivity(new Intent(getActivity(), MyCreationActivity.class));
                    }
                });


        snackbar.setActionTextColor(Color.RED);

        snackbar.show();

        adManager.m();
    }

    /**
     * Must run before any click handler or clipboard read, because they use these fields. A null
     * clipboard service makes pasteFromClipboard return without doing anything.
     */
    private void bindViews(View rootView) {
        coordinatorLayout = rootView.findViewById(R.id.coordinatorLayout);
        linkInput = rootView.findViewById(R.id.etVideoLink);
        downloadButton = rootView.findViewById(R.id.btnVideoDownload);
        pasteButton = rootView.findViewById(R.id.btnPaste);

        clipboardManager = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
    }


    /**
     * Gives null for a null intent or a missing extra. handleShareIntent treats that the same as
     * an empty string.
     */
    private static String getShareUrl(@Nullable Intent intent) {
        return intent != null ? intent.getStringExtra("EXTRA-SHARE-URL") : null;
    }

    /**
     * Unlike isAppInstalled, this also requires the application to be enabled. An unknown package
     * logs the stack trace and returns false.
     */
    private static boolean isAppEnabled(@NonNull Context context, @NonNull String packageName) {
        try {

            ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(packageName, 0);
            return applicationInfo != null && applicationInfo.enabled;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Only checks that the package is present. openAppIfInstalled checks whether it is enabled
     * separately, through isAppEnabled.
     */
    private static boolean isAppInstalled(@NonNull Context context, @NonNull String packageName) {
        try {
            //noinspection deprecation
            context.getPackageManager().getApplicationInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Builds a new non-cancelable dialog on every call without showing it, and rebinds
     * countDownProgress, countDownText and statusText to its views. onCreateView calls it once so
     * that loadingDialog is never null later. processLink calls it again for every link.
     */
    private void showLoadingDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setCancelable(false);
        View view = getLayoutInflater().
                inflate(R.layout.lay_download_dialog, null);
        countDownProgress = view.findViewById(R.id.progressCountDown);
        countDownText = view.findViewById(R.id.tvCountDownDisplay);
        statusText = view.findViewById(R.id.tvDownloading);
        builder.setView(view);
        loadingDialog = builder.create();


        loadingDialog.setCancelable(false);
        // A transparent window background removes the default dialog backdrop, so only the
        // inflated layout shows.
        loadingDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        statusText.setText("Checking Urls...");
    }

    /**
     * Requests one native ad with the listed assets and renders it through the ViewBinder layout
     * into nativeBannerContainer. A load failure only logs, and a rendering exception is
     * swallowed, so the container simply stays empty.
     */
    private void loadNativeAd() {
        final MoPubNative.MoPubNativeNetworkListener networkListener = new MoPubNative.MoPubNativeNetworkListener() {

            @Override
            public void onNativeLoad(NativeAd nativeAd) {
                try {
                    // The anonymous listener reads nativeBannerContainer when it runs, not when it
                    // is created. It therefore sees the value that onCreateView assigns after
                    // making the request.
                    final View nativeAdView = nativeAd.createAdView(getContext(), nativeBannerContainer);
                    nativeAd.prepare(nativeAdView);
                    nativeAd.renderAdView(nativeAdView);
                    nativeBannerContainer.addView(nativeAdView);

                } catch (Exception e) {

                }
            }

            @Override
            public void onNativeFail(NativeErrorCode errorCode) {
                Log.i("", "");
            }
        };

        // Maps each requested asset to a view id in the native_advetisement layout. The static
        // renderer fills those views when the ad view is created.
        final ViewBinder viewBinder = new ViewBinder.Builder(R.layout.native_advetisement)
                .mainImageId(R.id.mopub_native_ad_main_imageview)
                .iconImageId(R.id.mopub_native_ad_icon)
                .titleId(R.id.mopub_native_ad_title)
                .textId(R.id.mopub_native_ad_text)
                .privacyInformationIconImageId(R.id.mopub_native_ad_privacy)
                .callToActionId(R.id.mopub_native_ad_cta)
                .build();

        // The ad unit id comes from a string resource; networkListener receives the result of the
        // request made below.
        final MoPubNative moPubNative = new MoPubNative(getActivity(), getString(R.string.fbNative_homescreen), networkListener);
        MoPubStaticNativeAdRenderer moPubStaticNativeAdRenderer = new MoPubStaticNativeAdRenderer(viewBinder);
        moPubNative.registerAdRenderer(moPubStaticNativeAdRenderer);

        final EnumSet<RequestParameters.NativeAdAsset> desiredAssets = EnumSet.of(
                RequestParameters.NativeAdAsset.TITLE,
                RequestParameters.NativeAdAsset.TEXT,
                RequestParameters.NativeAdAsset.CALL_TO_ACTION_TEXT,
                RequestParameters.NativeAdAsset.MAIN_IMAGE,
                RequestParameters.NativeAdAsset.ICON_IMAGE,
                RequestParameters.NativeAdAsset.STAR_RATING);

        RequestParameters requestParameters = new RequestParameters.Builder()
                .desiredAssets(desiredAssets)
                .build();
        moPubNative.makeRequest(requestParameters);

    }

    /**
     * Hides the keyboard first. With no focused view the window-token lookup throws; that is
     * caught and logged, and the app is still opened.
     */
    private void openTikTok() {
        try {
            InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        openAppIfInstalled(getActivity(), "TikTok", "com.zhiliaoapp.musically");

    }

    /**
     * Starts the package's launch intent only when it is both installed and enabled; otherwise it
     * shows a short toast naming the failed check. The first else belongs to the inner if and the
     * second to the outer one.
     */
    public static void openAppIfInstalled(final Context context, String name, final String packageName) {
        if (isAppInstalled(context, packageName))
            if (isAppEnabled(context, packageName))
                context.startActivity(context.getPackageManager().getLaunchIntentForPackage(packageName));
            else
                Toast.makeText(context, name + " tiktokvideo is not enabled.", Toast.LENGTH_SHORT).show();
        else
            Toast.makeText(context, name + " tiktokvideo is not installed.", Toast.LENGTH_SHORT).show();
    }

    /**
     * Puts the first URL from the clipboard's first item into the link field and moves the cursor
     * to the end. With checkForSameLink true, as on resume, a link equal to getLastLink() ignoring
     * case is left out.
     */
    private void pasteFromClipboard(boolean checkForSameLink) {

        if (clipboardManager == null) {
            return;
        }
        ClipData clipData = clipboardManager.getPrimaryClip();
        if (clipData != null && clipData.getItemCount() > 0 && clipData.getItemAt(0).getText() != null) {
            String text = "" + clipData.getItemAt(0).getText().toString();
            // When the text contains URLs, the first one replaces the whole text. Text with no URL
            // is kept as it is and is tested by the http check below.
            ArrayList<String> urlArrayList = UrlUtils.extractUrls(text);
            if (urlArrayList.size() > 0) {
                text = urlArrayList.get(0);
            }
            // Anything not starting with http leaves the field unchanged.
            if (text.startsWith("http")) {
                if (checkForSameLink) {
                    String lastLink = BaseApp.getInstance().getPreferences().getLastLink();
                    if (lastLink.equalsIgnoreCase(text)) {
                        return;
                    }
                }
                linkInput.setText(text);
                linkInput.setSelection(text.length());

            }
        }

    }

    /**
     * Only fills the link field from the share extra, keeping just the first URL when one is
     * found. It does not start a download.
     */
    public void handleShareIntent(Intent intent) {
        String shareUrl = getShareUrl(intent);
        if (!TextUtils.isEmpty(shareUrl)) {
            ArrayList<String> urlArrayList = UrlUtils.extractUrls(shareUrl);
            if (urlArrayList.size() > 0) {
                shareUrl = urlArrayList.get(0);
            }
            setLinkText(shareUrl);

        }
    }

    /**
     * Saves a file without extra request headers and completes the save inline. It is used by
     * showVideoPreview and requestDownloadLink. A video goes to the video folder as
     * VIDEO_<millis>.mp4, with its image in the hidden .thumb subfolder; otherwise the file goes
     * to the sound folder as MP3_<millis>.mp3.
     */
    public void downloadFile(String url, String image, boolean isVideo) {


        File folder = null, fileThumb = null;
        String fileName = null, fileThumbName = null;
        if (isVideo) {

            // mkdirs creates any missing parent folders in one call, so the folderName level needs
            // no separate step.
            folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES) + File.separator + getResources().getString(R.string.folderName) + "/" + getResources().getString(R.string.videofolderName) + "/");
            if (!folder.isDirectory()) {
                folder.mkdirs();
            }
            fileThumb = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES) + File.separator + getResources().getString(R.string.folderName) + "/" + getResources().getString(R.string.videofolderName) + "/" + ".thumb");
            if (!fileThumb.isDirectory()) {
                fileThumb.mkdirs();
            }
            fileName = "VIDEO_" + System.currentTimeMillis() + ".mp4";
            // Each name comes from its own currentTimeMillis call, so the IMG and VIDEO numbers
            // can differ by a millisecond. The leading slash stays part of the name that is passed
            // on.
            fileThumbName = "/IMG_" + System.currentTimeMillis() + ".jpg";

        } else {

            folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES) + File.separator + getResources().getString(R.string.folderName) + "/" + getResources().getString(R.string.soundfolderName) + "/");
            if (!folder.isDirectory()) {
                folder.mkdirs();
            }

            fileName = "MP3_" + System.currentTimeMillis() + ".mp3";
        }

        // processLink hides the bar while links are being checked; it becomes visible here when
        // saving starts.
        countDownProgress.setVisibility(View.VISIBLE);

        // The image call is given empty callbacks, so whatever it reports has no effect on the
        // main file.
        if (isVideo) {
            g_2.a(
                    image,
                    fileThumb.getAbsolutePath(),
                    fileThumbName
            ).a().K(
                    new e.b.c() {

                        @Override
                        public void a() {

                        }

                        @Override
                        public void b(e.b.a error) {

                        }
                    });
        }
        // Final copies let the anonymous callbacks below use the folder and name that were chosen.
        final File finalFolder = folder;
        final String finalFileName = fileName;
        e.b.q.a downloader = g_2.a(
                url,
                folder.getAbsolutePath(), fileName).a();


        downloader.F(new f_2() {
            @Override
            public void a() {


            }
        });


        downloader.D(new e.b.d_2() {
            @Override
            public void onPause() {

            }


        });
        downloader.C(new e.b.b() {

        });

        downloader.E(new e.b.e_2() {
            @Override
            public void a(i_2 progress) {

                // Percent of progress.e over progress.f. For example, e of 250 and f of 1000 give
                // 250*100/1000 = 25, which is shown as 25%.
                int prog = (int) (progress.e * 100 / progress.f);
                statusText.setText("Downloading...");
                countDownProgress.setProgress(prog);
                countDownText.setText(prog + "%");
            }
        });

        downloader.K(
                new e.b.c() {

                    @Override
                    public void a() {
                        // The fragment may have been detached while the transfer ran. With no
                        // activity there is no dialog, toast or scan to carry out.
                        if (getActivity() == null) {
                            return;
                        }
                        File file = new File(finalFolder.getAbsolutePath(), finalFileName);
                        // The dialog is dismissed only when the activity is not finishing and the
                        // dialog is actually showing.
                        if (!getActivity().isFinishing() && loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                        // The file is scanned through MediaScannerConnection and also announced
                        // with the scan broadcast, so media apps list it.
                        MediaScannerConnection.scanFile(getActivity(),
                                new String[]{file.getPath()},
                                null,
                                new MediaScannerConnection.OnScanCompletedListener() {
                                    public void onScanCompleted(String path, Uri uri) {

                                    }
                                });
                        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                        Uri contentUri = Uri.fromFile(file);
                        mediaScanIntent.setData(contentUri);
                        getActivity().sendBroadcast(mediaScanIntent);
                        Toast.makeText(getActivity(), "Downloading Completed", Toast.LENGTH_SHORT).show();
                        // These are the same closing steps as scanAndNotify, written inline: the
                        // link is saved and then cleared in preferences, the field and percentage
                        // are emptied, and the snackbar is shown.
                        BaseApp.getInstance().getPreferences().saveLink(linkInput.getText().toString());
                        BaseApp.getInstance().getPreferences().clearLink();
                        linkInput.setText("");
                        countDownText.setText("");
                        showDownloadCompleteSnackbar();
                    }

                    @Override
                    public void b(e.b.a error) {
                        if (getActivity() == null) {
                            return;
                        }
                        // A null error message falls back to fixed text, so the toast always has
                        // something to say.
                        String errorMessage = error.a();
                        if (errorMessage == null) {
                            errorMessage = "Error in download";
                        }

                        Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_SHORT).show();

                        if (!getActivity().isFinishing() && loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                    }
                });


    }

    /**
     * Works like downloadFile but sends a browser User-Agent, a Referer and a Cookie built from
     * cookieId, and can send a video through removeWatermark. The paths are built by appending the
     * subfolders to the Movies directory name, which reaches the same folders as downloadFile.
     */
    public void downloadMedia(String url, String image, boolean isVideo, String cookieId, boolean removeWatermark) {

        File folder = null, fileThumb = null;
        String fileName = null, fileThumbName = null;
        if (isVideo) {

            folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES + "/" + getResources().getString(R.string.folderName) + "/" + getResources().getString(R.string.videofolderName) + "/");
            if (!folder.isDirectory()) {
                folder.mkdirs();
            }
            fileThumb = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES + "/" + getResources().getString(R.string.folderName) + "/" + getResources().getString(R.string.videofolderName) + "/" + ".thumb");
            if (!fileThumb.isDirectory()) {
                fileThumb.mkdirs();
            }
            fileName = "VIDEO_" + System.currentTimeMillis() + ".mp4";
            fileThumbName = "/IMG_" + System.currentTimeMillis() + ".jpg";

        } else {

            folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES + "/" + getResources().getString(R.string.folderName) + "/" + getResources().getString(R.string.soundfolderName) + "/");
            if (!folder.isDirectory()) {
                folder.mkdirs();
            }


            fileName = "MP3_" + System.currentTimeMillis() + ".mp3";
        }

        // The bar made invisible by processLink is shown again now that a transfer is starting.
        countDownProgress.setVisibility(View.VISIBLE);

        if (isVideo) {
            g_2.a(
                    image,
                    fileThumb.getAbsolutePath(),
                    fileThumbName
            ).a().K(
                    new e.b.c() {

                        @Override
                        public void a() {

                        }

                        @Override
                        public void b(e.b.a error) {

                        }
                    });
        }
        final File finalFolder = folder;
        final String finalFileName = fileName;
        // For a cookieId of "abc" this gives "tt_webid_v2=abc; tt_webid=abc;". A null cookieId
        // becomes the text "null".
        String cookie = "tt_webid_v2=" + cookieId + "; tt_webid=" + cookieId + ";";
        // With both flags true the file first lands as temp.mp4, and the cropped output takes the
        // VIDEO_ name. On two booleans, & gives the same result as &&.
        String tempVideoName = removeWatermark & isVideo ? "temp.mp4" : fileName;
        e.b.q.b request = g_2.a(
                url,
                finalFolder.getAbsolutePath(),
                tempVideoName);

        // All three headers are attached before request.a() is called, on the same request object.
        request.b("User-Agent", "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/80.0.3987.163 Safari/537.36");
        request.b("Referer", "https://www.tiktok.com/");
        request.b("Cookie", cookie);
        e.b.q.a downloader= request.a();


        downloader.F(new f_2() {
            @Override
            public void a() {


            }
        });


        downloader.D(new e.b.d_2() {
            @Override
            public void onPause() {

            }


        });
        downloader.C(new e.b.b() {

        });

        downloader.E(new e.b.e_2() {
            @Override
            public void a(i_2 progress) {

                int prog = (int) (progress.e * 100 / progress.f);

                statusText.setText("Downloading...");
                countDownProgress.setProgress(prog);
                countDownText.setText(prog + "%");

            }
        });

        downloader.K(
            new e.b.c() {

            @Override
            public void a() {
                if (getActivity() == null) {
                    return;
                }
                // temp is read only when removeWatermark and isVideo are both true; otherwise the
                // file already has its final name.
                File temp = new File(finalFolder.getAbsolutePath(), "temp.mp4");
                File file = new File(finalFolder.getAbsolutePath(), finalFileName);
                // The loading dialog closes before removeWatermark, which shows its own progress
                // dialog while cropping.
                if (!getActivity().isFinishing() && loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                if (removeWatermark & isVideo) {
                    // removeWatermark rethrows any exception unchecked, so an unreadable temp file
                    // ends this callback with that exception.
                    removeWatermark(temp, file);
                } else {
                    scanAndNotify(file);
                }


            }

            @Override
            public void b(e.b.a error) {
                if (getActivity() == null) {
                    return;
                }
                String errorMessage = error.a();
                if (errorMessage == null) {
                    // A null error message falls back to a generic retry text.
                    errorMessage = "Something went wrong, Try again!";
                }
                Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_SHORT).show();
                if (!getActivity().isFinishing() && loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }


            }
        });

    }

    /**
     * Lets the user choose a copy with or without the watermark. Each card and the image inside it
     * do the same thing: pass false or true as removeWatermark to downloadMedia and show the
     * loading dialog again to carry progress.
     */
    public void showDownloadOptions(String url, String imageUrl, boolean isVideo, String cookieId) {

        // loadingDialog is used without a null check; the showLoadingDialog call in onCreateView
        // ensures one exists.
        if (!getActivity().isFinishing() && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        final Dialog dialog = new Dialog(getActivity());
        dialog.setContentView(R.layout.layout_download_options);
        dialog.setCancelable(true);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        ImageView closeButton = dialog.findViewById(R.id.idIvCloseDialog);
        CardView withWatermarkCard = dialog.findViewById(R.id.idCvWithWatermark);
        CardView noWatermarkCard = dialog.findViewById(R.id.idCvNoWatermark);
        ImageView withWatermarkImage = dialog.findViewById(R.id.idIvWithWatermark);
        ImageView noWatermarkImage = dialog.findViewById(R.id.idIvNoWatermark);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        withWatermarkCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                loadingDialog.show();
                downloadMedia(url, imageUrl, isVideo, cookieId, false);

            }
        });
        withWatermarkImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                loadingDialog.show();
                downloadMedia(url, imageUrl, isVideo, cookieId, false);

            }
        });
        noWatermarkCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                loadingDialog.show();
                downloadMedia(url, imageUrl, isVideo, cookieId, true);
            }
        });
        noWatermarkImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                loadingDialog.show();
                downloadMedia(url, imageUrl, isVideo, cookieId, true);
            }
        });
        dialog.show();


    }

    /**
     * Checks connectivity, a non-empty field and an http prefix, with a toast for each failed
     * check, before handing the link to processLink. The keyboard is hidden first, and a missing
     * focus view is only logged.
     */
    public void startDownload() {
        if (!UrlUtils.isNetworkAvailable(getActivity())) {
            Toast.makeText(getActivity(), "Please, Check Your Internet Connection!", Toast.LENGTH_SHORT).show();
        } else {
            if (linkInput.getText() != null && !linkInput.getText().toString().equals("")) {
                try {
                    InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputMethodManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                String insertedUrl = linkInput.getText().toString();
                // Repeats the emptiness test on the string; the field check above already ensures
                // it passes.
                if (insertedUrl != null && !insertedUrl.equals("")) {
                    if (insertedUrl.startsWith("http")) {
                        processLink(insertedUrl);

                    } else {
                        Toast.makeText(getActivity(), "Please Insert Valid Link", Toast.LENGTH_SHORT).show();
                    }
                }
            } else {
                Toast.makeText(getActivity(), "Please Insert link", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Calls the download API with the path and token that fetchFallbackInfo returned, then saves
     * the first play address with the first cover image. A failure, a non-success status or any
     * missing piece, such as a null body or an empty list, falls back to page parsing using the
     * link still in the field.
     */
    public void requestDownloadLink(DownloadRequest downloadRequest) {
        VideoApi service = RetrofitProvider.getWebClient(getActivity(), true).create(VideoApi.class);
        Call<VideoResponse> callDownload = service.fetchTikTokVideo(downloadRequest.path, downloadRequest.token);
        callDownload.enqueue(new Callback<VideoResponse>() {
            @Override
            public void onFailure(Call<VideoResponse> call, Throwable t) {
                if (getActivity() == null) {
                    return;
                }
                fetchVideoUrl(linkInput.getText().toString(), true);
            }

            @Override
            public void onResponse(Call<VideoResponse> call, Response<VideoResponse> response) {
                if (getActivity() == null) {
                    return;
                }
                if (response.isSuccessful()) {
                    try {
                        VideoResponse videoResponse = response.body();
                        String videoFileUrl = videoResponse.getData().getVideo().getPlayAddr().getUrlList().get(0);
                        String coverImage = videoResponse.getData().getVideo().getCover().getUrlList().get(0);
                        downloadFile(videoFileUrl, coverImage, true);
                    } catch (Exception e) {
                        // An exception here, such as an empty URL list, takes the same fallback as
                        // an error status.
                        fetchVideoUrl(linkInput.getText().toString(), true);
                    }
                } else {
                    fetchVideoUrl(linkInput.getText().toString(), true);
                }
            }
        });


    }

    /**
     * Reads the height of the downloaded temp file, builds an FFmpeg command that crops 18 percent
     * of the height away, and runs it off the main thread through WatermarkTask while a
     * non-cancelable progress dialog waits.
     */
    public void removeWatermark(File inputFile, File outputFile) {
        try {

            ProgressDialog progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage("Removing Watermark, please wait.");
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setCancelable(false);
            progressDialog.show();

            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            retriever.setDataSource(inputFile.getAbsolutePath());
            Integer.valueOf(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            int originalHeight = Integer.valueOf(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
            retriever.release();
            // crop 18% off the video height
            int croppedOffHeight = originalHeight * 18 / 100;
            // Single quotes keep a path containing spaces as one argument when the command string
            // is split.
            String inputPath = "'" + inputFile.getAbsolutePath() + "'";
            String outputPath = "'" + outputFile.getAbsolutePath() + "'";
            // -y lets FFmpeg overwrite an existing output file; the video is re-encoded as mpeg4
            // at a 2097k bitrate.
            String bitrate = "-b:v 2097k -vcodec mpeg4 -crf 0 -preset superfast ";
            // For a height of 1280, croppedOffHeight is 1280*18/100 = 230 after integer
            // truncation. The crop keeps the full width and in_h-230 rows, and FFmpeg centers it
            // by default, so 115 rows come off the top and 115 off the bottom.
            String command = "-y -i " + inputPath + " -filter:v crop=in_w:in_h-" + croppedOffHeight + " " + bitrate + " " + outputPath;
            // AsyncTask.execute queues the Runnable on AsyncTask's serial executor, so several
            // crops run one after another. WatermarkTask posts its result back to the UI thread.
            AsyncTask.execute(new WatermarkTask(this, inputFile, croppedOffHeight, outputFile, command, progressDialog));

        } catch (Throwable th) {
            // Any failure, checked or not, reaches the caller unchanged through sneakyThrow.
            throw sneakyThrow(th);
        }
    }

    /**
     * Shows the details returned by fetchVideoData, with buttons that save the mp3 or the video
     * through downloadFile; both use the thumbnail URL as the image. Each button shows the loading
     * dialog again to carry progress.
     */
    public void showVideoPreview(VideoPost vp) {

        final Dialog dialog = new Dialog(getActivity());
        dialog.setContentView(R.layout.download_dialog_view);
        dialog.setCancelable(true);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        TextView name = dialog.findViewById(R.id.name_txt);
        TextView username = dialog.findViewById(R.id.username_txt);
        TextView caption = dialog.findViewById(R.id.caption_txt);
        Button download_mp3 = dialog.findViewById(R.id.download_mp3);
        Button download_mp4 = dialog.findViewById(R.id.download_video);
        ImageView thumbnail = dialog.findViewById(R.id.imgthumbnail);
        ImageView profile_img = dialog.findViewById(R.id.profile_img);


        name.setText(vp.getName());
        username.setText(vp.getUsername());
        caption.setText(vp.getCaption());
        download_mp3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                loadingDialog.show();
                downloadFile(vp.getMp3Url(), vp.getThumbnailUrl(), false);
            }
        });

        download_mp4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                loadingDialog.show();
                downloadFile(vp.getVideoUrl(), vp.getThumbnailUrl(), true);
            }
        });

        // Glide loads the thumbnail asynchronously into the view, so the dialog can show before
        // the image arrives.
        Glide.with(getActivity()).load(vp.getThumbnailUrl()).into(thumbnail);

        dialog.show();

        // After showing, the window is set to the full screen width, with its height fitting the
        // content.
        Window window = dialog.getWindow();
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Starts a fresh check of one link: a new loading dialog is built and shown, its progress is
     * reset to 0 and hidden, and the first lookup, fetchVideoData, is sent.
     */
    public void processLink(String url) {

        showLoadingDialog();
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }

        countDownProgress.setProgress(0);
        statusText.setText("Checking Urls...");
        countDownProgress.setVisibility(View.INVISIBLE);

        fetchVideoData(url);

    }

    /**
     * Creates and loads a new interstitial with this fragment as listener. It is shown only when
     * the download button finds it ready.
     */
    void loadInterstitial() {
        interstitialAd = new MoPubInterstitial(getActivity(), getString(R.string.fbInterstitial_pastedownload));
        interstitialAd.setInterstitialAdListener(this);
        interstitialAd.load();
    }

    @Override
    public void onInterstitialLoaded(MoPubInterstitial interstitial) {

    }

    @Override
    public void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode) {
        Log.d("Ads", "" + errorCode.getIntCode());
    }

    @Override
    public void onInterstitialShown(MoPubInterstitial interstitial) {
        Log.d("Ads", "In onInterstitialShown");
    }

    @Override
    public void onInterstitialClicked(MoPubInterstitial interstitial) {
        Log.d("Ads", "In onInterstitialClicked");
    }

    /**
     * Runs the action that was waiting for the ad, clears its flag and preloads the next ad. When
     * adsBlocked is true, nothing at all happens.
     */
    @Override
    public void onInterstitialDismissed(MoPubInterstitial interstitial) {
        Log.d("Ads", "In onInterstitialDismissed");
        if (adsBlocked) {
            return;
        }

        if (downloadAfterAd) {
            startDownload();
            downloadAfterAd = false;
        }

        if (openAppAfterAd) {
            openTikTok();
            openAppAfterAd = false;
        }
        loadInterstitial();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_paste_and_dwonload, container, false);
        adManager = new e.c.a.a.a.a(getActivity());
        bindViews(view);

        // When preferences disable ads, interstitialAd stays null and every click downloads
        // directly.
        if (BaseApp.getInstance().getPreferences().isAdEnabled()) {
            loadInterstitial();
        }
        // Builds the first loading dialog, so code that uses loadingDialog without a null check
        // always has one.
        showLoadingDialog();
        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // When an ad is ready, the download waits for onInterstitialDismissed. An
                    // exception from showing the ad or from startDownload is swallowed.
                    if(interstitialAd != null && interstitialAd.isReady()) {
                        downloadAfterAd = true;
                        interstitialAd.show();
                    } else {
                        startDownload();
                    }
                } catch (Exception ignored) {

                }
                // Called on every click, whether or not a download actually started.
                adManager.g();
            }
        });

        pasteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pasteFromClipboard(false);
            }
        });


        // A failure while building the native ad request is logged and does not stop the view from
        // being returned.
        try {
            loadNativeAd();
        } catch (Exception e) {
            e.printStackTrace();
        }
        nativeBannerContainer = view.findViewById(R.id.native_banner_ad_container);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // Reads the clipboard 500 ms after resuming, posted on the coordinator layout. Passing
            // true skips a link equal to getLastLink().
            coordinatorLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    pasteFromClipboard(true);
                }
            }, 500);
        } catch (Exception e) {
            e.getMessage();
        }
    }

    /**
     * First lookup: sends the link, encrypted by Keys.encryptData, to the video info endpoint. A
     * body with a non-empty video URL closes the loading dialog and opens showVideoPreview. A
     * failure, an error status, an empty URL or an exception such as a null body moves on to
     * fetchFallbackInfo.
     */
    public void fetchVideoData(final String videoUrl) {
        VideoApi service = RetrofitProvider.getApiClient(getActivity(), true).create(VideoApi.class);
        String encryptedToken = Keys.encryptData(getActivity(), videoUrl);
        Call<VideoPost> callGetVideo = service.fetchVideoInfo(ApiHelper.getVideoInfoPath(), encryptedToken);
        callGetVideo.enqueue(new Callback<VideoPost>() {

            @Override
            public void onFailure(Call<VideoPost> call, Throwable t) {
                if (getActivity() == null) {
                    return;
                }
                fetchFallbackInfo(videoUrl);
            }

            @Override
            public void onResponse(Call<VideoPost> call, Response<VideoPost> response) {
                if (getActivity() == null) {
                    return;
                }

                try {
                    if (response.isSuccessful()) {

                        VideoPost videoPost = response.body();
                        if (!TextUtils.isEmpty(videoPost.getVideoUrl())) {
                            if (!getActivity().isFinishing() && loadingDialog != null && loadingDialog.isShowing()) {
                                loadingDialog.dismiss();
                            }
                            showVideoPreview(videoPost);
                            return;
                        }
                    }
                } catch (Exception e) {
                }
                fetchFallbackInfo(videoUrl);
            }
        });

    }

    /**
     * Second lookup: asks the API how the link should be fetched. Only a non-null answer whose
     * method is exactly "GET" goes on to requestDownloadLink; every other outcome goes to
     * fetchVideoUrl as a video.
     */
    public void fetchFallbackInfo(String url) {
        VideoApi service = RetrofitProvider.getApiClient(getActivity(), true).create(VideoApi.class);
        String encryptedToken = Keys.encryptData(getActivity(), url);
        Call<DownloadRequest> callApiCheck = service.fetchDownloadInfo(ApiHelper.getDownloadPath(), encryptedToken, url);
        callApiCheck.enqueue(new Callback<DownloadRequest>() {

            @Override
            public void onFailure(Call<DownloadRequest> call, Throwable t) {
                if (getActivity() == null) {
                    return;
                }
                fetchVideoUrl(url, true);
            }

            @Override
            public void onResponse(Call<DownloadRequest> call, Response<DownloadRequest> response) {
                if (getActivity() == null) {
                    return;
                }
                try {
                    if (response.isSuccessful()) {
                        DownloadRequest downloadRequest = response.body();
                        // A null method throws inside the try block and so also falls through to
                        // fetchVideoUrl.
                        if (downloadRequest != null && downloadRequest.method.equals("GET")) {
                            requestDownloadLink(downloadRequest);
                            return;
                        }
                    }
                } catch (Exception ignored) {

                }
                fetchVideoUrl(url, true);
            }
        });
    }

    /**
     * Last resort: fetches the page itself with a desktop browser User-Agent and parses it with
     * ApiHelper.parseResponse. A video URL opens showDownloadOptions, and an audio URL is
     * downloaded at once without watermark removal. An empty URL, a bad status or a parse
     * exception closes the loading dialog and shows a toast.
     */
    public void fetchVideoUrl(String videoUrl, boolean isVideo) {
        VideoApi videoApi = RetrofitProvider.getWebClient(getActivity(), true).create(VideoApi.class);
        Call<d0> call = videoApi.fetchPage("Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/90.0.4430.212 Safari/537.36", videoUrl);
        call.enqueue(new Callback<d0>() {

            @Override
            public void onFailure(Call<d0> call, Throwable t) {
                if (getActivity() == null) {
                    return;
                }
                if (!getActivity().isFinishing() && loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                Toast.makeText(getActivity(), "Something went wrong, Try again!", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(Call<d0> call, Response<d0> response) {
                if (getActivity() == null) {
                    return;
                }
                try {
                    if (response.isSuccessful()) {
                        String html = response.body().n();
                        ParsedVideoInfo parsedVideoInfo = ApiHelper.parseResponse(html);
                        // isVideo chooses which parsed URL is used; every caller shown here passes
                        // true.
                        String url = isVideo ? parsedVideoInfo.videoUrl : parsedVideoInfo.audioUrl;
                        if (!TextUtils.isEmpty(url)) {
                            if (isVideo) {
                                showDownloadOptions(url, parsedVideoInfo.imageUrl, isVideo, parsedVideoInfo.cookieId);
                            } else {
                                downloadMedia(url, parsedVideoInfo.imageUrl, isVideo, parsedVideoInfo.cookieId, false);
                            }
                            return;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Reached when there is no usable URL, whether from an error status, an empty
                // result or a caught exception.
                if (!getActivity().isFinishing() && loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                Toast.makeText(getActivity(), "Something went wrong, Try again!", Toast.LENGTH_SHORT).show();
            }
        });


    }

    /**
     * The shared final step after a save, also reached from WatermarkResultTask with the cropped
     * file. It scans the file, shows a toast, saves and then clears the link in preferences,
     * empties the field and percentage, and shows the completion snackbar.
     */
    public void scanAndNotify(File file) {
        MediaScannerConnection.scanFile(getActivity(),
                new String[]{file.getPath()},
                null,
                new MediaScannerConnection.OnScanCompletedListener() {
                    public void onScanCompleted(String path, Uri uri) {

                    }
                });
        if (file != null) {
            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            Uri contentUri = Uri.fromFile(file);
            mediaScanIntent.setData(contentUri);
            getActivity().sendBroadcast(mediaScanIntent);
        }
        Toast.makeText(getActivity(), "Downloading Completed", Toast.LENGTH_SHORT).show();
        BaseApp.getInstance().getPreferences().saveLink(linkInput.getText().toString());
        BaseApp.getInstance().getPreferences().clearLink();
        linkInput.setText("");
        countDownText.setText("");
        showDownloadCompleteSnackbar();
    }

    // rethrows any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to the type parameter is erased, so it checks nothing and the original
        // throwable is thrown as it is. The RuntimeException return type lets callers write throw
        // sneakyThrow(th), even though the method never returns.
        throw (T) thrown;
    }
}
