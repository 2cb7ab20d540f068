/*
 * Drives sign-in, sign-out and RunApi error reporting through the real activities, reading back
 * from the server the parameters each named request sent. launch resolves the launcher activity
 * and signIn fills and submits the form without waiting. Every test then waits for itself: by
 * polling a condition, by counting recorded requests, or by sleeping when it must show that no
 * request was made. Sessions come from loginAs or from a real login, and AppManager is read
 * afterwards to see what was stored.
 */
package co.lorrefen.study.trend1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import co.lorrefen.study.trend1.menu.IActiivty;
import co.lorrefen.study.trend1.players.exo.model.RunApi;
import co.lorrefen.study.trend1.players.exo.utils.AppManager;
import co.lorrefen.study.trend1.service.UserFunction;
import co.lorrefen.study.trend1.sqlite.model.ApiCallback;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

public class LoginActivityTest extends AppTest {

    /**
     * Finds the start screen through the manifest's MAIN/LAUNCHER entry for this package instead
     * of naming LoginActivity, so the cast also checks that LoginActivity is the launcher: a
     * different launcher fails with ClassCastException, and a missing one fails the assertNotNull.
     */
    private LoginActivity launch() throws Exception {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(main, 0);
        assertNotNull("the manifest names a launcher", launcher);
        return (LoginActivity) Robolectric.buildActivity(Class.forName(launcher.activityInfo.name).asSubclass(android.app.Activity.class)).setup().get();
    }

    /**
     * Only fills both fields and clicks; any login ends later, so callers must wait before
     * asserting.
     */
    private void signIn(LoginActivity activity, String mobile, String password) {
        ((EditText) activity.findViewById(R.id.mobileEditText)).setText(mobile);
        ((EditText) activity.findViewById(R.id.passwordEditText)).setText(password);
        activity.findViewById(R.id.loginButton).performClick();
    }

