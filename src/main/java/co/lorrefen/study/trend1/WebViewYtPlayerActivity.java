/*
 * Shows a YouTube embed page in a WebView that fills the screen. It extracts the video id from the
 * extra, or uses the extra as given.
 */
package co.lorrefen.study.trend1;

import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;

/**
 * Plays a YouTube video in a WebView showing the embed page of the extra videoId (a watch link
 * or the bare video id).
 */
public class WebViewYtPlayerActivity extends BaseActivity {

    protected WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The WebView is created in code and used as the whole content view, so there is no layout
        // resource.
        webView = new WebView(this);
        setContentView(webView);
        // JavaScript is turned on for the YouTube embed page.
        webView.getSettings().setJavaScriptEnabled(true);
        String videoId = getIntent().getStringExtra("videoId");
        // a watch link carries the video id as its v parameter
        String ytId = Uri.parse(videoId).getQueryParameter("v");
        // For example, ".../watch?v=abc" gives embed/abc. A bare "abc" has no v parameter, so it
        // is used as it is and also gives embed/abc.
        webView.loadUrl("https://www.youtube.com/embed/" + (ytId != null ? ytId : videoId));
    }
}
