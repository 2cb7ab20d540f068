/*
 * Shows every course in a searchable list: onCreate calls the overridable loadCourses, which posts
 * the course request through ListScreen and wraps the reply's "courses" array in an
 * AllCoursesAdapter tagged "allCourse". Buying goes through the inherited callPayment.
 */
package co.lorrefen.study.trend1;

import android.os.Bundle;

import androidx.recyclerview.widget.RecyclerView;

import co.lorrefen.study.trend1.fragment.AllCoursesAdapter;
import co.lorrefen.study.trend1.players.exo.utils.AppManager;
import co.lorrefen.study.trend1.service.UserFunction;

import org.json.JSONArray;

/**
 * Every course, each with its playlist and, when not bought, a Buy button.
 */
public class AllCoursesActivity extends BasePaymentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called after super.onCreate, so context, set in BaseActivity.onCreate, is ready for the
        // user id lookup; subclasses change only what loadCourses requests.
        loadCourses();
    }

    /**
     * Titles the screen and loads its courses; MyCoursesActivity loads the user's own instead.
     */
    protected void loadCourses() {
        setTitle("All Courses");
        ListScreen.load(this, new UserFunction().allCourses(AppManager.getInstance(context).getUserId()), "courses",
                new ListScreen.AdapterFactory() {
                    @Override
                    public RecyclerView.Adapter<?> create(JSONArray items) {
                        return new AllCoursesAdapter(AllCoursesActivity.this, items, "allCourse");
                    }
                });
    }
}
