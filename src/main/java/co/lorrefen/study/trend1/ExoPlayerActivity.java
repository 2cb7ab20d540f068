/*
 * Plays one video with ExoPlayer. onCreate picks a local file or the streamed link, seeks to the
 * saved position and starts playback. onPause stores the position back through AppManager, and
 * onDestroy releases the player. The videoId extra is at once the stream URI, the key of the saved
 * position and the local file name.
 */
package co.lorrefen.study.trend1;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;

import co.lorrefen.study.trend1.players.exo.utils.AppManager;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.ui.StyledPlayerView;

import java.io.File;

/**
 * Plays the video whose link is the extra videoId, or its downloaded copy when there is one. It
 * resumes where AppManager says the video was left and saves the position when paused. The
 * download action hands the video to the Downloads screen.
 */
public class ExoPlayerActivity extends BaseActivity {

    protected String videoId;
    protected ExoPlayer player;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exo_player);
        videoId = getIntent().getStringExtra("videoId");

        // the path DownloadsVideoFragmentTabView downloads the video to
        File file = new File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + "/.MediaCache16/" + videoId + ".doc");
        player = new ExoPlayer.Builder(this).build();
        ((StyledPlayerView) findViewById(R.id.playerView)).setPlayer(player);
        // The local copy wins whenever the file exists. Otherwise videoId itself is parsed as the
        // URI, so it must be a playable link.
        player.setMediaItem(MediaItem.fromUri(file.exists() ? Uri.fromFile(file) : Uri.parse(videoId)));
        // Seeking before prepare is allowed; playback starts from that position once the player is
        // prepared.
        player.seekTo(AppManager.getInstance(context).getSeekTo(videoId));
        player.prepare();
        player.play();

        findViewById(R.id.downloadButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, DownloadsTabViewActivity.class);
                intent.putExtra("downloadType", "VIDEO");
                // The stream URL and the id passed on are the same string, since this screen keeps
                // only videoId.
                intent.putExtra("videoStreamURL", videoId);
                intent.putExtra("videoTitle", getIntent().getStringExtra("videoTitle"));
                intent.putExtra("videoId", videoId);
                intent.putExtra("videoImg", getIntent().getStringExtra("videoImg"));
                intent.putExtra("selectedTab", 0);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The position is saved on every pause, before the player pauses, so leaving the screen or
        // turning it off both keep the place.
        AppManager.getInstance(context).setSeekTo(videoId, player.getCurrentPosition());
        player.pause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        player.release();
    }
}
