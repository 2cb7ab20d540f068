/*
 * Lists the free PDFs through ListScreen from the reply's "pdfs" array. It also receives
 * permission results and hands them to Util.answerFilePermission.
 */
package co.lorrefen.study.trend1;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import co.lorrefen.study.trend1.fragment.FreeDpfAdapter;
import co.lorrefen.study.trend1.service.UserFunction;
import co.lorrefen.study.trend1.util.Util;

import org.json.JSONArray;

/**
 * The free PDFs, each to read or download; the header search filters them by title.
 */
public class FreePdfActivity extends MenuActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Free PDFs");
        ListScreen.load(this, new UserFunction().freeCoursePdf(), "pdfs",
                new ListScreen.AdapterFactory() {
                    @Override
                    public RecyclerView.Adapter<?> create(JSONArray items) {
                        // The activity is passed in both of the first two positions the adapter
                        // constructor takes.
                        return new FreeDpfAdapter(FreePdfActivity.this, FreePdfActivity.this, items);
                    }
                });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The platform delivers the permission result to the activity, so it is forwarded here
        // with the request code and grant results.
        Util.answerFilePermission(this, requestCode, grantResults);
    }
}
