package co.lorrefen.study.trend1;

import android.os.Bundle;

import co.lorrefen.study.trend1.adapter.FreeVideoAdapter;
import co.lorrefen.study.trend1.service.UserFunction;

/**
 * The free videos, each opening its player.
 */
public class FreeVideoActivity extends MenuActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Free Videos");
        ListScreen.load(this, new UserFunction().freeCourseVideo(), "videos",
                items -> new FreeVideoAdapter(this, items));
    }
}
