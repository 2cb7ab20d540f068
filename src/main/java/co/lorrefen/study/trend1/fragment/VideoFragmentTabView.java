package co.lorrefen.study.trend1.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.lorrefen.study.trend1.BasePaymentActivity;
import co.lorrefen.study.trend1.R;
import co.lorrefen.study.trend1.callback.HeaderSearchCallback;
import co.lorrefen.study.trend1.players.exo.model.RunApi;
import co.lorrefen.study.trend1.players.exo.utils.AppManager;
import co.lorrefen.study.trend1.service.UserFunction;
import co.lorrefen.study.trend1.sqlite.MyVideoAdapter;
import co.lorrefen.study.trend1.sqlite.model.ApiCallback;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Map;

/**
 * The playlist's Videos tab: a subject's videos (myCourseVideo or allCourseVideo by activityName)
 * in a MyVideoAdapter.
 */
public class VideoFragmentTabView extends BaseFragment implements HeaderSearchCallback {

    public static VideoFragmentTabView newInstance(String subjectId, String activityName, String courseId) {
        VideoFragmentTabView fragment = new VideoFragmentTabView();
        Bundle bundle = new Bundle();
        bundle.putString("subjectId", subjectId);
        bundle.putString("activityName", activityName);
        bundle.putString("courseId", courseId);
        fragment.setArguments(bundle);
        return fragment;
    }

    MyVideoAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.list_screen, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final RecyclerView recyclerView = view.findViewById(R.id.listRecyclerView);
        final View emptyTextView = view.findViewById(R.id.emptyTextView);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        final String activityName = getArguments().getString("activityName");
        final String courseId = getArguments().getString("courseId");
        String subjectId = getArguments().getString("subjectId");
        String userId = AppManager.getInstance(context).getUserId();
        Map<String, String> request = "myCourse".equals(activityName)
                ? new UserFunction().myCourseVideo(subjectId, userId)
                : new UserFunction().allCourseVideo(subjectId, userId);
        new RunApi(context).post(request, new ApiCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                JSONArray videos = response.optJSONArray("videos");
                if (videos == null || videos.length() == 0) {
                    emptyTextView.setVisibility(View.VISIBLE);
                    return;
                }
                adapter = new MyVideoAdapter(context, VideoFragmentTabView.this, videos, activityName, courseId);
                recyclerView.setAdapter(adapter);
            }
        });
    }

    /**
     * Buying a course from a row goes through the hosting screen's payment flow.
     */
    public void callPayment(String courseId, String courseName, String coursePrice, String coursePackageId) {
        ((BasePaymentActivity) getActivity()).callPayment(courseId, courseName, coursePrice, coursePackageId);
    }

    /**
     * Text typed before the list has loaded is ignored, because no adapter exists yet.
     */
    @Override
    public void onTextChanged(String s) {
        if (adapter != null) {
            adapter.getFilter().filter(s);
        }
    }
}
