/*
 * Exercises the course playlist screen in its two modes, chosen by the activityName extra:
 * "myCourse" opens every item straight away, while "allCourse" opens free items and offers the
 * course for locked ones. Tab 0 lists videos and tab 1 PDFs; each tab and each subject change
 * fetches its own list, and the tests read the recorded requests for the ids sent. Rows are found
 * by title in the shown tab's laid-out list, so helpers run only after that list's request has
 * been waited for.
 */
package co.lorrefen.study.trend1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class PlayListActivityTest extends AppTest {

    private PlayListActivity open(String courseId, String activityName) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayListActivity.class)
                .putExtra("courseId", courseId).putExtra("activityName", activityName);
        return Robolectric.buildActivity(PlayListActivity.class, intent).setup().get();
    }

    /** The shown tab's list, laid out so that its rows exist. */
    private static RecyclerView list(Activity activity) {
        return laidOut(activity.findViewById(R.id.listRecyclerView));
    }

    /** Clicks the view with this id in the row showing title. */
    private static void click(Activity activity, String title, int id) {
        RecyclerView list = list(activity);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // A row matches if any TextView in it shows exactly the title; contentEquals compares
            // the text even when it is not a String.
            if (find(row, TextView.class, t -> title.contentEquals(t.getText())) != null) {
                row.findViewById(id).performClick();
                return;
            }
        }
        throw new AssertionError("no row " + title);
    }

    private static void showTab(Activity activity, int tab) {
        ((TabLayout) activity.findViewById(R.id.tabLayout)).getTabAt(tab).select();
    }

    /**
     * orders is the running count of purchases in the test, since recorded requests add up: the
     * n-th buy waits for the n-th courseInfo and checkoutInitiated and checks the last one's
     * courseId.
     */
    private void buyFromTheDialog(int orders) {
        waitForRequests("courseInfo", orders);
        ShadowDialog.getLatestDialog().findViewById(R.id.buyButton).performClick();
        waitForRequests("checkoutInitiated", orders);
        assertEquals("1", server.requests("checkoutInitiated").get(orders - 1).get("courseId"));
    }

    @Test
    public void myCoursePlaysAndViewsItsSubjectsItemsWithoutChecks() {
        loginAs("2");
        PlayListActivity activity = open("2", "myCourse");
        waitForRequests("myCourseVideo", 1);
        // Subjects are fetched first, and the video list then asks for subject 201 and for user 2,
        // the one signed in.
        assertEquals("2", server.requests("mySubject").get(0).get("courseId"));
        assertEquals("201", server.requests("myCourseVideo").get(0).get("subjectId"));
        assertEquals("2", server.requests("myCourseVideo").get(0).get("userId"));

        click(activity, "Rivers", R.id.mainLayout);
        Intent player = nextStarted(activity);
        assertEquals(ExoPlayerVimeoActivity.class.getName(), player.getComponent().getClassName());
        assertEquals(HOST + "/vimeo/100000005", player.getStringExtra("videoId"));

        showTab(activity, 1);
        waitForRequests("myCoursePdf", 1);
        click(activity, "Atlas Summary", R.id.viewPdfRelativeLayout);
        Intent viewer = nextStarted(activity);
        assertEquals(PDF_View.class.getName(), viewer.getComponent().getClassName());
        assertEquals(HOST + "/adminImage/pdfFile/atlas.pdf", viewer.getStringExtra("pdf"));
        // No courseInfo request was made, so nothing in a bought course opened the buy dialog.
        assertTrue(server.requests("courseInfo").isEmpty());
    }

    @Test
    public void allCourseOpensFreeItemsAndOffersTheCourseForLockedOnesThroughTheScreensPayment() {
        loginAs("1");
        PlayListActivity activity = open("1", "allCourse");
        waitForRequests("allCourseVideo", 1);
        click(activity, "Intro to Equations", R.id.mainLayout);
        assertEquals(ExoPlayerVimeoActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
        // A locked video starts nothing and fetches courseInfo for the buy dialog instead.
        click(activity, "Solving for x", R.id.mainLayout);
        assertNull(nextStarted(activity));
        buyFromTheDialog(1);

        showTab(activity, 1);
        waitForRequests("allCoursePdf", 1);
        click(activity, "Equations Worksheet", R.id.viewPdfRelativeLayout);
        // The second purchase, from the locked PDF, is counted on top of the first.
        buyFromTheDialog(2);
        click(activity, "Equations Notes", R.id.viewPdfRelativeLayout);
        assertEquals(HOST + "/adminImage/pdfFile/equations.pdf", nextStarted(activity).getStringExtra("pdf"));
    }

    @Test
    public void theSubjectPickerAndTheHeaderSearchGoToTheShownTab() throws Exception {
        loginAs("1");
        PlayListActivity activity = open("1", "allCourse");
        waitForRequests("allCourseVideo", 1);
        Spinner subjects = activity.findViewById(R.id.subjectSpinner);
        assertEquals("Quadratics", subjects.getItemAtPosition(1));
        // "SOLVING" in capitals still finds one row, so the header search matches regardless of
        // case.
        searchAndWait(activity, "SOLVING", 1, list(activity));

        showTab(activity, 1);
        waitForRequests("allCoursePdf", 1);
        searchAndWait(activity, "worksheet", 1, list(activity));

        // Changing the subject while the PDF tab shows refetches only PDFs, for subject 102;
        // videos are refetched for it once tab 0 is shown again.
        subjects.setSelection(1);
        waitForRequests("allCoursePdf", 2);
        assertEquals("102", server.requests("allCoursePdf").get(1).get("subjectId"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.emptyTextView).getVisibility());
        showTab(activity, 0);
        waitForRequests("allCourseVideo", 2);
        assertEquals("102", server.requests("allCourseVideo").get(1).get("subjectId"));
        click(activity, "Factoring", R.id.mainLayout);
        waitForRequests("courseInfo", 1);
    }

    @Test
    public void aDownloadGoesThroughOnceTheStoragePermissionIsGranted() {
        loginAs("2");
        PlayListActivity activity = open("2", "myCourse");
        waitForRequests("mySubject", 1);
        showTab(activity, 1);
        waitForRequests("myCoursePdf", 1);
        // Without storage permission the tap only requests it, and the request is recorded as a
        // started intent with the permissions action.
        click(activity, "Atlas Summary", R.id.downloadPdfRelativeLayout);
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", nextStarted(activity).getAction());
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();

        String[] storage = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // Permission is granted on the shadow and the result then delivered by hand with the
        // recorded request's code; the screen only asks for another tap.
        shadowOf(activity.getApplication()).grantPermissions(storage);
        activity.onRequestPermissionsResult(request.requestCode, storage, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertEquals("Permission granted, tap download again", ShadowToast.getTextOfLatestToast());

        click(activity, "Atlas Summary", R.id.downloadPdfRelativeLayout);
        // The second tap hands the download to DownloadsTabViewActivity with the PDF type, its URL
        // and tab 1 selected.
        Intent download = nextStarted(activity);
        assertEquals(DownloadsTabViewActivity.class.getName(), download.getComponent().getClassName());
        assertEquals("PDF", download.getStringExtra("downloadType"));
        assertEquals(HOST + "/adminImage/pdfFile/atlas.pdf", download.getStringExtra("videoStreamURL"));
        assertEquals(1, download.getIntExtra("selectedTab", 0));
    }
}
