/*
 * Checks in Robolectric that the video and live-class screens start the right player activity with
 * the right extras. Each test logs in, builds a screen and waits until its list request has
 * reached the local study API server. It then clicks rows, picks players and reads the intents the
 * screen started. Some tests also build the started player from that intent to check which URI it
 * loads. What the app posted is read back by tag with server.requests, so the asserts on orders
 * and watch events rest on the sent parameters.
 */
package co.lorrefen.study.trend1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import co.lorrefen.study.trend1.adapter.FreeVideoAdapter;
import co.lorrefen.study.trend1.encypt.DbManager;
import co.lorrefen.study.trend1.fragment.DownloadsVideoFragmentTabView;
import co.lorrefen.study.trend1.players.exo.utils.AppManager;
import co.lorrefen.study.trend1.sqlite.model.VideoModel;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.StyledPlayerView;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Map;

public class VideoPlayersTest extends AppTest {

    /**
     * This id is used both as the first free video's id and, in the Exo tests, as the stream URL
     * handed to the player.
     */
    private static final String VIMEO = HOST + "/vimeo/100000001";

    /** Lays the screen's list out so that its rows exist. */
    private static RecyclerView list(Activity activity) {
        return laidOut(activity.findViewById(R.id.listRecyclerView));
    }

    /**
     * The click goes to the row's mainLayout view. A position with no bound holder makes
     * findViewHolderForAdapterPosition return null, so this throws.
     */
    private static void click(RecyclerView list, int row) {
        list.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.mainLayout).performClick();
    }

    /**
     * Answers the most recently shown choice dialog. In these tests item 0 leads to the WebView
     * player and item 1 to the ExoPlayer one.
     */
    private static void pickPlayer(int item) {
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
    }

    /**
     * The third value is compared with eventId when the intent carries one, as live-class intents
     * do, and with videoImg otherwise, so one helper covers both kinds of player intent.
     */
    private static void assertStarted(Intent intent, Class<?> screen, String videoId, String title, String third) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        assertEquals(videoId, intent.getStringExtra("videoId"));
        assertEquals(title, intent.getStringExtra("videoTitle"));
        assertEquals(third, intent.hasExtra("eventId") ? intent.getStringExtra("eventId") : intent.getStringExtra("videoImg"));
    }

    private static Player player(Activity activity) {
        return ((StyledPlayerView) activity.findViewById(R.id.playerView)).getPlayer();
    }

    /**
     * Gives the URI of the media item the player was handed, which shows which source was loaded,
     * not that playback moved.
     */
    private static String playing(Activity activity) {
        return player(activity).getCurrentMediaItem().localConfiguration.uri.toString();
    }

    @Test
    public void freeVideosOpenTheirPlayersWithTheRowsExtrasAndTheSearchFiltersThem() throws Exception {
        loginAs("1");
        FreeVideoActivity activity = Robolectric.buildActivity(FreeVideoActivity.class).setup().get();
        // Waiting for the single freeCourseVideo request lets its reply fill the list before the
        // rows are counted.
        waitForRequests("freeCourseVideo", 1);
        RecyclerView list = list(activity);
        assertEquals(2, list.getAdapter().getItemCount());

        // Row 0 goes straight to the Vimeo player without a choice dialog, while row 1 asks which
        // player to use.
        click(list, 0);
        assertStarted(nextStarted(activity), ExoPlayerVimeoActivity.class, VIMEO, "Intro to Equations", "video1.png");
        click(list, 1);
        pickPlayer(0);
        Intent web = nextStarted(activity);
        assertStarted(web, WebViewYtPlayerActivity.class, HOST + "/youtube/watch?v=stubvideo04", "Continents", "video4.png");
        WebViewYtPlayerActivity webPlayer = Robolectric.buildActivity(WebViewYtPlayerActivity.class, web).setup().get();
        assertEquals("https://www.youtube.com/embed/stubvideo04", shadowOf(webPlayer.webView).getLastLoadedUrl());
        // Each click shows a new dialog, so getLatestAlertDialog in pickPlayer answers the new one
        // and not the one already used.
        click(list, 1);
        pickPlayer(1);
        assertStarted(nextStarted(activity), ExoPlayerActivity.class, HOST + "/youtube/watch?v=stubvideo04", "Continents", "video4.png");
        // cancelling the choice opens nothing
        click(list, 1);
        ShadowAlertDialog.getLatestAlertDialog().cancel();
        // Idling runs the work the cancel posted, so the check below sees everything the cancel
        // caused.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNull(nextStarted(activity));

        // Typing "conti" leaves only the "Continents" row out of the two.
        searchAndWait(activity, "conti", 1, list);

        // a source type other than "100" or "200" only says so
        list.setAdapter(new FreeVideoAdapter(activity, new JSONArray("[{\"videoName\":\"Old\",\"videoLink\":\"x\",\"videoSourceType\":\"300\"}]")));
        // The list is laid out again through list(), so the row of the newly set adapter exists
        // before it is clicked.
        click(list(activity), 0);
        assertEquals("Can't play this video", ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted(activity));

        // a row bound again for a video without a picture drops the picture it showed
        FreeVideoAdapter pictures = new FreeVideoAdapter(activity, new JSONArray("[{\"videoName\":\"A\",\"videoLink\":\"x\",\"videoSourceType\":\"100\",\"videoImg\":\"video1.png\"},"
                + "{\"videoName\":\"B\",\"videoLink\":\"y\",\"videoSourceType\":\"100\"}]"));
        // The same holder is created and bound twice by hand, as recycling would do, without
        // attaching it to the list.
        FreeVideoAdapter.ViewHolder row = pictures.createViewHolder(list, 0);
        pictures.bindViewHolder(row, 0);
        assertNotNull(row.imageView.getDrawable());
        pictures.bindViewHolder(row, 1);
        assertNull(row.imageView.getDrawable());

        // the drawer's Free Videos entry opens this screen
        android.widget.LinearLayout menus = activity.findViewById(R.id.menusLinearLayout);
        // The entry is found by its title rather than its position, and every entry with that
        // title is clicked.
        for (int i = 0; i < menus.getChildCount(); i++) {
            if ("Free Videos".equals(((TextView) menus.getChildAt(i).findViewById(R.id.titleTextView)).getText().toString())) {
                menus.getChildAt(i).performClick();
            }
        }
        assertEquals(FreeVideoActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
    }

    @Test
    public void aFreeLiveClassPlaysItsLinkAndALockedOneOffersItsCourseForSale() throws Exception {
        loginAs("1");
        LiveClassActivity activity = Robolectric.buildActivity(LiveClassActivity.class).setup().get();
        waitForRequests("liveClass", 1);
        RecyclerView list = list(activity);
        // User 1 sees three live classes: row 0 is free, row 1 is locked, and the third is left
        // unchecked here.
        assertEquals(3, list.getAdapter().getItemCount());

        click(list, 0);
        Intent event = nextStarted(activity);
        assertEquals(PlayEventVideoActivity.class.getName(), event.getComponent().getClassName());
        assertEquals(HOST + "/vimeo/100000701", event.getStringExtra("videoLink"));
        // The player is built from the started intent, so this checks that it plays the videoLink
        // extra it was given.
        PlayEventVideoActivity player = Robolectric.buildActivity(PlayEventVideoActivity.class, event).setup().get();
        assertEquals(HOST + "/vimeo/100000701", playing(player));

        click(list, 1);
        waitForRequests("courseInfo", 1);
        // A locked row asks for its course's details (course 2) and shows a dialog whose buy
        // button starts the checkout.
        assertEquals("2", server.requests("courseInfo").get(0).get("courseId"));
        ShadowDialog.getLatestDialog().findViewById(R.id.buyButton).performClick();
        waitForRequests("checkoutInitiated", 1);
        Map<String, String> order = server.requests("checkoutInitiated").get(0);
        assertEquals("2", order.get("courseId"));
        // The order carries the course price, 299, as its amount, and no screen is started by the
        // purchase step.
        assertEquals("299", order.get("amount"));
        assertNull(nextStarted(activity));

        searchAndWait(activity, "gk", 1, list);
    }

    @Test
    public void aBoughtYouTubeLiveClassOpensThePickedLivePlayerWhichReportsJoinAndLeave() {
        // User 2 has bought row 1's course, so the same row that offered a sale to user 1 offers a
        // player choice here.
        loginAs("2");
        LiveClassActivity activity = Robolectric.buildActivity(LiveClassActivity.class).setup().get();
        waitForRequests("liveClass", 1);
        RecyclerView list = list(activity);

        click(list, 1);
        pickPlayer(0);
        Intent web = nextStarted(activity);
        // For live classes, the third extra checked is the eventId, "702", rather than a picture.
        assertStarted(web, WebViewYtLivePlayerActivity.class, HOST + "/youtube/watch?v=stubevent02", "Live GK Quiz", "702");
        click(list, 1);
        pickPlayer(1);
        Intent exo = nextStarted(activity);
        assertStarted(exo, ExoPlayerLiveActivity.class, HOST + "/youtube/watch?v=stubevent02", "Live GK Quiz", "702");

        // sent counts the eventWatching requests expected so far. Each player sends one when set
        // up and one more by the time it is destroyed.
        int sent = 0;
        for (ActivityController<? extends Activity> player : java.util.Arrays.asList(
                Robolectric.buildActivity(WebViewYtLivePlayerActivity.class, web), Robolectric.buildActivity(ExoPlayerLiveActivity.class, exo))) {
            player.setup();
            waitForRequests("eventWatching", ++sent);
            player.pause().stop().destroy();
            waitForRequests("eventWatching", ++sent);
            // Only the two requests of the current player are checked. The web player gives index
            // 0 "join" and 1 "leave", and the Exo player gives 2 "join" and 3 "leave", so even
            // indexes are joins.
            for (int i = sent - 2; i < sent; i++) {
                Map<String, String> watching = server.requests("eventWatching").get(i);
                assertEquals("2", watching.get("userId"));
                assertEquals("Ravi Kumar", watching.get("name"));
                assertEquals("702", watching.get("videoId"));
                assertEquals(i % 2 == 0 ? "join" : "leave", watching.get("action"));
            }
        }

        // offline the pick only says so
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        // With no active network the app reads as offline.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        click(list, 1);
        pickPlayer(1);
        assertEquals("No internet connection", ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted(activity));
    }

    @Test
    public void theExoPlayerResumesWhereItWasLeftSavesOnPauseAndHandsTheVideoToDownloads() {
        loginAs("1");
        // The resume point of 5000 ms is stored under the video id before the activity is built,
        // so the player should open there.
        AppManager.getInstance(org.robolectric.RuntimeEnvironment.getApplication()).setSeekTo(VIMEO, 5000);
        Intent intent = new Intent().putExtra("videoId", VIMEO).putExtra("videoTitle", "Intro to Equations").putExtra("videoImg", "video1.png");
        ActivityController<ExoPlayerVimeoActivity> controller = Robolectric.buildActivity(ExoPlayerVimeoActivity.class, intent).setup();
        ExoPlayerVimeoActivity activity = controller.get();
        assertEquals(VIMEO, playing(activity));
        assertEquals(5000, player(activity).getCurrentPosition());

        player(activity).seekTo(7000);
        // Pausing stores the current position, 7000 after the seek, under the same video id,
        // replacing 5000.
        controller.pause();
        assertEquals(7000, AppManager.getInstance(activity).getSeekTo(VIMEO));

        activity.findViewById(R.id.downloadButton).performClick();
        Intent download = nextStarted(activity);
        assertEquals(DownloadsTabViewActivity.class.getName(), download.getComponent().getClassName());
        assertEquals("VIDEO", download.getStringExtra("downloadType"));
        assertEquals(VIMEO, download.getStringExtra("videoStreamURL"));
        // The download screen opens on tab 0 with the id as its stream URL, and it also gets the
        // same id, title and picture extras as the player.
        assertEquals(0, download.getIntExtra("selectedTab", -1));
        assertStarted(download, DownloadsTabViewActivity.class, VIMEO, "Intro to Equations", "video1.png");
    }

    @Test
    public void aFinishedDownloadPlaysItsDownloadedCopy() throws Exception {
        loginAs("1");
        VideoModel video = new VideoModel();
        video.setVideoId(VIMEO);
        video.setVideoTitle("Intro to Equations");
        video.setImageURL("video1.png");
        video.setDownloadId("9");
        video.setUserId("1");
        // The test treats downloadingState "1" as a finished download, so the row offers a play
        // button.
        video.setDownloadingState("1");
        // The free-video screen only hosts the downloads fragment here; the fragment is added to
        // its content_frame.
        ActivityController<FreeVideoActivity> host = Robolectric.buildActivity(FreeVideoActivity.class).setup();
        DbManager.getInstance(host.get()).addVideo(video);
        // Because the video id is a URL, its slashes become directories under .MediaCache16, and
        // mkdirs creates all of them. An empty file is enough, since only its URI is checked.
        File copy = new File(host.get().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + "/.MediaCache16/" + VIMEO + ".doc");
        copy.getParentFile().mkdirs();
        copy.createNewFile();
        host.get().getSupportFragmentManager().beginTransaction()
                .add(R.id.content_frame, DownloadsVideoFragmentTabView.newInstance(null, null, null, null, null)).commitNow();

        RecyclerView downloads = laidOut(host.get().findViewById(R.id.downloadsRecyclerView));
        downloads.getChildAt(0).findViewById(R.id.playButton).performClick();
        Intent play = nextStarted(host.get());
        assertStarted(play, ExoPlayerActivity.class, VIMEO, "Intro to Equations", "video1.png");
        ExoPlayerActivity player = Robolectric.buildActivity(ExoPlayerActivity.class, play).setup().get();
        // The player is given the local file's URI, not the stream URL, which shows the downloaded
        // copy was chosen.
        assertEquals(android.net.Uri.fromFile(copy).toString(), playing(player));
    }
}
