/*
 * Reuses the parent's WebView player and adds two calls to ExoPlayerLiveActivity.eventWatching
 * that bracket the time the screen is open.
 */
package co.lorrefen.study.trend1;

import android.os.Bundle;

/**
 * Plays a live class (extras videoId, videoTitle, eventId) in the YouTube web player and tells
 * the study API that the user joined it and, when the screen closes, left it.
 */
public class WebViewYtLivePlayerActivity extends WebViewYtPlayerActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The join is reported after the parent has started loading the embed page.
        ExoPlayerLiveActivity.eventWatching(context, getIntent().getStringExtra("eventId"), "join");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This pairs with the join in onCreate and uses the same eventId extra.
        ExoPlayerLiveActivity.eventWatching(context, getIntent().getStringExtra("eventId"), "leave");
    }
}
