/*
 * Base class for the Robolectric tests. Before each test it gives the device an ANDROID_ID,
 * registers Picasso's provider, clears the static AppManager and DbManager singletons by
 * reflection, and starts and resets the study API server. After each test it sets the payment
 * gateway back to answering unpaid. Subclasses call loginAs to write a signed-in user into
 * AppManager before building a screen, then use waitFor or waitForRequests to idle the main looper
 * until the server's replies have been handled. The other helpers lay views out, find views depth
 * first, and work the header search by typing and by a real touch.
 */
package co.lorrefen.study.trend1;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;

import androidx.recyclerview.widget.RecyclerView;

import co.lorrefen.study.trend1.encypt.DbManager;
import co.lorrefen.study.trend1.players.exo.utils.AppManager;

import com.squareup.picasso.PicassoProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import payment.PaymentGateway;
import studyapi.StudyApiServer;

/**
 * Shared set-up: does the host's part that Robolectric leaves out (creating Picasso's provider),
 * gives every test fresh app singletons and a fresh study API stand-in, and waits for replies.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    /** Where the app finds the study API stand-in, which also serves the videos' links. */
    protected static final String HOST = System.getProperty("study.api.host");

    /**
     * Replaced in every setUpApp; its per-tag request log is what waitForRequests polls and what
     * tests read request parameters from.
     */
    protected StudyApiServer server;

    /**
     * Runs before each test, so every test starts from the same device settings, empty singletons
     * and server state.
     */
    @Before
    public void setUpApp() throws Exception {
        // a device always has an ANDROID_ID; Robolectric's settings start without one
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        Robolectric.setupContentProvider(PicassoProvider.class, "co.lorrefen.study.trend1.com.squareup.picasso");
        // Robolectric gives each test a new application, but static singletons would keep the last one's
        java.lang.reflect.Field appManager = AppManager.class.getDeclaredField("appManager");
        // Both fields are looked up by name, so renaming either singleton field in the app makes
        // every test fail here with NoSuchFieldException.
        java.lang.reflect.Field dbManager = DbManager.class.getDeclaredField("dbManager");
        appManager.setAccessible(true);
        dbManager.setAccessible(true);
        // Static fields take null as the instance argument; after this the managers are built
        // again for the current test's application.
        appManager.set(null, null);
        dbManager.set(null, null);
        // reset follows start before any screen is built, so whatever state it restores is in
        // place before the first request of the test.
        server = StudyApiServer.start();
        server.reset();
    }

    /**
     * Runs after each test, including failed ones.
     */
    @After
    public void tearDownApp() {
        // Tests that call answerPaid(true) would otherwise leave the gateway paying in the next
        // test, while the unpaid tests rely on false.
        PaymentGateway.answerPaid(false);
    }

    /** Signs in as the stand-in's user 1 ("Asha Verma", nothing bought) or user 2. */
    protected void loginAs(String userId) {
        // Writes the session straight into AppManager instead of going through a login screen, so
        // it must be called before the activity under test is built.
        AppManager appManager = AppManager.getInstance(RuntimeEnvironment.getApplication());
        appManager.setUserId(userId);
        // Any id other than "1" gets the second profile name, so an unknown id still signs in.
        appManager.setProfileName("1".equals(userId) ? "Asha Verma" : "Ravi Kumar");
        appManager.setLoginStatus(true);
    }

    /** Idles the main looper until the condition holds (a reply from the stand-in has arrived). */
    protected static void waitFor(BooleanSupplier condition) {
        // Allows at most ten seconds of wall-clock time; each round runs every ready main-looper
        // task, then sleeps 10 ms so background threads such as network replies can post more.
        long deadline = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupt fails the test instead of being swallowed.
                throw new AssertionError(e);
            }
        }
        // A last idle runs tasks posted during the final sleep before the condition is checked
        // once more; if it still fails, the test ends with an AssertionError rather than hanging.
        shadowOf(Looper.getMainLooper()).idle();
        if (!condition.getAsBoolean()) throw new AssertionError("timed out waiting");
    }

    /** Waits until the stand-in has answered the given number of requests with this tag. */
    protected void waitForRequests(String tag, int count) {
        // A count of 2 waits for a second request with the same tag, as after a screen reloads.
        waitFor(() -> server.requests(tag).size() >= count);
        try {
            // The server recording a request does not mean the app has handled its reply; the
            // short sleep lets the client thread receive it and post its callback, which the idle
            // then runs.
            Thread.sleep(100);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static Intent nextStarted(Activity activity) {
        // Each call takes the returned intent off the shadow's queue, so a second call gives the
        // next started activity or null.
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Measures and lays out a list or pager as a tall screen would, so its rows or pages exist. */
    protected static <T extends View> T laidOut(T view) {
        // Exact specs of 1000 by 4000 pixels make a RecyclerView or ViewPager create children for
        // the few rows the tests use; without a layout, child lookups and
        // findViewHolderForAdapterPosition find nothing.
        view.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1000, 4000);
        return view;
    }

    /** Opens the header search and types the text into it. */
    protected static void searchFor(Activity activity, String text) {
        // The click comes first so the search bar is open before its first EditText is looked up
        // and given the text.
        activity.findViewById(R.id.headerSearchButton).performClick();
        find(activity.findViewById(R.id.searchView), android.widget.EditText.class, e -> true).setText(text);
    }

    /**
     * Types into the header search until the first list shows the given number of rows. Android
     * filters on a worker thread and publishes on the main thread; the host does both at once, so
     * each list's filtering is first run alone: it must leave the shown rows as they are.
     */
    protected static void searchAndWait(Activity activity, String text, int rows, RecyclerView... lists) throws Exception {
        // performFiltering is protected, so it is called by reflection; here it runs on the test
        // thread and publishResults is never called.
        Method performFiltering = Filter.class.getDeclaredMethod("performFiltering", CharSequence.class);
        performFiltering.setAccessible(true);
        for (RecyclerView list : lists) {
            int before = list.getAdapter().getItemCount();
            // Comparing the row count around the call catches a filter that changes the adapter's
            // shown data in performFiltering rather than when results are published.
            performFiltering.invoke(((Filterable) list.getAdapter()).getFilter(), text);
            assertEquals("filtering changed the shown rows off the main thread", before, list.getAdapter().getItemCount());
        }
        // Only the first list's row count is waited on; the other lists are only checked for
        // changes made off the main thread.
        searchFor(activity, text);
        waitFor(() -> lists[0].getAdapter().getItemCount() == rows);
    }

    /** Closes the header search as a finger would: a touch at its close button's place in the window. */
    protected static void closeSearchByTouch(Activity activity) {
        // The first ImageButton inside searchView is taken as its close button.
        View close = find(activity.findViewById(R.id.searchView), android.widget.ImageButton.class, b -> true);
        // Idling first lets the opened bar finish layout, so getLocationInWindow gives its real
        // position.
        shadowOf(Looper.getMainLooper()).idle();
        int[] at = new int[2];
        close.getLocationInWindow(at);
        // Aims at the button's centre in window coordinates; a 100-pixel-wide button at x 900 is
        // touched at x 950.
        float x = at[0] + close.getWidth() / 2f;
        float y = at[1] + close.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // Dispatching through the activity, not calling performClick, delivers the touch to
        // whatever view is topmost at that point, so a view lying over the button would get it
        // instead.
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // The UP event 50 ms after DOWN at the same point completes a tap.
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The first view under root (depth first) that the predicate accepts, or null. */
    @SuppressWarnings("unchecked")
    protected static <T extends View> T find(View root, Class<T> type, Predicate<T> predicate) {
        // The root is tested before its children, so a matching ViewGroup wins over matching
        // children; isInstance guards the unchecked casts.
        if (type.isInstance(root) && predicate.test((T) root)) return (T) root;
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                // The first match in child order is returned at once; null means nothing matched
                // in that subtree and the search goes on with the next child.
                T found = find(group.getChildAt(i), type, predicate);
                if (found != null) return found;
            }
        }
        return null;
    }
}
