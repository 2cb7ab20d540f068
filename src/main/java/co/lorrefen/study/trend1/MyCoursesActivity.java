/*
 * Reuses the All Courses screen but overrides only loadCourses: it requests the user's own courses
 * and tags the adapter "myCourse" instead of "allCourse".
 */
package co.lorrefen.study.trend1;

import androidx.recyclerview.widget.RecyclerView;

import co.lorrefen.study.trend1.fragment.AllCoursesAdapter;
import co.lorrefen.study.trend1.players.exo.utils.AppManager;
import co.lorrefen.study.trend1.service.UserFunction;

import org.json.JSONArray;

/**
 * The courses the user has bought, each opening its playlist as "myCourse".
 */
public class MyCoursesActivity extends AllCoursesActivity {

    @Override
    protected void loadCourses() {
        setTitle("My Courses");
        // Reads the same "courses" key as the All Courses reply, so only the request and the tag
        // differ.
        ListScreen.load(this, new UserFunction().myCourses(AppManager.getInstance(context).getUserId()), "courses",
                new ListScreen.AdapterFactory() {
                    @Override
                    public RecyclerView.Adapter<?> create(JSONArray items) {
                        return new AllCoursesAdapter(MyCoursesActivity.this, items, "myCourse");
                    }
                });
    }
}
