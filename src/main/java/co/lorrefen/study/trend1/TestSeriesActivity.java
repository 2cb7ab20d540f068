/*
 * Lists all test series for the current user. ListScreen.load fetches testCourseList with "all",
 * reads the "courses" array and builds a TestSeriesListAdapter over it.
 */
package co.lorrefen.study.trend1;

import android.os.Bundle;

import androidx.recyclerview.widget.RecyclerView;

import co.lorrefen.study.trend1.players.exo.utils.AppManager;
import co.lorrefen.study.trend1.service.UserFunction;
import co.lorrefen.study.trend1.sqlite.TestSeriesListAdapter;

import org.json.JSONArray;

/**
 * Every test series: a bought or free one opens its tests, the others offer Buy.
 */
public class TestSeriesActivity extends BasePaymentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Test Series");
        // The same "all" value is passed to the request and to the adapter, so the two are kept in
        // step.
        ListScreen.load(this, new UserFunction().testCourseList(AppManager.getInstance(context).getUserId(), "all"), "courses",
                new ListScreen.AdapterFactory() {
                    @Override
                    public RecyclerView.Adapter<?> create(JSONArray items) {
                        return new TestSeriesListAdapter(TestSeriesActivity.this, items, "all");
                    }
                });
    }
}
