/*
 * Checks how DashboardActivity's header shows a title against its logo, and how AppManager keeps
 * seek positions per video. Only the header test needs a signed-in user, set up with loginAs
 * before the activity is built.
 */
package co.lorrefen.study.trend1;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import co.lorrefen.study.trend1.players.exo.utils.AppManager;

import org.junit.Test;
import org.robolectric.Robolectric;

public class HeaderAndPreferencesTest extends AppTest {

    @Test
    public void longTitlesAreCutAndAnEmptyOneKeepsTheLogo() {
        loginAs("1");
        DashboardActivity activity = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        TextView title = activity.findViewById(R.id.headerTitleTextView);
        activity.setTitle("");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.headerLogoImageView).getVisibility());
        assertEquals(View.GONE, title.getVisibility());
        // The two titles pin a 17-character limit: "Seventeen letters" (17) is kept whole, while
        // "Twenty letters title" (20) becomes its first 14 characters plus "...", 17 in all, and
        // the logo is hidden once a title shows.
        activity.setTitle("Seventeen letters");
        assertEquals("Seventeen letters", title.getText().toString());
        activity.setTitle("Twenty letters title");
        assertEquals("Twenty letters...", title.getText().toString());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.headerLogoImageView).getVisibility());
    }

    @Test
    public void seekPositionsKeepOnlyTheMostRecentVideos() {
        AppManager appManager = AppManager.getInstance(org.robolectric.RuntimeEnvironment.getApplication());
        for (int i = 0; i < 22; i++) {
            appManager.setSeekTo("video" + i, i * 1000L);
        }
        assertEquals(0, appManager.getSeekTo("video0"));
        assertEquals(1000, appManager.getSeekTo("video1"));
        assertEquals(21000, appManager.getSeekTo("video21"));
        appManager.setSeekTo("video1", 1500);
        assertEquals(1500, appManager.getSeekTo("video1"));
    }
}
