/*
 * Checks the downloads flow. Opened with download extras, DownloadsTabViewActivity stores a PDF or
 * video record in DbManager for the signed-in user, enqueues a DownloadManager request and shows
 * the row as downloading in the matching tab until a completion broadcast turns it to View or
 * Play. Helpers build the activity and idle 50 ms, find each tab's list through its fragment, and
 * broadcast ACTION_DOWNLOAD_COMPLETE for a stored download id. Other tests cover a file already on
 * disk, recreation, rebinding a row, deleting with confirmation, and the header search filtering
 * both tabs over records written straight into DbManager.
 */
package co.lorrefen.study.trend1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import co.lorrefen.study.trend1.application.DownloadsPdfAdapter;
import co.lorrefen.study.trend1.encypt.DbManager;
import co.lorrefen.study.trend1.fragment.DownloadsPdfFragmentTabView;
import co.lorrefen.study.trend1.fragment.DownloadsVideoFragmentTabView;
import co.lorrefen.study.trend1.players.exo.model.PDFModel;
import co.lorrefen.study.trend1.sqlite.model.VideoModel;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

public class DownloadsTest extends AppTest {

    /**
     * Serves as the video id and stream URL, and appears in the video's destination path with its
     * double slash folded.
     */
    private static final String VIDEO_LINK = "https://player.vimeo.com/video/100000001";

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    private static ShadowDownloadManager downloads() {
        // Robolectric's shadow keeps each enqueued request, which tests look up by the download id
        // stored in DbManager.
        return shadowOf((DownloadManager) app().getSystemService(Context.DOWNLOAD_SERVICE));
    }

    private static void settle() {
        // Runs tasks posted with delays up to 50 ms of looper time without waiting in real time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    private static DownloadsTabViewActivity open(Intent intent) {
        // setup runs create through resume; the settle that follows lets the tabs' fragments and
        // lists bind.
        DownloadsTabViewActivity activity = Robolectric.buildActivity(DownloadsTabViewActivity.class, intent).setup().get();
        settle();
        return activity;
    }

