/*
 * Keeps the hosting activity as context for subclasses, set in onAttach before any view is
 * created.
 */
package co.lorrefen.study.trend1.fragment;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

/**
 * Root of the tab fragments. context is the hosting activity, set when the fragment is attached.
 */
public class BaseFragment extends Fragment {

    /**
     * This is null until onAttach, and nothing shown here resets it afterwards.
     */
    protected Context context;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
    }
}
