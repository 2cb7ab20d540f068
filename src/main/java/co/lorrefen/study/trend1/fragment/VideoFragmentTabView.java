/*
 * Fills the shared playlist tab with videos. It picks the myCourse or allCourse video request,
 * reads the "videos" array and builds a MyVideoAdapter.
 */
package co.lorrefen.study.trend1.fragment;

import androidx.recyclerview.widget.RecyclerView;

import co.lorrefen.study.trend1.service.UserFunction;
import co.lorrefen.study.trend1.sqlite.MyVideoAdapter;

import org.json.JSONArray;

import java.util.Map;

/**
 * The playlist's Videos tab: a subject's videos in a MyVideoAdapter.
 */
public class VideoFragmentTabView extends PlayListTabView {

    /**
     * The arguments are stored through withArguments so the fragment can be recreated.
     */
    public static VideoFragmentTabView newInstance(String subjectId, String activityName, String courseId) {
        return withArguments(new VideoFragmentTabView(), subjectId, activityName, courseId);
    }

    @Override
    Map<String, String> request(String subjectId, String userId, boolean myCourse) {
        return myCourse ? new UserFunction().myCourseVideo(subjectId, userId) : new UserFunction().allCourseVideo(subjectId, userId);
    }

    @Override
    String key() {
        // This key must match the name of the array in the reply.
        return "videos";
    }

    @Override
    RecyclerView.Adapter<?> createAdapter(JSONArray items, String activityName, String courseId) {
        // The fragment is passed so rows can reach callPayment on the hosting screen.
        return new MyVideoAdapter(context, this, items, activityName, courseId);
    }
}
