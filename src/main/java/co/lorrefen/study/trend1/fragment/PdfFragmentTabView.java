/*
 * Fills the shared playlist tab with PDFs. It picks the myCourse or allCourse PDF request, reads
 * the "pdfs" array and forwards permission results to Util.
 */
package co.lorrefen.study.trend1.fragment;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import co.lorrefen.study.trend1.adapter.MyDpfAdapter;
import co.lorrefen.study.trend1.service.UserFunction;
import co.lorrefen.study.trend1.util.Util;

import org.json.JSONArray;

import java.util.Map;

/**
 * The playlist's PDFs tab: a subject's PDFs in a MyDpfAdapter, which asks the storage permission
 * through this fragment.
 */
public class PdfFragmentTabView extends PlayListTabView {

    /**
     * The arguments go into the fragment's Bundle, so they survive when the system recreates the
     * fragment.
     */
    public static PdfFragmentTabView newInstance(String subjectId, String activityName, String courseId) {
        return withArguments(new PdfFragmentTabView(), subjectId, activityName, courseId);
    }

    @Override
    Map<String, String> request(String subjectId, String userId, boolean myCourse) {
        return myCourse ? new UserFunction().myCoursePdf(subjectId, userId) : new UserFunction().allCoursePdf(subjectId, userId);
    }

    @Override
    String key() {
        return "pdfs";
    }

    @Override
    RecyclerView.Adapter<?> createAdapter(JSONArray items, String activityName, String courseId) {
        // Passing this fragment lets the adapter request permissions through it, so the result
        // comes back to onRequestPermissionsResult below.
        return new MyDpfAdapter(context, this, items, activityName, courseId);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Util reacts only to request code 5 and ignores every other code.
        Util.answerFilePermission(context, requestCode, grantResults);
    }
}
