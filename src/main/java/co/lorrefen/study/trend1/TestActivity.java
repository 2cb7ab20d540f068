/*
 * Runs one online test. The question list arrives from onlineTest and is shown one question per
 * ViewPager page through a TestAdapter, and the same adapter later supplies the score, the attempt
 * count and the per-category results. After the questions load, the screen starts either a
 * countdown, which ends in submit, or straight solution mode. Submit must not run before the
 * questions have loaded, because it reads testAdapter and countDownTimer, which are both set only
 * in that load callback.
 */
package co.lorrefen.study.trend1;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import co.lorrefen.study.trend1.menu.TestAdapter;
import co.lorrefen.study.trend1.players.exo.model.RunApi;
import co.lorrefen.study.trend1.players.exo.utils.AppManager;
import co.lorrefen.study.trend1.players.yt.ObjectUtil;
import co.lorrefen.study.trend1.service.UserFunction;
import co.lorrefen.study.trend1.sqlite.model.ApiCallback;

import com.google.gson.Gson;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Takes an online test: one question per page, a countdown of testTime minutes, and on submit or
 * time up the result and the solutions. With extra isViewSolutions it only shows the solutions.
 */
public class TestActivity extends MenuActivity {

    /**
     * Its adapter is set only once the questions arrive, so the buttons have nothing to page
     * through before then.
     */
    private ViewPager viewPager;
    private TestAdapter testAdapter;
    /**
     * This stays null in solution mode and until the questions load; onDestroy checks for that.
     */
    private CountDownTimer countDownTimer;
    private String testId, userId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Online Test");
        showBackButton();
        setFrameView(R.layout.activity_test);
        viewPager = findViewById(R.id.testViewPager);
        testId = getIntent().getStringExtra("testId");
        // userId is read once here and reused for both the load and the two saves in submit.
        userId = AppManager.getInstance(context).getUserId();

        findViewById(R.id.previousButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ViewPager clamps the index, so pressing Previous on the first page or Next on
                // the last leaves the page unchanged.
                viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
            }
        });
        findViewById(R.id.nextButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
            }
        });
        findViewById(R.id.submitButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });

        // Every question, the countdown and the submit path depend on this reply, and nothing on
        // this screen works until it arrives.
        new RunApi(context).post(new UserFunction().onlineTest(testId, userId), new ApiCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                // Gson maps each object in "questions" onto TestDetail by field name.
                TestDetail[] questions = new Gson().fromJson(response.optJSONArray("questions").toString(), TestDetail[].class);
                // The list is copied into an ArrayList so the adapter gets a list it can change,
                // unlike the fixed-size view from Arrays.asList.
                List<TestDetail> testDetailList = new ArrayList<>(Arrays.asList(questions));
                testAdapter = new TestAdapter(context, testDetailList, getIntent().getStringExtra("supportAdvance"));
                viewPager.setAdapter(testAdapter);
                // In solution mode no timer is created and Submit is hidden, so submit cannot be
                // reached.
                if (getIntent().getBooleanExtra("isViewSolutions", false)) {
                    findViewById(R.id.submitButton).setVisibility(View.GONE);
                    testAdapter.setViewSolutionMode(true);
                } else {
                    // testTime is a count of minutes sent as text. For example, "30" gives 30 * 60
                    // * 1000 = 1,800,000 ms.
                    startTimer(Long.parseLong(getIntent().getStringExtra("testTime")) * 60 * 1000);
                }
            }
        });
    }

    /** Counts down the test time as mm:ss and submits when it runs out. */
    private void startTimer(long millis) {
        final TextView timerTextView = findViewById(R.id.timerTextView);
        countDownTimer = new CountDownTimer(millis, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // This rounds up to whole seconds, so the display reaches 00:00 only at the
                // finish. For example, 59,500 ms left gives (59500 + 999) / 1000 = 60 seconds,
                // shown as "01:00".
                long seconds = (millisUntilFinished + 999) / 1000;
                timerTextView.setText(String.format("%02d:%02d", seconds / 60, seconds % 60));
            }

            @Override
            public void onFinish() {
                // The last tick can arrive with time still left, so the display is set to zero
                // here explicitly.
                timerTextView.setText("00:00");
                submit();
            }
        }.start();
    }

    /**
     * Counts every answered question as attempted, shows the result per category (the categories'
     * questionsNo give consecutive ranges of the questions), saves score and test, and turns to the
     * solutions.
     */
    @SuppressWarnings("unchecked")
    private void submit() {
        // Cancelling first stops onFinish from calling submit a second time after a manual submit.
        countDownTimer.cancel();
        findViewById(R.id.submitButton).setVisibility(View.GONE);
        // This marks questions with a non-blank answer as attempted, and it must run before the
        // score and attempt count are read below.
        for (TestDetail testDetail : testAdapter.testDetailList) {
            if (ObjectUtil.notNull(testDetail.getUserAnswer())) {
                testDetail.setAttempt(true);
            }
        }
        int score = testAdapter.getScore();
        StringBuilder result = new StringBuilder("Attempted: " + testAdapter.getAttemptCount()
                + "\nScore: " + score + "\nAccuracy: " + String.format("%.2f", testAdapter.getAccuracy()) + "%");
        // Categories cover consecutive slices of the question list, in order. For example,
        // questionsNo 10 then 15 give the ranges start 0, end 10 and start 10, end 25.
        int start = 0;
        for (TestCategoryDetail category : (List<TestCategoryDetail>) getIntent().getSerializableExtra("categoryList")) {
            int end = start + category.getQuestionsNo();
            result.append("\n").append(category.getCategory()).append(": ").append(testAdapter.getSubjectWiseResult(start, end));
            start = end;
        }
        TextView resultTextView = findViewById(R.id.resultTextView);
        resultTextView.setText(result);
        resultTextView.setVisibility(View.VISIBLE);

        RunApi runApi = new RunApi(context);
        // Both saves are sent without waiting for a reply, and the result is already on screen
        // whether or not they succeed.
        runApi.post(new UserFunction().saveTestRank(userId, testId, score), false, null);
        runApi.post(new UserFunction().saveTest(userId, testId), false, null);
        // The pages switch to showing solutions in place of the questions.
        testAdapter.setViewSolutionMode(true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The timer exists only if the questions loaded outside solution mode; cancelling it keeps
        // a closed screen from submitting.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }
}
