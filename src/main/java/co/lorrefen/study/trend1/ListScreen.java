/*
 * Fetches a list from the study API and shows it. load sets a drawer screen's frame to
 * R.layout.list_screen and calls fill. fill posts the request and, on the reply, builds the
 * adapter through the screen's AdapterFactory. The AdapterListener then links the header search to
 * that adapter. Search is enabled only after a non-empty reply, and the adapter must implement
 * Filterable.
 */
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
 * A list that the study API fills: R.layout.list_screen shows the reply's array under key through
 * the adapter the screen makes, or a message when the array is empty.
 */
public class ListScreen {

    /**
     * Lets each screen choose its adapter while ListScreen handles the request and the empty case.
     */
    public interface AdapterFactory {
        RecyclerView.Adapter<?> create(JSONArray items);
    }

    public interface AdapterListener {
        void onAdapter(RecyclerView.Adapter<?> adapter);
    }

    /**
     * Fills a drawer screen's frame with the list; the header search filters it.
     */
    public static void load(final MenuActivity activity, Map<String, String> request, String key, AdapterFactory adapterFactory) {
        activity.setFrameView(R.layout.list_screen);
        // The frame is passed as root, so fill finds its views within this screen's list layout.
        fill(activity.findViewById(R.id.content_frame), request, key, adapterFactory, new AdapterListener() {
            @Override
            public void onAdapter(final RecyclerView.Adapter<?> adapter) {
                // Search is wired only here, once an adapter exists. The cast fails at run time
                // for an adapter that is not Filterable.
                activity.enableSearchView(new HeaderSearchCallback() {
                    @Override
                    public void onTextChanged(String text) {
                        ((Filterable) adapter).getFilter().filter(text);
                    }
                });
            }
        });
    }

    /**
     * Fills the list_screen views under root and hands the adapter on once the reply is shown.
     */
    public static void fill(final View root, Map<String, String> request, final String key, final AdapterFactory adapterFactory, final AdapterListener adapterListener) {
        final RecyclerView recyclerView = root.findViewById(R.id.listRecyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(root.getContext()));
        new RunApi(root.getContext()).post(request, new ApiCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                JSONArray items = response.optJSONArray(key);
                // Covers both a missing key and an empty array. The message is shown, no adapter
                // is set, and the listener never runs, so search stays off.
                if (items == null || items.length() == 0) {
                    root.findViewById(R.id.emptyTextView).setVisibility(View.VISIBLE);
                    return;
                }
                RecyclerView.Adapter<?> adapter = adapterFactory.create(items);
                recyclerView.setAdapter(adapter);
                adapterListener.onAdapter(adapter);
            }
        });
    }
}
