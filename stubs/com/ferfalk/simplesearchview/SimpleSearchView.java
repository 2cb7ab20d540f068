/*
 * Stand-in for the SimpleSearchView library (not served by the package registries here): a real
 * search bar, hidden until showSearch(), whose typing reaches the OnQueryTextListener and whose
 * close button hides it and tells the SearchViewListener. Only the members the app calls.
 */
package com.ferfalk.simplesearchview;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

public class SimpleSearchView extends LinearLayout {

    public interface OnQueryTextListener {
        boolean onQueryTextSubmit(String query);

        boolean onQueryTextChange(String newText);

        boolean onQueryTextCleared();
    }

    public interface SearchViewListener {
        void onSearchViewShown();

        void onSearchViewClosed();

        void onSearchViewShownAnimation();

        void onSearchViewClosedAnimation();
    }

    private final EditText searchEditText;
    private OnQueryTextListener onQueryTextListener;
    private SearchViewListener searchViewListener;

    public SimpleSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVisibility(GONE);
        ImageButton closeButton = new ImageButton(context);
        closeButton.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
        closeButton.setContentDescription("Close search");
        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                closeSearch();
            }
        });
        searchEditText = new EditText(context);
        searchEditText.setHint("Search");
        searchEditText.setSingleLine(true);
        searchEditText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (onQueryTextListener != null && getVisibility() == VISIBLE) {
                    onQueryTextListener.onQueryTextChange(s.toString());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        searchEditText.setOnEditorActionListener((v, actionId, event) ->
                onQueryTextListener != null && onQueryTextListener.onQueryTextSubmit(searchEditText.getText().toString()));
        addView(searchEditText, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        addView(closeButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Does nothing in this stub, unlike SimpleSearchView, which shows a voice search button when
     * this is enabled and the device can recognise speech.
     */
    public void enableVoiceSearch(boolean voiceSearch) {
    }

    public void showSearch() {
        setVisibility(VISIBLE);
        searchEditText.requestFocus();
        if (searchViewListener != null) {
            searchViewListener.onSearchViewShown();
        }
    }

    public void closeSearch() {
        setVisibility(GONE);
        searchEditText.setText("");
        if (searchViewListener != null) {
            searchViewListener.onSearchViewClosed();
        }
    }

    public void setOnQueryTextListener(OnQueryTextListener listener) {
        onQueryTextListener = listener;
    }

    public void setOnSearchViewListener(SearchViewListener listener) {
        searchViewListener = listener;
    }
}
