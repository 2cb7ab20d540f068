/*
 * Hosts two download tabs in a ViewPager and routes the header search to both. Both fragments are
 * built once in onCreate from the same intent extras and kept in fields. getItem and the search
 * callback therefore use the same instances.
 */
package co.lorrefen.study.trend1;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import co.lorrefen.study.trend1.callback.HeaderSearchCallback;
import co.lorrefen.study.trend1.fragment.DownloadsPdfFragmentTabView;
import co.lorrefen.study.trend1.fragment.DownloadsVideoFragmentTabView;

import com.google.android.material.tabs.TabLayout;

/**
 * The downloads: tab 0 lists videos, tab 1 PDFs. The intent's extras (videoTitle, videoId,
 * videoImg, videoStreamURL, downloadType) go to both tabs, so the matching one starts that
 * download; extra selectedTab picks the tab shown first. The header search filters both tabs, so
 * closing it (which sends "") leaves neither filtered.
 */
public class DownloadsTabViewActivity extends MenuActivity {

    private DownloadsVideoFragmentTabView videoFragment;
    private DownloadsPdfFragmentTabView pdfFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Downloads");
        setFrameView(R.layout.activity_downloads_tab_view);

        String videoTitle = getIntent().getStringExtra("videoTitle");
        String videoId = getIntent().getStringExtra("videoId");
        String videoImg = getIntent().getStringExtra("videoImg");
        String videoStreamURL = getIntent().getStringExtra("videoStreamURL");
        String downloadType = getIntent().getStringExtra("downloadType");
        // getStringExtra yields null for a missing extra, as when the screen opens with no
        // download pending; the values are passed on as they are.
        videoFragment = DownloadsVideoFragmentTabView.newInstance(videoTitle, videoId, videoImg, videoStreamURL, downloadType);
        pdfFragment = DownloadsPdfFragmentTabView.newInstance(videoTitle, videoId, videoImg, videoStreamURL, downloadType);

        final ViewPager viewPager = findViewById(R.id.viewPager);
        // BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT keeps the off-screen tab out of the resumed state,
        // so only the visible tab reaches onResume.
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @Override
            public Fragment getItem(int position) {
                return position == 0 ? videoFragment : pdfFragment;
            }

            @Override
            public int getCount() {
                return 2;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return position == 0 ? "Videos" : "PDFs";
            }
        });
        TabLayout tabLayout = findViewById(R.id.tabLayout);
        // setupWithViewPager builds the tabs from the adapter's getCount and getPageTitle, so the
        // tab count and titles come only from there.
        tabLayout.setupWithViewPager(viewPager);
        // Set after the tabs are linked so the tab strip follows the page. An absent extra
        // defaults to 0, the Videos tab, and 1 opens PDFs.
        viewPager.setCurrentItem(getIntent().getIntExtra("selectedTab", 0));

        enableSearchView(new HeaderSearchCallback() {
            @Override
            public void onTextChanged(String text) {
                videoFragment.onTextChanged(text);
                pdfFragment.onTextChanged(text);
            }
        });
    }
}
