/*
 * Drives the course screens against the study API server: the drawer menu, the dashboard's banner
 * pager and top courses list, All Courses with its header search, My Courses, and the purchase
 * dialog through checkout. Each test signs in with loginAs, builds an activity with Robolectric,
 * waits for the tagged requests it needs, then finds rows by course name and checks started
 * intents, toasts, dialogs and the parameters the server recorded. Purchase tests set the payment
 * gateway's answer before building the screen, and the recorded checkoutInitiated,
 * checkoutCompleted and checkoutUpdate requests show what the app sent at each step.
 */
package co.lorrefen.study.trend1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import co.lorrefen.study.trend1.menu.SlidingViewPageAdapter;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import payment.PaymentGateway;
import studyapi.StudyApiServer;

public class CoursesTest extends AppTest {

    /** Lays the view out as a screen would, so its list rows or pager pages exist. */
    /** The list row showing this course name, or null. */
    private static View row(Activity activity, int listId, String courseName) {
        // Lays the list out first, then takes the parent of the TextView whose text equals the
        // name as the row, so the name must sit directly inside the row layout. Null when no row
        // shows the name, which tests use to assert a course is absent.
        TextView name = find(laidOut(activity.findViewById(listId)), TextView.class, t -> courseName.equals(t.getText().toString()));
        return name == null ? null : (View) name.getParent();
    }

    private static View menuEntry(Activity activity, String title) {
        ViewGroup menus = activity.findViewById(R.id.menusLinearLayout);
        // Unlike row, there is no null check: a missing title throws NullPointerException and
        // fails the test.
        return (View) find(menus, TextView.class, t -> title.equals(t.getText().toString())).getParent();
    }

    private static String className(Intent intent) {
        // Tests compare the explicit target class by name; an implicit intent has no component and
        // would throw here.
        return intent.getComponent().getClassName();
    }

    @Test
    public void aDrawerEntryOpensMyCoursesWhichListsTheOwnCoursesAsMyCourse() {
        // User 2 owns course 2, General Knowledge, and not Algebra Basics, which is what the list
        // and buy-button checks below rely on.
        loginAs("2");
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        menuEntry(dashboard, "My Courses").performClick();
        Intent intent = nextStarted(dashboard);
        assertEquals(MyCoursesActivity.class.getName(), className(intent));

        MyCoursesActivity activity = Robolectric.buildActivity(MyCoursesActivity.class, intent).setup().get();
        waitForRequests("myCourses", 1);
        assertEquals("My Courses", ((TextView) activity.findViewById(R.id.headerTitleTextView)).getText().toString());
        // An unbought course is absent from My Courses, and the owned one shows no buy button.
        assertNull(row(activity, R.id.listRecyclerView, "Algebra Basics"));
        View row = row(activity, R.id.listRecyclerView, "General Knowledge");
        assertEquals(View.GONE, row.findViewById(R.id.buyButton).getVisibility());
        row.findViewById(R.id.playListButton).performClick();
        Intent playList = nextStarted(activity);
        assertEquals(PlayListActivity.class.getName(), className(playList));
        // courseId and activityName tell the playlist screen which course it shows and that My
        // Courses opened it.
        assertEquals("2", playList.getStringExtra("courseId"));
        assertEquals("myCourse", playList.getStringExtra("activityName"));
    }

