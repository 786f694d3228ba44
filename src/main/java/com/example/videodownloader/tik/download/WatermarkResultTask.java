/*
 * Runs on the UI thread after the FFmpeg crop ends. It closes the progress dialog, then either
 * completes the save or reports the failure.
 */
package com.example.videodownloader.tik.download;

import android.util.Log;
import android.widget.Toast;

class WatermarkResultTask implements Runnable {
    final WatermarkTask watermarkTask;
    final long returnCode;

    WatermarkResultTask(WatermarkTask task, long returnCode) {
        this.watermarkTask = task;
        this.returnCode = returnCode;
    }

    @Override
    public void run() {
        watermarkTask.progressDialog.dismiss();

        // Code 0 completes through scanAndNotify with the cropped file. Every other code, 255
        // included, shows the same error toast.
        if (returnCode == 0) {
            Log.i("mobile-ffmpeg", "command execution SUCCESS");
            watermarkTask.fragment.scanAndNotify(watermarkTask.outputFile);
        } else if (returnCode == 255) {
            Toast.makeText(watermarkTask.fragment.getActivity(), "Something went wrong, Try again!", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(watermarkTask.fragment.getActivity(), "Something went wrong, Try again!", Toast.LENGTH_SHORT).show();
        }
    }
}