    /** The shown list of a tab. */
    private static RecyclerView list(DownloadsTabViewActivity activity, Class<? extends Fragment> tab) {
        // The list comes from the added fragment of the given tab class; if that fragment is not
        // added the test fails.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (tab.isInstance(fragment)) return fragment.getView().findViewById(R.id.downloadsRecyclerView);
        }
        throw new AssertionError("no tab " + tab);
    }

    private static View row(RecyclerView list, int position) {
        // Throws NullPointerException when the position has no bound holder, as when the list was
        // not laid out.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static void complete(String downloadId) {
        // Broadcasts as DownloadManager does on completion; the stored id string is parsed to the
        // long EXTRA_DOWNLOAD_ID, so a non-numeric id throws.
        app().sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, Long.parseLong(downloadId)));
        settle();
    }

    private static Intent pdfDownload(String pdfFile, String title) {
        // selectedTab 1 is the PDF tab; videoId is the file name, so equations.pdf ends up at
        // .CourseFilesV16/equations.pdf.mp3.
        return new Intent(app(), DownloadsTabViewActivity.class).putExtra("videoStreamURL", HOST + "/adminImage/pdfFile/" + pdfFile)
                .putExtra("downloadType", "PDF").putExtra("videoTitle", title).putExtra("videoId", pdfFile)
                .putExtra("videoImg", "").putExtra("selectedTab", 1);
    }

    @Test
    public void aFreePdfDownloadAsksPermissionThenLandsInThePdfTabAndTurnsToViewWhenFinished() {
        loginAs("1");
        FreePdfActivity freePdfs = Robolectric.buildActivity(FreePdfActivity.class).setup().get();
        waitForRequests("freeCoursePdf", 1);
        settle();
        RecyclerView pdfs = freePdfs.findViewById(R.id.listRecyclerView);
        // The server lists two free PDFs, the first named Equations Notes.
        assertEquals(2, pdfs.getAdapter().getItemCount());
        assertEquals("Equations Notes", text(row(pdfs, 0), R.id.pdfNameTextView));

        row(pdfs, 0).findViewById(R.id.downloadPdfRelativeLayout).performClick();
        // The first tap asks for storage permission with request code 5 instead of downloading;
        // Robolectric shows it as one started REQUEST_PERMISSIONS intent and nothing more.
        assertEquals(5, shadowOf(freePdfs).getLastRequestedPermission().requestCode);
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", nextStarted(freePdfs).getAction());
        assertNull(nextStarted(freePdfs));
        String[] asked = shadowOf(freePdfs).getLastRequestedPermission().requestedPermissions;
        // Results are passed straight to the callback; a denial only shows a toast, and the
        // permissions are granted on the shadow before the granted call so the app's next check
        // passes.
        freePdfs.onRequestPermissionsResult(5, asked, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertEquals("Storage permission is needed to download", ShadowToast.getTextOfLatestToast());
        shadowOf(freePdfs.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        freePdfs.onRequestPermissionsResult(5, asked, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertEquals("Permission granted, tap download again", ShadowToast.getTextOfLatestToast());
        // A grant does not start the download itself; only this second tap opens the downloads
        // screen.
        row(pdfs, 0).findViewById(R.id.downloadPdfRelativeLayout).performClick();
        Intent started = nextStarted(freePdfs);
        assertEquals(DownloadsTabViewActivity.class.getName(), started.getComponent().getClassName());

        DownloadsTabViewActivity activity = open(started);
        // The PDF tab is selected from the selectedTab extra.
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.viewPager)).getCurrentItem());
        PDFModel pdf = DbManager.getInstance(activity).getAllPdfs().get(0);
        // The stored record belongs to the signed-in user 1.
        assertEquals("1", pdf.getUserId());
        DownloadManager.Request request = downloads().getRequest(Long.parseLong(pdf.getDownloadId()));
        assertEquals(HOST + "/adminImage/pdfFile/equations.pdf", shadowOf(request).getUri().toString());
        // The request downloads the server's file to its name plus .mp3 under .CourseFilesV16.
        assertTrue(shadowOf(request).getDestination().getPath().endsWith("/.CourseFilesV16/equations.pdf.mp3"));
        RecyclerView list = list(activity, DownloadsPdfFragmentTabView.class);
        // The row shows the name with .pdf after it.
        assertEquals("Equations Notes.pdf", text(row(list, 0), R.id.subjectNameTextView));
        assertEquals("Downloading...", text(row(list, 0), R.id.playButton));
        // A PDF download writes no video record.
        assertTrue(DbManager.getInstance(activity).getAllVideos().isEmpty());

        complete(pdf.getDownloadId());
        // After completion the label changes from Downloading... to View.
        assertEquals("View", text(row(list, 0), R.id.playButton));
        row(list, 0).findViewById(R.id.playButton).performClick();
        Intent viewer = nextStarted(activity);
        assertEquals(PDF_View.class.getName(), viewer.getComponent().getClassName());
        // The viewer gets the stored file name as videoId.
        assertEquals("equations.pdf", viewer.getStringExtra("videoId"));
    }

    @Test
    public void aVideoDownloadFromAPlayerLandsInTheVideoTabAndTurnsToPlayWhenFinished() {
        loginAs("2");
        // downloadType VIDEO with selectedTab 0 puts the record and row in the video tab.
        DownloadsTabViewActivity activity = open(new Intent(app(), DownloadsTabViewActivity.class).putExtra("downloadType", "VIDEO")
                .putExtra("videoStreamURL", VIDEO_LINK).putExtra("videoTitle", "Intro to Equations").putExtra("videoId", VIDEO_LINK)
                .putExtra("videoImg", "video1.png").putExtra("selectedTab", 0));
        assertEquals(0, ((ViewPager) activity.findViewById(R.id.viewPager)).getCurrentItem());
        VideoModel video = DbManager.getInstance(activity).getAllVideos().get(0);
        assertEquals("2", video.getUserId());
        // The video file goes under .MediaCache16, named by the link with its double slash folded
        // to one and .doc added.
        assertTrue(shadowOf(downloads().getRequest(Long.parseLong(video.getDownloadId()))).getDestination().getPath().endsWith("/.MediaCache16/" + VIDEO_LINK.replace("//", "/") + ".doc"));
        assertTrue(DbManager.getInstance(activity).getAllPdfs().isEmpty());
        RecyclerView list = list(activity, DownloadsVideoFragmentTabView.class);
        assertEquals("Intro to Equations", text(row(list, 0), R.id.subjectNameTextView));
        assertEquals("Downloading...", text(row(list, 0), R.id.playButton));

        complete(video.getDownloadId());
        // Completion turns the label to Play, and the tap opens ExoPlayerActivity with the link as
        // videoId.
        assertEquals("Play", text(row(list, 0), R.id.playButton));
        row(list, 0).findViewById(R.id.playButton).performClick();
        Intent player = nextStarted(activity);
        assertEquals(ExoPlayerActivity.class.getName(), player.getComponent().getClassName());
        assertEquals(VIDEO_LINK, player.getStringExtra("videoId"));
    }

    @Test
    public void aPdfAlreadyOnDiskIsNotFetchedAgainAndShowsViewAfterTwoSeconds() throws Exception {
        // Creates the very file the app would download to, before the screen is opened.
        File file = new File(app().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + "/.CourseFilesV16/", "atlas.pdf.mp3");
        file.getParentFile().mkdirs();
        assertTrue(file.createNewFile());
        DownloadsTabViewActivity activity = open(pdfDownload("atlas.pdf", "Atlas Summary.pdf"));
        // An existing file means no DownloadManager request is made.
        assertEquals(0, downloads().getRequestCount());
        RecyclerView list = list(activity, DownloadsPdfFragmentTabView.class);
        assertEquals("Downloading...", text(row(list, 0), R.id.playButton));

        // Two seconds of looper time let the app's delayed update mark the row done; before that
        // it still reads Downloading....
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        settle();
        assertEquals("View", text(row(list, 0), R.id.playButton));
    }

    @Test
    public void aDownloadsScreenMadeAgainStartsNoSecondDownloadAndKeepsOneReceiverPerTab() {
        loginAs("1");
        // Built through the controller so the same intent can be recreated.
        ActivityController<DownloadsTabViewActivity> controller = Robolectric.buildActivity(DownloadsTabViewActivity.class, pdfDownload("equations.pdf", "Equations Notes.pdf")).setup();
        settle();
        controller.recreate();
        settle();
        // Recreating with the same extras enqueues no second request.
        assertEquals(1, downloads().getRequestCount());
        Intent finished = new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        // After recreation exactly two receivers for ACTION_DOWNLOAD_COMPLETE remain, one per tab,
        // so the old instance's receivers were unregistered; destroying removes both.
        assertEquals(2, shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(finished).size());
        controller.pause().stop().destroy();
        assertEquals(0, shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(finished).size());
    }

    @Test
    public void aRowBoundAgainGetsNoProgressFromTheDownloadItShowedBefore() throws Exception {
        loginAs("1");
        // the host numbers downloads from 0, and the app polls none numbered 0: the second is polled
        open(pdfDownload("equations.pdf", "Equations Notes.pdf"));
        // The second open adds the atlas record as row 1; laying out the list binds both rows.
        DownloadsTabViewActivity activity = open(pdfDownload("atlas.pdf", "Atlas Summary.pdf"));
        RecyclerView list = laidOut(list(activity, DownloadsPdfFragmentTabView.class));
        DownloadsPdfAdapter.ViewHolder row = (DownloadsPdfAdapter.ViewHolder) list.findViewHolderForAdapterPosition(1);
        // Waits until a percentage appears in row 1, showing its download is being polled.
        waitFor(() -> row.currentProgressPercentageTextView.getText().toString().endsWith("%"));

        // scrolled, the row shows the other download
        list.getAdapter().bindViewHolder(row, 0);
        // After rebinding to row 0, whose download id 0 is never polled, the text is cleared, so
        // any percentage that appears later can only come from the old download's polling.
        row.currentProgressPercentageTextView.setText("");
        // Real time passes so a poll on another thread would have run; settle then runs whatever
        // it posted.
        Thread.sleep(700);
        settle();
        assertEquals("Equations Notes.pdf", row.subjectNameTextView.getText().toString());
        // The row shows the rebound record and no progress text.
        assertEquals("", row.currentProgressPercentageTextView.getText().toString());
    }

    @Test
    public void deletingAsksThenCancelsTheDownloadAndRemovesRowAndFile() throws Exception {
        loginAs("1");
        DownloadsTabViewActivity activity = open(pdfDownload("equations.pdf", "Equations Notes.pdf"));
        PDFModel pdf = DbManager.getInstance(activity).getAllPdfs().get(0);
        // The file is created at the request's destination so its deletion can be checked.
        File file = new File(shadowOf(downloads().getRequest(Long.parseLong(pdf.getDownloadId()))).getDestination().getPath());
        file.getParentFile().mkdirs();
        assertTrue(file.createNewFile());
        RecyclerView list = list(activity, DownloadsPdfFragmentTabView.class);

        row(list, 0).findViewById(R.id.optionButton).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.downloadDeleteButton).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        // Cancelling the confirmation leaves both the file and the queued request.
        confirm.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertTrue(file.exists());
        assertEquals(1, downloads().getRequestCount());

        row(list, 0).findViewById(R.id.optionButton).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.downloadDeleteButton).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // After confirming, the row, record, file and DownloadManager request are all gone, and
        // the tab shows its empty text.
        settle();
        assertEquals(0, list.getAdapter().getItemCount());
        assertTrue(DbManager.getInstance(activity).getAllPdfs().isEmpty());
        assertFalse(file.exists());
        assertEquals(0, downloads().getRequestCount());
        View empty = ((View) list.getParent()).findViewById(R.id.resultNotFoundTextView);
        assertEquals("No download content found!", ((TextView) empty).getText().toString());
    }

    @Test
    public void theDrawersDownloadsOnlyListsAndTheSearchFiltersBothTabsTillClosed() throws Exception {
        // Records go straight into DbManager, the link into the video table and the two PDFs into
        // the PDF table, so no download is enqueued for them.
        for (String[] item : new String[][]{{"equations.pdf", "Equations Notes.pdf"}, {"atlas.pdf", "Atlas Summary.pdf"}, {VIDEO_LINK, "Intro to Equations"}}) {
            PDFModel model = new PDFModel();
            model.setVideoId(item[0]);
            model.setVideoTitle(item[1]);
            model.setDownloadId("0");
            model.setUserId("1");
            model.setDownloadingState("1");
            if (item[0].equals(VIDEO_LINK)) DbManager.getInstance(app()).addVideo(model);
            else DbManager.getInstance(app()).addPdf(model);
        }
        FreePdfActivity freePdfs = Robolectric.buildActivity(FreePdfActivity.class).setup().get();
        LinearLayout menus = freePdfs.findViewById(R.id.menusLinearLayout);
        ((View) find(menus, TextView.class, t -> "Downloads".equals(t.getText().toString())).getParent()).performClick();
        // Opened from the drawer, the intent carries no download extras, so the screen only lists.
        DownloadsTabViewActivity activity = open(nextStarted(freePdfs));
        assertEquals(0, downloads().getRequestCount());
        RecyclerView videos = list(activity, DownloadsVideoFragmentTabView.class);
        RecyclerView pdfs = list(activity, DownloadsPdfFragmentTabView.class);
        assertEquals(2, pdfs.getAdapter().getItemCount());

        ((ViewPager) activity.findViewById(R.id.viewPager)).setCurrentItem(1);
        // ATLAS leaves one PDF row and no video row; both lists' filtering is first checked for
        // changes off the main thread.
        searchAndWait(activity, "ATLAS", 1, pdfs, videos);
        settle();
        assertEquals("Atlas Summary.pdf", text(row(pdfs, 0), R.id.subjectNameTextView));
        assertEquals(0, videos.getAdapter().getItemCount());
        // a row deleted while filtered stays deleted
        row(pdfs, 0).findViewById(R.id.optionButton).performClick();
        // Deleting the filtered row must also drop it from the unfiltered data, or closing the
        // search would bring it back.
        ShadowDialog.getLatestDialog().findViewById(R.id.downloadDeleteButton).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // closed on the other tab, the search leaves neither tab filtered
        ((ViewPager) activity.findViewById(R.id.viewPager)).setCurrentItem(0);
        // With the video tab showing, closing must still restore both tabs: one PDF, since the
        // deleted one stays gone, and one video.
        closeSearchByTouch(activity);
        waitFor(() -> pdfs.getAdapter().getItemCount() == 1 && videos.getAdapter().getItemCount() == 1);
        settle();
        // The remaining PDF row is the one not deleted.
        assertEquals("Equations Notes.pdf", text(row(pdfs, 0), R.id.subjectNameTextView));
    }
}
