/*
 * A listener for live header search text, where an empty string means the search was closed.
 */
package co.lorrefen.study.trend1.callback;

/**
 * Receives every change of the header search text; an empty text means the search was closed.
 */
public interface HeaderSearchCallback {
    void onTextChanged(String text);
}
