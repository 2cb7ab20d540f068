/*
 * Gives every screen a context field that holds the activity itself, set before the platform's
 * onCreate runs.
 */
package co.lorrefen.study.trend1;

import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Root of every screen. context is the activity itself, for the code that builds intents,
 * dialogs and requests.
 */
public class BaseActivity extends AppCompatActivity {

    protected Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so anything run during the superclass's creation already sees
        // a non-null context.
        context = this;
        super.onCreate(savedInstanceState);
    }
}