    @Test
    public void loginStoresTheProfileAndOpensTheDashboardWhoseDrawerListsTheMenus() throws Exception {
        LoginActivity activity = launch();
        signIn(activity, "9000000002", "secret2");
        // The activity finishing shows that the login reply has been handled and the next screen
        // started.
        waitFor(activity::isFinishing);

        AppManager appManager = AppManager.getInstance(activity);
        assertTrue(appManager.isLogin());
        assertEquals("2", appManager.getUserId());
        assertEquals("ravi@example.com", appManager.getProfileEmail());
        assertEquals("9000000002", server.requests("login").get(0).get("mobile"));
        Intent next = nextStarted(activity);
        assertEquals(DashboardActivity.class.getName(), next.getComponent().getClassName());

        // DashboardActivity is built from the very intent the login started and is held as a
        // MenuActivity, which compiles only because it is one.
        MenuActivity menu = Robolectric.buildActivity(DashboardActivity.class, next).setup().get();
        assertEquals("Ravi Kumar", ((TextView) menu.findViewById(R.id.nav_profileName)).getText().toString());
        LinearLayout menus = menu.findViewById(R.id.menusLinearLayout);
        // Menu rows must match IActiivty.getMenus() one for one and in the same order, each row's
        // titleTextView holding its entry's title.
        List<IActiivty> entries = IActiivty.getMenus();
        assertEquals(entries.size(), menus.getChildCount());
        for (int i = 0; i < entries.size(); i++) {
            assertEquals(entries.get(i).getTitle(), ((TextView) menus.getChildAt(i).findViewById(R.id.titleTextView)).getText().toString());
        }
        menu.findViewById(R.id.headerMenuButton).performClick();
        // the drawer slides in as it is drawn: draw frames as the screen would
        android.graphics.Canvas canvas = new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(480, 800, android.graphics.Bitmap.Config.ARGB_8888));
        // Thirty frames 50 ms apart give the drawer 1.5 s of looper time, each frame drawn into
        // the 480x800 canvas.
        for (int frame = 0; frame < 30; frame++) {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            menu.getWindow().getDecorView().draw(canvas);
        }
        assertTrue(((DrawerLayout) menu.findViewById(R.id.drawer_layout)).isDrawerOpen(Gravity.RIGHT));
    }

    @Test
    public void wrongPasswordShowsTheServerMessageAndStoresNothing() throws Exception {
        LoginActivity activity = launch();
        signIn(activity, "9000000002", "wrong");
        waitForRequests("login", 1);

        // The toast carries the server's own message, and a failed login stores no user: getUserId
        // reads back "" and the activity stays open.
        assertEquals("Invalid mobile number or password", ShadowToast.getTextOfLatestToast());
        assertFalse(AppManager.getInstance(activity).isLogin());
        assertEquals("", AppManager.getInstance(activity).getUserId());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void anEmptyFieldIsPointedOutAndNothingIsSent() throws Exception {
        LoginActivity activity = launch();
        signIn(activity, "9000000002", "");
        assertNotNull(((EditText) activity.findViewById(R.id.passwordEditText)).getError());
        signIn(activity, "", "secret2");
        assertNotNull(((EditText) activity.findViewById(R.id.mobileEditText)).getError());
        // Nothing can be waited for when no request should be sent, so a short sleep gives a
        // background call time to reach the server before the empty list is asserted.
        Thread.sleep(300);
        assertTrue(server.requests("login").isEmpty());
    }

    @Test
    public void aSignedInUserGoesStraightToTheDashboardAndLogoutReturnsToLogin() throws Exception {
        // Signing in before launch makes the launcher forward at once, without the form being
        // used.
        loginAs("1");
        LoginActivity activity = launch();
        assertEquals(DashboardActivity.class.getName(), nextStarted(activity).getComponent().getClassName());

        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        dashboard.findViewById(R.id.logoutButton).performClick();
        assertFalse(AppManager.getInstance(dashboard).isLogin());
        assertEquals("", AppManager.getInstance(dashboard).getProfileName());
        Intent login = nextStarted(dashboard);
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // Masking with both flags allows other flags on the intent but requires NEW_TASK and
        // CLEAR_TASK together.
        int clearing = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
        assertEquals("the signed-in screens leave the back stack", clearing, login.getFlags() & clearing);
        assertTrue(dashboard.isFinishing());
    }

    @Test
    public void runApiSendsNothingOfflineAndPassesErrorRepliesAndTimeoutsToOnErrorMessage() throws Exception {
        LoginActivity activity = launch();
        List<String> errors = new ArrayList<>();
        List<JSONObject> successes = new ArrayList<>();
        // The callback only records what reaches each method, so the three failures below can be
        // counted and successes shown to stay empty.
        ApiCallback callback = new ApiCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                successes.add(response);
            }

            @Override
            public void onErrorMessage(android.content.Context context, String errorMessage) {
                errors.add(errorMessage);
            }
        };
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        // With no active network, post sends nothing and shows the offline toast instead.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        new RunApi(activity).post(new UserFunction().courseInfo("1"), callback);
        Thread.sleep(300);
        assertTrue(server.requests("courseInfo").isEmpty());
        assertEquals("No internet connection", ShadowToast.getTextOfLatestToast());

        shadowOf(connectivity).setActiveNetworkInfo(org.robolectric.shadows.ShadowNetworkInfo.newInstance(android.net.NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, android.net.NetworkInfo.State.CONNECTED));
        new RunApi(activity).post(new UserFunction().onlineTest("404", "1"), callback);
        waitFor(() -> !errors.isEmpty());
        assertEquals("Test not found", errors.get(0));
        // A body that is not JSON, handed straight to the callback's notify, must also end in
        // onErrorMessage, making the second error.
        callback.notify(activity, "<html>not json</html>");
        assertEquals(2, errors.size());

        // a server that does not answer in time is reported as well
        synchronized (server) {
            new RunApi(activity).post(new UserFunction().courseInfo("1"), callback);
            long deadline = System.currentTimeMillis() + 20_000;
            while (errors.size() < 3 && System.currentTimeMillis() < deadline) {
                shadowOf(android.os.Looper.getMainLooper()).idle();
                Thread.sleep(50);
            }
        }
        assertEquals(3, errors.size());
        assertEquals("Something went wrong, please try again", errors.get(2));
        assertTrue(successes.isEmpty());
    }
}
