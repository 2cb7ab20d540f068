/*
 * Copies the videoLink extra into videoId before super.onCreate reads it, so ExoPlayerActivity
 * plays the recording. The download button is hidden afterwards.
 */
package co.lorrefen.study.trend1;

import android.os.Bundle;
import android.view.View;

/**
 * Plays a live class's recording, the extra videoLink, in the Exo player.
 */
public class PlayEventVideoActivity extends ExoPlayerActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getIntent().putExtra("videoId", getIntent().getStringExtra("videoLink"));
        super.onCreate(savedInstanceState);
        findViewById(R.id.downloadButton).setVisibility(View.GONE);
    }
}
