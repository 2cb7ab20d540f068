/*
 * Reuses ExoPlayerActivity's playback for a live class and hides its download button. It posts a
 * join when the screen is created and a leave when it is destroyed, both for the eventId extra.
 */
package co.lorrefen.study.trend1;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import co.lorrefen.study.trend1.players.exo.model.RunApi;
import co.lorrefen.study.trend1.players.exo.utils.AppManager;
import co.lorrefen.study.trend1.service.UserFunction;

/**
 * Plays a live class (extras videoId, videoTitle, eventId) in the Exo player and tells the study
 * API that the user joined it and, when the screen closes, left it.
 */
public class ExoPlayerLiveActivity extends ExoPlayerActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate has set the layout, so the button exists.
        findViewById(R.id.downloadButton).setVisibility(View.GONE);
        eventWatching(context, getIntent().getStringExtra("eventId"), "join");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        eventWatching(context, getIntent().getStringExtra("eventId"), "leave");
    }

    /** Posts eventWatching for the signed-in user; action is "join" or "leave". */
    static void eventWatching(Context context, String eventId, String action) {
        AppManager appManager = AppManager.getInstance(context);
        // No callback is given, so the join or leave is sent without waiting for or acting on the
        // reply.
        new RunApi(context).post(new UserFunction().eventWatching(appManager.getUserId(), appManager.getProfileName(), eventId, action), false, null);
    }
}
