/*
 * Lists the tests of one series for the current user. ListScreen.load runs the testList request,
 * takes the reply's "tests" array and hands it to a TestDetailListAdapter that also knows the
 * courseId.
 */
package co.lorrefen.study.trend1;

import android.os.Bundle;

import androidx.recyclerview.widget.RecyclerView;

import co.lorrefen.study.trend1.players.exo.utils.AppManager;
import co.lorrefen.study.trend1.service.UserFunction;
import co.lorrefen.study.trend1.sqlite.TestDetailListAdapter;

import org.json.JSONArray;

/**
 * The tests of one series (extras courseId, label). The list is loaded on every resume, so a
 * test taken or cleared shows its new state on return.
 */
public class TestDetailListActivity extends BasePaymentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getIntent().getStringExtra("label"));
        showBackButton();
    }

    @Override
    protected void onResume() {
        // The load runs here rather than in onCreate, so returning from a test refetches the list
        // and shows its new state.
        super.onResume();
        // courseId is final so the adapter factory below can capture it. It is both the request
        // filter and the adapter's course.
        final String courseId = getIntent().getStringExtra("courseId");
        ListScreen.load(this, new UserFunction().testList(AppManager.getInstance(context).getUserId(), courseId), "tests",
                new ListScreen.AdapterFactory() {
                    @Override
                    public RecyclerView.Adapter<?> create(JSONArray items) {
                        // The activity is passed as the adapter's host for the rows' actions.
                        return new TestDetailListAdapter(TestDetailListActivity.this, items, courseId);
                    }
                });
    }
}
