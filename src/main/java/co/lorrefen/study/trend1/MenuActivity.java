/*
 * Builds a shared screen frame with a header, a right-side navigation drawer and a content area
 * that callers fill in. The header holds menu, back, title or logo, and search controls, and the
 * drawer holds the profile name, a logout entry and a list of menu entries. onCreate finds the
 * views, wires the drawer toggle, back and logout, and then builds the drawer entries from
 * IActiivty.getMenus(). setFrameView, setTitle, showBackButton, setHeaderBackground and
 * enableSearchView then shape the screen, and each one needs onCreate to have run first, because
 * it uses the views that onCreate found.
 */
package co.lorrefen.study.trend1;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import co.lorrefen.study.trend1.callback.HeaderSearchCallback;
import co.lorrefen.study.trend1.menu.IActiivty;
import co.lorrefen.study.trend1.players.exo.utils.AppManager;
import co.lorrefen.study.trend1.players.yt.ObjectUtil;
import co.lorrefen.study.trend1.util.Util;

import com.ferfalk.simplesearchview.SimpleSearchView;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.navigation.NavigationView;

public class MenuActivity extends BaseActivity {

    /**
     * The drawer is always opened, closed and checked at the right edge (Gravity.RIGHT), so it
     * must be laid out on that side in activity_menu.
     */
    DrawerLayout mDrawerLayout;
    ImageView headerBackButton;
    TextView headerTitleTextView;
    ImageView headerLogoImageView;
    FrameLayout mainLayout;
    RelativeLayout searchBarRelativeLayout;
    EditText headerSearchEditText;
    ImageButton clearTextButton;
    private ImageButton headerSearchButton;
    SimpleSearchView materialSearchView;
    LinearLayout menusLinearLayout;
    LinearLayout logoutButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu);

        mainLayout = findViewById(R.id.content_frame);
        mDrawerLayout = findViewById(R.id.drawer_layout);
        ImageView headerMenuButton = findViewById(R.id.headerMenuButton);
        headerBackButton = findViewById(R.id.headerBackButton);
        headerTitleTextView = findViewById(R.id.headerTitleTextView);
        headerLogoImageView = findViewById(R.id.headerLogoImageView);
        searchBarRelativeLayout = findViewById(R.id.searchBarRelativeLayout);
        headerSearchEditText = findViewById(R.id.headerSearchEditText);
        clearTextButton = findViewById(R.id.clearTextButton);
        materialSearchView = findViewById(R.id.searchView);
        headerSearchButton = findViewById(R.id.headerSearchButton);

        // The menu button toggles the drawer: a tap closes it when it is open and opens it
        // otherwise.
        headerMenuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDrawerLayout.isDrawerOpen(Gravity.RIGHT)) {
                    mDrawerLayout.closeDrawer(Gravity.RIGHT);
                } else {
                    mDrawerLayout.openDrawer(Gravity.RIGHT);
                }
            }
        });

        headerBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        final NavigationView navigationView = findViewById(R.id.nav_view);
        TextView nav_name = navigationView.findViewById(R.id.nav_profileName);
        // Shows the stored profile name, or "Guest User" when that name fails ObjectUtil.notNull.
        nav_name.setText((ObjectUtil.notNull(AppManager.getInstance(context).getProfileName()) ? AppManager.getInstance(context).getProfileName() : "Guest User"));

        LinearLayout logoutLinearLayout = navigationView.findViewById(R.id.logoutButton);

        logoutLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The login status is set to false before the connection check, so it stays false
                // even when no connection keeps this screen open.
                AppManager.getInstance(context).setLoginStatus(false);
                final Intent i = new Intent(context, LoginActivity.class);
                // NEW_TASK with CLEAR_TASK finishes every screen of this task, so Back cannot
                // return to a signed-in screen.
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                // LoginActivity is started, and this screen finished, only when a connection is
                // found.
                if (Util.isInternetConnected(context)) {
                    startActivity(i);
                    finish();
                }
            }
        });

        // createMenu fills this layout, so the lookup must come before the call below.
        menusLinearLayout = navigationView.findViewById(R.id.menusLinearLayout);

        createMenu();
    }

    /**
     * The argument goes to setBackgroundResource, so it must be a resource id such as R.color.x
     * and not an ARGB colour value. The header strip and the app bar both get it.
     */
    public void setHeaderBackground(int color) {
        LinearLayout headerViewLinearLayout = findViewById(R.id.headerView);
        AppBarLayout appBarLayout = findViewById(R.id.appbar);
        headerViewLinearLayout.setBackgroundResource(color);
        appBarLayout.setBackgroundResource(color);
    }

    /**
     * Replaces the inline search bar with a header search button that opens the SimpleSearchView,
     * and passes every change in the query to the callback. The callback is kept by the listeners
     * below, so it is used for as long as the search view lives.
     */
    public void enableSearchView(final HeaderSearchCallback headerSearchCallback) {
        searchBarRelativeLayout.setVisibility(View.GONE);
        headerSearchButton.setVisibility(View.VISIBLE);
        materialSearchView.enableVoiceSearch(true);
        headerSearchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                materialSearchView.showSearch();
            }
        });

        materialSearchView.setOnQueryTextListener(new SimpleSearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // The callback is told on each keystroke, not only on submit.
                headerSearchCallback.onTextChanged(newText);
                return false;
            }

            @Override
            public boolean onQueryTextCleared() {
                return false;
            }
        });

        materialSearchView.setOnSearchViewListener(new SimpleSearchView.SearchViewListener() {
            @Override
            public void onSearchViewShown() {

            }

            @Override
            public void onSearchViewShownAnimation() {

            }

            @Override
            public void onSearchViewClosed() {
                // Closing the search sends an empty string, so the receiver sees the query cleared
                // as well as the view gone.
                headerSearchCallback.onTextChanged("");

            }

            @Override
            public void onSearchViewClosedAnimation() {

            }
        });
    }

    private void startAnimation(){
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.zoom_in);
        clearTextButton.startAnimation(animation);
    }

    /**
     * The clear button is hidden only in onAnimationEnd, so it stays visible while it zooms out.
     */
    private void endAnimation(){
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.zoom_out);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                clearTextButton.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        clearTextButton.startAnimation(animation);
    }

    /**
     * Whatever the frame held before is removed, so the frame shows exactly one content view.
     */
    public void setFrameView(View view) {
        mainLayout.removeAllViews();
        mainLayout.addView(view);
    }

    public void setFrameView(int layoutId) {
        // Inflating against mainLayout without attaching applies the layout's own layout_
        // attributes; the view is added only after the old content is removed.
        View layout = getLayoutInflater().inflate(layoutId, mainLayout, false);
        mainLayout.removeAllViews();
        mainLayout.addView(layout);
    }

    /**
     * A null or empty title changes nothing, so the logo stays in place. Any other title hides the
     * logo and shows the text.
     */
    public void setTitle(String title) {
        if (title != null && !title.isEmpty()) {
            headerLogoImageView.setVisibility(View.INVISIBLE);
            headerTitleTextView.setVisibility(View.VISIBLE);
            // Titles longer than 17 characters are cut to 14 and end with "...". For example, a
            // 20-character title becomes 14 + 3 = 17 characters.
            headerTitleTextView.setText(title.length() > 17 ? title.substring(0,14) + "..." : title);
        }
    }

    public void showBackButton(){
        headerBackButton.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu, menu);
        return true;
    }

    /**
     * Clearing first means a second call rebuilds the list without adding duplicate entries.
     */
    private void createMenu() {
        menusLinearLayout.removeAllViews();
        for (final IActiivty iActiivty : IActiivty.getMenus()) {
            // With no parent, the item's root layout_ attributes are dropped and the LinearLayout
            // gives it default parameters on addView.
            View view = getLayoutInflater().inflate(R.layout.item_header_menu, null, false);
            ImageView iconImageView = view.findViewById(R.id.iconImageView);
            TextView titleTextView = view.findViewById(R.id.titleTextView);

            iconImageView.setImageResource(iActiivty.getIcon());
            titleTextView.setText(iActiivty.getTitle());

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Entries are told apart by their exact title text, so changing a title in
                    // IActiivty moves that entry to the generic class-path branch.
                    if (iActiivty.getTitle().equals("Share App")) {
                        Intent sendIntent = new Intent(Intent.ACTION_SEND);
                        sendIntent.setType("text/plain");
                        sendIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));
                        sendIntent.putExtra(Intent.EXTRA_TEXT, "Let me recommend you this application\n\n" + getResources().getString(R.string.application_url));
                        startActivity(Intent.createChooser(sendIntent, "Choose one"));
                    } else if (iActiivty.getTitle().equals("Join Telegram Group")) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse("https://t.me/examplestudygroup"));
                        // The link opens only with a connection, and the drawer is closed first so
                        // it is not left open behind the browser.
                        if (Util.isInternetConnected(context)) {
                            if (mDrawerLayout.isDrawerOpen(Gravity.RIGHT)) {
                                mDrawerLayout.closeDrawer(Gravity.RIGHT);
                            }
                            startActivity(intent);
                        }
                    } else if (iActiivty.getTitle().equals("Downloads")) {
                        // Downloads opens without a connection check, unlike the other screens
                        // reached from the drawer.
                        Intent intent = new Intent(context, DownloadsTabViewActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        if (mDrawerLayout.isDrawerOpen(Gravity.RIGHT)) {
                            mDrawerLayout.closeDrawer(Gravity.RIGHT);
                        }
                        startActivity(intent);
                    } else {
                        try {
                            // getClassPath must give the fully qualified name of an activity. An
                            // unknown name only logs the exception, and the tap does nothing.
                            Class<?> clazz = Class.forName(iActiivty.getClassPath());
                            Intent intent = new Intent(context, clazz);
                            // With CLEAR_TOP, if the target is already in the task, the screens
                            // above it are finished rather than a new copy stacking on top.
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            if (Util.isInternetConnected(context)) {
                                if (mDrawerLayout.isDrawerOpen(Gravity.RIGHT)) {
                                    mDrawerLayout.closeDrawer(Gravity.RIGHT);
                                }
                                startActivity(intent);
                            }
                        } catch (ClassNotFoundException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
            menusLinearLayout.addView(view);
        }
    }
}
