package co.lorrefen.study.trend1;

import android.view.View;
import android.widget.Filterable;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.lorrefen.study.trend1.callback.HeaderSearchCallback;
import co.lorrefen.study.trend1.players.exo.model.RunApi;
import co.lorrefen.study.trend1.sqlite.model.ApiCallback;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Map;

/**
 * A drawer screen's list: fills the frame with a list, asks the study API for it and shows the
 * reply's array under key through the adapter the screen makes; the header search filters it.
 */
public class ListScreen {

    public interface AdapterFactory {
        RecyclerView.Adapter<?> create(JSONArray items);
    }

    public static void load(final MenuActivity activity, Map<String, String> request, final String key, final AdapterFactory adapterFactory) {
        activity.setFrameView(R.layout.list_screen);
        final RecyclerView recyclerView = activity.findViewById(R.id.listRecyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        new RunApi(activity).post(request, new ApiCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                JSONArray items = response.optJSONArray(key);
                if (items == null || items.length() == 0) {
                    activity.findViewById(R.id.emptyTextView).setVisibility(View.VISIBLE);
                    return;
                }
                final RecyclerView.Adapter<?> adapter = adapterFactory.create(items);
                recyclerView.setAdapter(adapter);
                activity.enableSearchView(new HeaderSearchCallback() {
                    @Override
                    public void onTextChanged(String text) {
                        ((Filterable) adapter).getFilter().filter(text);
                    }
                });
            }
        });
    }
}
