/*
 * Lists the free videos through ListScreen: the reply's "videos" array becomes a FreeVideoAdapter,
 * and an empty reply shows ListScreen's message instead.
 */
package co.lorrefen.study.trend1;

import android.os.Bundle;

import androidx.recyclerview.widget.RecyclerView;

import co.lorrefen.study.trend1.adapter.FreeVideoAdapter;
import co.lorrefen.study.trend1.service.UserFunction;

import org.json.JSONArray;

/**
 * The free videos, each opening its player.
 */
public class FreeVideoActivity extends MenuActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Free Videos");
        ListScreen.load(this, new UserFunction().freeCourseVideo(), "videos",
                new ListScreen.AdapterFactory() {
                    @Override
                    public RecyclerView.Adapter<?> create(JSONArray items) {
                        // Called only when the array has items, so the adapter never gets an empty
                        // or null list.
                        return new FreeVideoAdapter(FreeVideoActivity.this, items);
                    }
                });
    }
}
