/*
 * Base for the playlist tabs. Each subclass supplies its request, its reply key and its adapter,
 * and onViewCreated hands those to ListScreen.fill. ListScreen reports the built adapter back, and
 * it is kept as a Filterable so the header search can filter it. Search text that arrives before
 * that report is dropped.
 */
package co.lorrefen.study.trend1.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filterable;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import co.lorrefen.study.trend1.BasePaymentActivity;
import co.lorrefen.study.trend1.ListScreen;
import co.lorrefen.study.trend1.R;
import co.lorrefen.study.trend1.callback.HeaderSearchCallback;
import co.lorrefen.study.trend1.players.exo.utils.AppManager;

import org.json.JSONArray;

import java.util.Map;

/**
 * A tab of the playlist: a subject's items, loaded as the user's own course ("myCourse") or as
 * one of all courses ("allCourse") by activityName, and filtered by the header search.
 */
public abstract class PlayListTabView extends BaseFragment implements HeaderSearchCallback {

    /**
     * This is null until ListScreen reports the loaded adapter.
     */
    private Filterable adapter;

    /**
     * Fragments must be recreatable through the no-argument constructor, so the values travel in
     * the arguments Bundle rather than in fields.
     */
    static <T extends PlayListTabView> T withArguments(T fragment, String subjectId, String activityName, String courseId) {
        Bundle bundle = new Bundle();
        bundle.putString("subjectId", subjectId);
        bundle.putString("activityName", activityName);
        bundle.putString("courseId", courseId);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * The request for the subject's items, and the key of the reply's array.
     */
    abstract Map<String, String> request(String subjectId, String userId, boolean myCourse);

    abstract String key();

    /**
     * The adapter returned here must implement Filterable, because onViewCreated casts it when it
     * loads.
     */
    abstract RecyclerView.Adapter<?> createAdapter(JSONArray items, String activityName, String courseId);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // ListScreen.fill fills views inside this shared list layout.
        return inflater.inflate(R.layout.list_screen, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final String activityName = getArguments().getString("activityName");
        final String courseId = getArguments().getString("courseId");
        Map<String, String> request = request(getArguments().getString("subjectId"),
                AppManager.getInstance(context).getUserId(), "myCourse".equals(activityName));
        ListScreen.fill(view, request, key(), new ListScreen.AdapterFactory() {
            @Override
            public RecyclerView.Adapter<?> create(JSONArray items) {
                return createAdapter(items, activityName, courseId);
            }
        }, new ListScreen.AdapterListener() {
            @Override
            public void onAdapter(RecyclerView.Adapter<?> loaded) {
                // A non-Filterable adapter would throw ClassCastException here.
                adapter = (Filterable) loaded;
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
    public void onTextChanged(String text) {
        if (adapter != null) {
            adapter.getFilter().filter(text);
        }
    }
}
