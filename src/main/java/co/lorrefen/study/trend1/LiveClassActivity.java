/*
 * Lists the user's live classes from the reply's "events" array through ListScreen. Extending
 * BasePaymentActivity gives the LiveClassAdapter a screen that has callPayment.
 */
package co.lorrefen.study.trend1;

import android.os.Bundle;

import androidx.recyclerview.widget.RecyclerView;

import co.lorrefen.study.trend1.adapter.LiveClassAdapter;
import co.lorrefen.study.trend1.players.exo.utils.AppManager;
import co.lorrefen.study.trend1.service.UserFunction;

import org.json.JSONArray;

/**
 * The live classes; a class the user may watch plays, any other offers its course for sale.
 */
public class LiveClassActivity extends BasePaymentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Live Classes");
        // The request carries the stored user id, so the list depends on who is signed in.
        ListScreen.load(this, new UserFunction().liveClass(AppManager.getInstance(context).getUserId()), "events",
                new ListScreen.AdapterFactory() {
                    @Override
                    public RecyclerView.Adapter<?> create(JSONArray items) {
                        return new LiveClassAdapter(LiveClassActivity.this, items);
                    }
                });
    }
}
