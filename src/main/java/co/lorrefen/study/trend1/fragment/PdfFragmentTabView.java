package co.lorrefen.study.trend1.fragment;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.lorrefen.study.trend1.BasePaymentActivity;
import co.lorrefen.study.trend1.R;
import co.lorrefen.study.trend1.adapter.MyDpfAdapter;
import co.lorrefen.study.trend1.callback.HeaderSearchCallback;
import co.lorrefen.study.trend1.players.exo.model.RunApi;
import co.lorrefen.study.trend1.players.exo.utils.AppManager;
import co.lorrefen.study.trend1.service.UserFunction;
import co.lorrefen.study.trend1.sqlite.model.ApiCallback;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Map;

/**
 * The playlist's PDFs tab: a subject's PDFs (myCoursePdf or allCoursePdf by activityName) in a
 * MyDpfAdapter, which asks the storage permission through this fragment.
 */
public class PdfFragmentTabView extends BaseFragment implements HeaderSearchCallback {

    public static PdfFragmentTabView newInstance(String subjectId, String activityName, String courseId) {
        PdfFragmentTabView fragment = new PdfFragmentTabView();
        Bundle bundle = new Bundle();
        bundle.putString("subjectId", subjectId);
        bundle.putString("activityName", activityName);
        bundle.putString("courseId", courseId);
        fragment.setArguments(bundle);
        return fragment;
    }

    MyDpfAdapter adapter;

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
                ? new UserFunction().myCoursePdf(subjectId, userId)
                : new UserFunction().allCoursePdf(subjectId, userId);
        new RunApi(context).post(request, new ApiCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                JSONArray pdfs = response.optJSONArray("pdfs");
                if (pdfs == null || pdfs.length() == 0) {
                    emptyTextView.setVisibility(View.VISIBLE);
                    return;
                }
                adapter = new MyDpfAdapter(context, PdfFragmentTabView.this, pdfs, activityName, courseId);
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
     * Answers the storage permission request of MyDpfAdapter (code 5): the download is not
     * retried, so once both are granted the user is told to tap Download again.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != 5 || grantResults.length == 0) {
            return;
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return;
            }
        }
        Toast.makeText(context, "Permission granted, tap Download again", Toast.LENGTH_SHORT).show();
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
