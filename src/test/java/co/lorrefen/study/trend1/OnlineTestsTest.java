/*
 * Walks the online test flow from the series list to a scored result: buying a locked series,
 * opening a series' tests, taking a practice test, reviewing solutions and starting again. Each
 * screen is built from the intent the previous one started, so the real navigation runs, and each
 * step waits for the named server request that fills the screen before asserting. page,
 * answerAndGoOn and backgroundRes read the ViewPager's built pages, where answers are given and
 * where right and wrong options are marked after submitting.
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
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import co.lorrefen.study.trend1.menu.TestAdapter;
import co.lorrefen.study.trend1.players.exo.model.RunApi;
import co.lorrefen.study.trend1.service.UserFunction;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import payment.PaymentGateway;

public class OnlineTestsTest extends AppTest {

    /**
     * getChildAt counts laid-out children, so position matches the adapter position only while the
     * list has not scrolled.
     */
    private static View row(Activity activity, int position) {
        return ((RecyclerView) activity.findViewById(R.id.listRecyclerView)).getChildAt(position);
    }

    private static String startText(Activity activity, int position) {
        return ((Button) row(activity, position).findViewById(R.id.startNowButton)).getText().toString();
    }

    /**
     * Opens course "4" with the label the header shows, and returns once its first testList
     * request is recorded.
     */
    private ActivityController<TestDetailListActivity> openSeries() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TestDetailListActivity.class)
                .putExtra("courseId", "4").putExtra("label", "Mock Test Series");
        ActivityController<TestDetailListActivity> controller = Robolectric.buildActivity(TestDetailListActivity.class, intent).setup();
        waitForRequests("testList", 1);
        return controller;
    }

    /** Opens "Practice Test 1" (901) from its row, as a new user would. */
    private TestActivity startPracticeTest() {
        TestDetailListActivity list = openSeries().get();
        row(list, 0).findViewById(R.id.startNowButton).performClick();
        TestActivity test = Robolectric.buildActivity(TestActivity.class, nextStarted(list)).setup().get();
        waitForRequests("onlineTest", 1);
        return test;
    }

    /** The page now built for the question at position. */
    private static View page(TestActivity activity, int position) {
        // A ViewPager keeps only a few pages built and its children are not in adapter order, so
        // the page is found by its question text; a page not built yet fails with the
        // AssertionError.
        ViewPager pager = activity.findViewById(R.id.testViewPager);
        String question = ((TestAdapter) pager.getAdapter()).testDetailList.get(position).getQuestion();
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            if (question.equals(((TextView) page.findViewById(R.id.questionTextView)).getText().toString())) return page;
        }
        throw new AssertionError("no page for question " + position);
    }

    /** Picks an option on the shown question, then goes to the next one. */
    private static void answerAndGoOn(TestActivity activity, int optionLayoutId) {
        ViewPager pager = activity.findViewById(R.id.testViewPager);
        page(activity, pager.getCurrentItem()).findViewById(optionLayoutId).performClick();
        activity.findViewById(R.id.nextButton).performClick();
        // Idling after Next lets the pager settle on the next question before the next answer is
        // picked.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int backgroundRes(View page, int optionLayoutId) {
        // Compares the resource the background was created from, so an option's state is told by
        // drawable id, not by drawable object.
        return shadowOf(page.findViewById(optionLayoutId).getBackground()).getCreatedFromResId();
    }

    @Test
    public void aLockedSeriesOpensOnceBoughtAndAFreeSeriesListsItsFreeAndPaidTestsWhichTheSearchFilters() throws Exception {
        loginAs("1");
        ActivityController<TestSeriesActivity> controller = Robolectric.buildActivity(TestSeriesActivity.class).setup();
        waitForRequests("testCourseList", 1);
        // Row 1 is the locked series: tapping the row itself starts nothing until it is bought.
        row(controller.get(), 1).performClick();
        assertNull("a series not bought does not open", nextStarted(controller.get()));

        // answerPaid(true) is set before the buy click, so the checkout that follows completes and
        // the list is fetched a second time.
        PaymentGateway.answerPaid(true);
        row(controller.get(), 1).findViewById(R.id.buyNowButton).performClick();
        waitForRequests("courseInfo", 1);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.buyButton).performClick();
        waitForRequests("checkoutCompleted", 1);
        assertEquals("52", server.requests("checkoutCompleted").get(0).get("coursePackageId"));
        // The second testCourseList request is the refresh after purchase; the rows read below
        // come from it.
        waitForRequests("testCourseList", 2);

        TestSeriesActivity series = controller.get();
        assertEquals(View.GONE, row(series, 1).findViewById(R.id.buyNowButton).getVisibility());
        row(series, 1).performClick();
        assertEquals("5", nextStarted(series).getStringExtra("courseId"));
        row(series, 0).performClick();
        Intent next = nextStarted(series);
        assertEquals(TestDetailListActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("4", next.getStringExtra("courseId"));
        searchAndWait(series, "premium", 1, series.findViewById(R.id.listRecyclerView));

        TestDetailListActivity tests = Robolectric.buildActivity(TestDetailListActivity.class, next).setup().get();
        waitForRequests("testList", 1);
        assertEquals("4", server.requests("testList").get(0).get("courseId"));
        assertEquals("Mock Test Series", ((TextView) tests.findViewById(R.id.headerTitleTextView)).getText().toString());
        assertEquals("START NOW", startText(tests, 0));
        // the free series' paid test is not bought with it
        assertEquals(View.GONE, row(tests, 1).findViewById(R.id.startNowButton).getVisibility());
        assertEquals(View.VISIBLE, row(tests, 1).findViewById(R.id.buyNowButton).getVisibility());

        searchAndWait(tests, "advanced", 1, tests.findViewById(R.id.listRecyclerView));
    }

    @Test
    public void aFinishedTestOffersItsSolutionsOrAFreshStartThatClearsItOnTheServer() {
        loginAs("1");
        // Saving test 901 for user "1" straight through RunApi, with no callback, marks it
        // finished before the list loads, which turns its button into VIEW SOLUTIONS.
        new RunApi(RuntimeEnvironment.getApplication()).post(new UserFunction().saveTest("1", "901"), false, null);
        waitForRequests("saveTest", 1);
        ActivityController<TestDetailListActivity> controller = openSeries();
        TestDetailListActivity list = controller.get();
        assertEquals("VIEW SOLUTIONS", startText(list, 0));

        row(list, 0).findViewById(R.id.startNowButton).performClick();
        // Yes asks for solutions: the started intent carries isViewSolutions, and the test opens
        // with the right answer marked, no submit button and no timer text.
        ShadowDialog.getLatestDialog().findViewById(R.id.yesButton).performClick();
        Intent solutions = nextStarted(list);
        assertTrue(solutions.getBooleanExtra("isViewSolutions", false));
        TestActivity test = Robolectric.buildActivity(TestActivity.class, solutions).setup().get();
        waitForRequests("onlineTest", 1);
        assertEquals(R.drawable.test_ans_correct__default_bg, backgroundRes(page(test, 0), R.id.optionBLayout));
        assertEquals(View.GONE, test.findViewById(R.id.submitButton).getVisibility());
        assertEquals("", ((TextView) test.findViewById(R.id.timerTextView)).getText().toString());

        row(list, 0).findViewById(R.id.startNowButton).performClick();
        // No starts afresh: the saved result is deleted on the server and the test is started
        // without isViewSolutions.
        ShadowDialog.getLatestDialog().findViewById(R.id.noButton).performClick();
        waitForRequests("deleteSavedTest", 1);
        assertEquals("901", server.requests("deleteSavedTest").get(0).get("testId"));
        assertFalse(nextStarted(list).hasExtra("isViewSolutions"));
        // Pausing and resuming makes the list fetch testList again, and the refetched row is back
        // to START NOW.
        controller.pause().resume();
        waitForRequests("testList", 2);
        assertEquals("START NOW", startText(controller.get(), 0));
    }

    @Test
    public void submittingScoresTheAnswersGivenPerCategoryAndShowsRightAndWrongOptions() throws Exception {
        loginAs("1");
        TestActivity test = startPracticeTest();
        assertEquals("10:00", ((TextView) test.findViewById(R.id.timerTextView)).getText().toString());
        assertEquals(View.GONE, page(test, 0).findViewById(R.id.optionELayout).getVisibility());
        // answers are B,A,C (Math) and D,D (GK): two Math right, one wrong, one GK right, one left
        answerAndGoOn(test, R.id.optionBLayout);
        answerAndGoOn(test, R.id.optionALayout);
        answerAndGoOn(test, R.id.optionALayout);
        // The fourth answer is picked without pressing Next, and the fifth question is left blank
        // before submitting.
        page(test, 3).findViewById(R.id.optionDLayout).performClick();
        test.findViewById(R.id.submitButton).performClick();

        // Four answered with three right gives 3 / 4 = 75.00%, and the category lines split the
        // score into Math 2 and GK 1.
        assertEquals("Attempted: 4\nScore: 3\nAccuracy: 75.00%\nMath: 2\nGK: 1",
                ((TextView) test.findViewById(R.id.resultTextView)).getText().toString());
        waitForRequests("saveTest", 1);
        waitForRequests("saveTestRank", 1);
        assertEquals("3", server.requests("saveTestRank").get(0).get("score"));
        assertEquals("901", server.requests("saveTest").get(0).get("testId"));

        // Pages 2 and 3 must then show the key: on page 2 the right option C and the chosen wrong
        // A, on page 3 the chosen and right D.
        shadowOf(Looper.getMainLooper()).idle();
        View wrong = page(test, 2);
        assertEquals(R.drawable.test_ans_correct_bg, backgroundRes(wrong, R.id.optionCLayout));
        assertEquals(R.drawable.test_ans_wrong_bg, backgroundRes(wrong, R.id.optionALayout));
        assertEquals(R.drawable.test_ans_correct_bg, backgroundRes(page(test, 3), R.id.optionDLayout));

        // the countdown stopped with the submit: running out later saves nothing more
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(11));
        Thread.sleep(500);
        assertEquals(1, server.requests("saveTest").size());
    }

    @Test
    public void runningOutOfTimeSubmitsTheAnswersGiven() {
        loginAs("1");
        TestActivity test = startPracticeTest();
        answerAndGoOn(test, R.id.optionCLayout);
        // 61 s off 10:00 leaves 08:59, still short of the end, so nothing is saved yet.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals("08:59", ((TextView) test.findViewById(R.id.timerTextView)).getText().toString());
        assertTrue(server.requests("saveTest").isEmpty());

        // Nine more minutes pass the limit (10:01 in all), which submits on its own: the one
        // answer, C where B is right, scores 0 and 0.00%.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(9));
        waitForRequests("saveTest", 1);
        assertEquals("Attempted: 1\nScore: 0\nAccuracy: 0.00%\nMath: 0\nGK: 0",
                ((TextView) test.findViewById(R.id.resultTextView)).getText().toString());
        assertEquals("0", server.requests("saveTestRank").get(0).get("score"));
        assertEquals(View.GONE, test.findViewById(R.id.submitButton).getVisibility());
    }
}