    @Test
    public void offlineOnlyTheDrawersDownloadsAndShareEntriesOpenAnything() {
        loginAs("1");
        AllCoursesActivity activity = Robolectric.buildActivity(AllCoursesActivity.class).setup().get();
        // Clearing the active network after setup makes the app's connectivity check fail for the
        // clicks that follow, while the screen itself loaded online.
        shadowOf((ConnectivityManager) activity.getSystemService(android.content.Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        menuEntry(activity, "Home").performClick();
        menuEntry(activity, "Join Telegram Group").performClick();
        // Neither Home nor the group entry started anything; only the latest toast is read, so
        // this shows the group entry's message.
        assertNull(nextStarted(activity));
        assertEquals("No internet connection", ShadowToast.getTextOfLatestToast());

        menuEntry(activity, "Downloads").performClick();
        assertEquals(DownloadsTabViewActivity.class.getName(), className(nextStarted(activity)));
        menuEntry(activity, "Share App").performClick();
        // Share App starts a chooser whose EXTRA_INTENT holds the ACTION_SEND intent; its text
        // must end with the application_url string resource.
        Intent share = nextStarted(activity).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith(activity.getString(R.string.application_url)));
    }

    @Test
    public void theDashboardShowsTheBannersAndTopCoursesAndABoughtBannerOpensItsPlaylist() {
        loginAs("2");
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        waitForRequests("banner", 1);
        waitForRequests("topCourses", 1);
        RecyclerView courses = dashboard.findViewById(R.id.topCoursesRecyclerView);
        // The top courses list scrolls sideways.
        assertEquals(LinearLayoutManager.HORIZONTAL, ((LinearLayoutManager) courses.getLayoutManager()).getOrientation());
        assertEquals(2, courses.getAdapter().getItemCount());
        // For user 2 the unbought course keeps its buy button and the owned one hides it.
        assertEquals(View.VISIBLE, row(dashboard, R.id.topCoursesRecyclerView, "Algebra Basics").findViewById(R.id.buyButton).getVisibility());
        assertEquals(View.GONE, row(dashboard, R.id.topCoursesRecyclerView, "General Knowledge").findViewById(R.id.buyButton).getVisibility());

        ViewPager pager = laidOut(dashboard.findViewById(R.id.bannerViewPager));
        assertTrue(pager.getAdapter() instanceof SlidingViewPageAdapter);
        // Two banners, one per course.
        assertEquals(2, pager.getAdapter().getCount());
        // Every page the pager has laid out is clicked: the owned course's banner opens its
        // playlist, the other's asks the server for course info.
        for (int i = 0; i < pager.getChildCount(); i++) {
            pager.getChildAt(i).performClick();
        }
        Intent playList = nextStarted(dashboard);
        assertEquals(PlayListActivity.class.getName(), className(playList));
        assertEquals("2", playList.getStringExtra("courseId"));
        // Only one activity was started, so the unbought banner opened none.
        assertNull(nextStarted(dashboard));
        // the unbought course's banner asks for the course to sell it
        waitForRequests("courseInfo", 1);
        assertEquals("1", server.requests("courseInfo").get(0).get("courseId"));
        // The purchase dialog opened from the course info shows the unbought course's name.
        assertEquals("Algebra Basics", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.courseName)).getText().toString());
    }

    @Test
    public void aBannersCourseWithoutPlansIsSoldWithoutThePackageAnEarlierDialogChose() throws Exception {
        loginAs("1");
        // Reaches into the server's private data field and empties course 2's plans, so its dialog
        // has no plan to preselect.
        java.lang.reflect.Field data = StudyApiServer.class.getDeclaredField("data");
        data.setAccessible(true);
        for (JsonElement course : ((JsonObject) data.get(server)).getAsJsonArray("courses")) {
            if ("2".equals(course.getAsJsonObject().get("id").getAsString())) course.getAsJsonObject().add("plans", new JsonArray());
        }
        // Paid, so the checkout runs on to checkoutCompleted.
        PaymentGateway.answerPaid(true);
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        waitForRequests("banner", 1);
        SlidingViewPageAdapter banners = (SlidingViewPageAdapter) ((ViewPager) dashboard.findViewById(R.id.bannerViewPager)).getAdapter();
        // A detached FrameLayout serves as container, so instantiateItem builds each banner's view
        // without laying out the pager.
        FrameLayout pages = new FrameLayout(dashboard);
        // Algebra Basics' dialog preselects its last plan, 12
        ((View) banners.instantiateItem(pages, 0)).performClick();
        // Waiting for each courseInfo reply before the next click keeps the dialogs in order, so
        // the latest dialog is course 2's.
        waitForRequests("courseInfo", 1);
        ((View) banners.instantiateItem(pages, 1)).performClick();
        waitForRequests("courseInfo", 2);
        // The plan-less dialog must send an empty coursePackageId and not the 12 chosen in the
        // first dialog, so a selection is not carried from one dialog to the next.
        ShadowDialog.getLatestDialog().findViewById(R.id.buyButton).performClick();
        waitForRequests("checkoutCompleted", 1);
        assertEquals("2", server.requests("checkoutInitiated").get(0).get("courseId"));
        assertEquals("", server.requests("checkoutCompleted").get(0).get("coursePackageId"));
    }

    @Test
    public void allCoursesListsEveryCourseAndTheHeaderSearchFiltersIt() throws Exception {
        loginAs("1");
        AllCoursesActivity activity = Robolectric.buildActivity(AllCoursesActivity.class).setup().get();
        waitForRequests("allCourses", 1);
        assertEquals("All Courses", ((TextView) activity.findViewById(R.id.headerTitleTextView)).getText().toString());
        RecyclerView list = activity.findViewById(R.id.listRecyclerView);
        // User 1 sees all three courses.
        assertEquals(3, list.getAdapter().getItemCount());
        // GRAM in capitals still matches English Grammar, leaving one row, so the filter ignores
        // case.
        searchAndWait(activity, "GRAM", 1, list);
        assertTrue(row(activity, R.id.listRecyclerView, "English Grammar") != null);
        // the bar lies over the header: a finger on its close button closes it, not the drawer's button
        closeSearchByTouch(activity);
        // The search is hidden and the right drawer stays shut, so the touch reached the bar's
        // close button and not the drawer button under it.
        assertEquals(View.GONE, activity.findViewById(R.id.searchView).getVisibility());
        assertFalse(((DrawerLayout) activity.findViewById(R.id.drawer_layout)).isDrawerOpen(Gravity.RIGHT));
        // Closing the search brings all three rows back, possibly after the filter publishes,
        // hence waitFor.
        waitFor(() -> list.getAdapter().getItemCount() == 3);
    }

    @Test
    public void aPaidPurchaseSendsThePreselectedLastPlanAndTheReloadedDashboardShowsItBought() {
        loginAs("1");
        PaymentGateway.answerPaid(true);
        // The controller is kept so the recreated dashboard can be fetched after payment succeeds.
        ActivityController<DashboardActivity> controller = Robolectric.buildActivity(DashboardActivity.class).setup();
        DashboardActivity dashboard = controller.get();
        waitForRequests("topCourses", 1);
        row(dashboard, R.id.topCoursesRecyclerView, "Algebra Basics").findViewById(R.id.buyButton).performClick();
        waitForRequests("courseInfo", 1);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The preselected plan is the last one, and its amount text ends in 499.
        assertTrue(((TextView) dialog.findViewById(R.id.courseAmount)).getText().toString().endsWith(" 499"));
        dialog.findViewById(R.id.buyButton).performClick();
        waitForRequests("checkoutCompleted", 1);

        Map<String, String> initiated = server.requests("checkoutInitiated").get(0);
        Map<String, String> completed = server.requests("checkoutCompleted").get(0);
        assertEquals("1", initiated.get("courseId"));
        assertEquals("499", initiated.get("coursePrice"));
        // The same orderId ties the completed checkout to the one started.
        assertEquals(initiated.get("orderId"), completed.get("orderId"));
        assertEquals("success", completed.get("status"));
        // 12 is the package id of the preselected last plan.
        assertEquals("12", completed.get("coursePackageId"));
        assertEquals("Payment successful", ShadowToast.getTextOfLatestToast());
        // A second topCourses request shows the dashboard reloaded; controller.get is expected to
        // return the new instance while the first is destroyed.
        waitForRequests("topCourses", 2);
        DashboardActivity reloaded = controller.get();
        assertTrue(dashboard.isDestroyed());
        assertEquals(View.GONE, row(reloaded, R.id.topCoursesRecyclerView, "Algebra Basics").findViewById(R.id.buyButton).getVisibility());
    }

    @Test
    public void anUnpaidPurchaseOfTheChosenPlanIsMarkedFailedAndLeavesTheCourseUnbought() {
        loginAs("1");
        AllCoursesActivity activity = Robolectric.buildActivity(AllCoursesActivity.class).setup().get();
        waitForRequests("allCourses", 1);
        row(activity, R.id.listRecyclerView, "English Grammar").findViewById(R.id.buyButton).performClick();
        waitForRequests("courseInfo", 1);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TableLayout) dialog.findViewById(R.id.table)).getChildAt(0).performClick();
        // The tap on the table's first row just before chooses the first plan, priced 149, in
        // place of the preselected last one.
        dialog.findViewById(R.id.buyButton).performClick();
        // The gateway's default unpaid answer ends in a checkoutUpdate with status failed and no
        // checkoutCompleted.
        waitForRequests("checkoutUpdate", 1);

        Map<String, String> initiated = server.requests("checkoutInitiated").get(0);
        assertEquals("3", initiated.get("courseId"));
        assertEquals("149", initiated.get("coursePrice"));
        assertEquals(initiated.get("orderId"), server.requests("checkoutUpdate").get(0).get("orderId"));
        assertEquals("failed", server.requests("checkoutUpdate").get(0).get("status"));
        assertEquals("Payment was not completed", ShadowToast.getTextOfLatestToast());
        assertTrue(server.requests("checkoutCompleted").isEmpty());

        MyCoursesActivity myCourses = Robolectric.buildActivity(MyCoursesActivity.class).setup().get();
        waitForRequests("myCourses", 1);
        // User 1 still owns nothing, so My Courses shows its empty text.
        assertEquals(View.VISIBLE, myCourses.findViewById(R.id.emptyTextView).getVisibility());
    }
}
