/*
 * Hosts PasteDownloadFragment as the whole screen and, once creation has finished, passes it the
 * launching intent, with any shared text copied into the extra the fragment reads.
 */
package com.example.videodownloader.tik.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.example.videodownloader.tik.download.PasteDownloadFragment;

public class MainActivity extends AppCompatActivity {

    private final PasteDownloadFragment fragment = new PasteDownloadFragment();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment fills android.R.id.content; the activity sets no layout of its own.
        getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
    }

    // the fragment's views stand once the activity has started: hand it the text shared to the app
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        Intent intent = getIntent();
        // Only a send intent gets the copy; a launcher intent still reaches the fragment, just
        // without that extra.
        if (Intent.ACTION_SEND.equals(intent.getAction())) {
            intent.putExtra("EXTRA-SHARE-URL", intent.getStringExtra(Intent.EXTRA_TEXT));
        }
        fragment.handleShareIntent(intent);
    }
}
