/*
 * Builds the home screen from two independent posts to the study API, one for banners and one for
 * top courses. Each reply fills its own view when it arrives, in whatever order. Both views are
 * found, and the course list gets its layout manager, before either post, so the callbacks only
 * set adapters.
 */
package co.lorrefen.study.trend1;

import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import co.lorrefen.study.trend1.fragment.AllCoursesAdapter;
import co.lorrefen.study.trend1.menu.SlidingViewPageAdapter;
import co.lorrefen.study.trend1.players.exo.model.RunApi;
import co.lorrefen.study.trend1.players.exo.utils.AppManager;
import co.lorrefen.study.trend1.service.UserFunction;
import co.lorrefen.study.trend1.sqlite.model.ApiCallback;

import org.json.JSONObject;

/**
 * The home screen: the course banners in a pager and the top courses in a horizontal list, each
 * with its playlist and, when not bought, a Buy button.
 */
public class DashboardActivity extends BasePaymentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setFrameView(R.layout.activity_dashboard);
        final ViewPager bannerViewPager = findViewById(R.id.bannerViewPager);
        final RecyclerView topCoursesRecyclerView = findViewById(R.id.topCoursesRecyclerView);
        // Horizontal and not reversed, so the top courses scroll sideways.
        topCoursesRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));

        // One user id is looked up and serves both requests.
        String userId = AppManager.getInstance(context).getUserId();
        RunApi runApi = new RunApi(context);
        UserFunction userFunction = new UserFunction();
        runApi.post(userFunction.banner(userId), new ApiCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                // optJSONArray returns null when the reply has no "banners" key, and that value
                // goes to the adapter as it is.
                bannerViewPager.setAdapter(new SlidingViewPageAdapter(context, response.optJSONArray("banners")));
            }
        });
        runApi.post(userFunction.topCourses(userId), new ApiCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                // Same "allCourse" tag as the All Courses screen, plus the trailing true argument
                // that screen does not pass.
                topCoursesRecyclerView.setAdapter(new AllCoursesAdapter(DashboardActivity.this, response.optJSONArray("courses"), "allCourse", true));
            }
        });
    }
}
