/*
 * Builds a course's playlist in two stages. onCreate posts mySubject for the courseId extra and
 * fills the subject spinner from the reply. Each subject or tab selection calls showTab, which
 * swaps a fresh fragment for that subject into tabFrameLayout. subjectId is shared state set only
 * by the spinner, so a tab chosen before any subject does nothing.
 */
package co.lorrefen.study.trend1;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import co.lorrefen.study.trend1.fragment.PdfFragmentTabView;
import co.lorrefen.study.trend1.fragment.PlayListTabView;
import co.lorrefen.study.trend1.fragment.VideoFragmentTabView;
import co.lorrefen.study.trend1.players.exo.model.RunApi;
import co.lorrefen.study.trend1.service.UserFunction;
import co.lorrefen.study.trend1.sqlite.model.ApiCallback;

import com.google.android.material.tabs.TabLayout;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A course's playlist: a picker of the course's subjects and, for the chosen subject, a Videos tab
 * and a PDFs tab. Extra activityName ("myCourse" / "allCourse") picks the lists the tabs load and
 * whether a locked item offers the course for sale.
 */
public class PlayListActivity extends BasePaymentActivity {

    private String courseId, activityName, subjectId;
    private TabLayout tabLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Playlist");
        showBackButton();
        setFrameView(R.layout.activity_play_list);
        courseId = getIntent().getStringExtra("courseId");
        activityName = getIntent().getStringExtra("activityName");
        tabLayout = findViewById(R.id.tabLayout);
        final Spinner subjectSpinner = findViewById(R.id.subjectSpinner);

        // A tab change rebuilds the fragment; reselecting the current tab does nothing.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                showTab();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        new RunApi(context).post(new UserFunction().mySubject(courseId), new ApiCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                try {
                    final JSONArray subjects = response.getJSONArray("subjects");
                    List<String> names = new ArrayList<>();
                    for (int i = 0; i < subjects.length(); i++) {
                        names.add(subjects.getJSONObject(i).getString("subjectName"));
                    }
                    // Names are added in the reply's order, so a spinner position is also the
                    // index into subjects.
                    subjectSpinner.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_spinner_dropdown_item, names));
                    // The listener is set after the adapter, so the spinner's first automatic
                    // selection, position 0, shows the first subject's list without a tap.
                    subjectSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                            subjectId = subjects.optJSONObject(position).optString("id");
                            showTab();
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {
                        }
                    });
                } catch (JSONException e) {
                    // A reply without the subjects array, or a subject without subjectName, stops
                    // here: the spinner stays empty and no tab is shown.
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Shows the selected tab's list for the chosen subject; the header search filters that list.
     */
    private void showTab() {
        if (subjectId == null) {
            return;
        }
        // Position 1 is PDFs. Any other value, including -1 when no tab is selected, gives Videos.
        PlayListTabView fragment = tabLayout.getSelectedTabPosition() == 1
                ? PdfFragmentTabView.newInstance(subjectId, activityName, courseId)
                : VideoFragmentTabView.newInstance(subjectId, activityName, courseId);
        // replace drops the previous fragment, so only one list is attached to the frame at a
        // time.
        getSupportFragmentManager().beginTransaction().replace(R.id.tabFrameLayout, fragment).commit();
        // The fragment itself is the search callback, so the header search follows whichever list
        // was shown last.
        enableSearchView(fragment);
    }
}
