/*
 * Runs the prepared FFmpeg command on a background thread, then hands the return code to
 * WatermarkResultTask on the UI thread.
 */
package com.example.videodownloader.tik.download;

import android.app.Activity;
import android.app.ProgressDialog;

import com.arthenica.mobileffmpeg.FFmpeg;

import java.io.File;

class WatermarkTask implements Runnable {
    final PasteDownloadFragment fragment;
    final File inputFile;
     final int cropHeight;
    final File outputFile;
    final String command;
    final ProgressDialog progressDialog;

    WatermarkTask(PasteDownloadFragment fragment, File inputFile, int cropHeight, File outputFile, String command, ProgressDialog progressDialog) {
        this.fragment = fragment;
        this.inputFile = inputFile;
        this.cropHeight = cropHeight;
        this.outputFile = outputFile;
        this.command = command;

        this.progressDialog = progressDialog;
    }

    @Override
    public void run() {
        // FFmpeg.execute blocks until the command ends, so this must stay off the main thread.
        // Without an activity there is no UI thread to post to, and the result is dropped.
        final long returnCode = FFmpeg.execute(command);
        Activity activity = fragment.getActivity();
        if (activity != null) {
            activity.runOnUiThread(new WatermarkResultTask(this, returnCode));
        }
    }
}
