/*
 * Builds a plain text list of file names, from the video folder and then the sound folder, under
 * the app's folder in the public Movies directory; the list is the whole screen.
 */
package com.example.videodownloader.tik.activity;

import android.os.Bundle;
import android.os.Environment;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.tikmate.tiktokvideodownloader.videodownloaderfortiktok.R;

import java.io.File;
import java.util.ArrayList;

// lists the files that the app saved in its video and sound folders
public class MyCreationActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        File appFolder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES), getString(R.string.folderName));
        ArrayList<String> fileNames = new ArrayList<>();
        // Videos are listed before sounds, each group in the order listFiles returns.
        for (int folderName : new int[]{R.string.videofolderName, R.string.soundfolderName}) {
            // The isFile filter leaves out subfolders such as a .thumb folder; listFiles gives
            // null when the folder does not exist yet, and then nothing is added.
            File[] files = new File(appFolder, getString(folderName)).listFiles(File::isFile);
            if (files != null) {
                for (File file : files) {
                    fileNames.add(file.getName());
                }
            }
        }
        ListView listView = new ListView(this);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, fileNames));
        setContentView(listView);
    }
}
