/*
 * Launches the home screen against a StandInServer proxy and checks the three recommendation
 * galleries: their list text, a loaded poster, switching galleries from the tab menu, and playing
 * a poster in the player app with a detail-page extra. Two tests set a wrong secret or app id on
 * the server and show that the home screen keeps working and the lists arrive once the correct
 * values are set.
 */
package com.dalrovo.launcher.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.ImageView;

import com.dalrovo.launcher.IndexActivity;
import com.dalrovo.launcher.R;
import com.dalrovo.launcher.components.RecGallery;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import standin.StandInServer;
import standin.Tv;

/** The recommended videos: the lists from the open API, the menu, and a poster playing. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RecommendTest {
    private StandInServer server;
    private final Tv tv = new Tv();

    @Before
    public void startStandIn() throws Exception {
        server = new StandInServer(new File("stubs"));
        server.useAsProxy();
        // Launching is left to each test, so that a test can change the server's app values before
        // the first request.
        tv.installApps();
    }

    @After
    public void stop() throws Exception {
        tv.close();
        server.stop();
    }

    private RecGallery gallery(int index) {
        // Only indexes 0 to 2 are valid, matching the three gallery ids.
        int[] ids = {R.id.gallery_0, R.id.gallery_1, R.id.gallery_2};
        return tv.top().findViewById(ids[index]);
    }

    @Test
    public void listsArriveWithPostersAndTheMenuSwitchesGalleries() throws Exception {
        tv.launch();
        // Two seconds let the lists and posters arrive.
        tv.waitSeconds(2);
        String shown = tv.describe(tv.top().findViewById(R.id.galleries));
        assertTrue(shown, shown.contains("山海情") && shown.contains("9.3") && shown.contains("更多电视剧"));
        ImageView poster = gallery(0).findViewById(R.id.img_app_recommend_icon);
        // The poster image has to be drawn, not just the text.
        assertNotNull(poster.getDrawable());

        tv.press("DPAD_UP");
        // Two moves up reach the tab menu, and right moves to the next gallery, which hides the
        // first.
        tv.press("DPAD_UP");
        tv.press("DPAD_RIGHT");
        assertTrue(gallery(1).isShown() && !gallery(0).isShown());
        String films = tv.describe(gallery(1));
        assertTrue(films, films.contains("流浪地球") && films.contains("我不是药神") && films.contains("更多电影"));
        // A short pause after switching, before the next key.
        tv.waitSeconds(0.3);
        tv.press("DPAD_RIGHT");
        assertTrue(gallery(2).isShown());
        // The third gallery shows only the 建设中... text.
        assertTrue(tv.describe(gallery(2)).contains("建设中..."));
    }

    @Test
    public void downFromATabAndRightThenOkPlaysThatListsSecondPoster() throws Exception {
        tv.launch();
        tv.waitSeconds(2);
        tv.press("DPAD_UP");
        tv.press("DPAD_UP");
        tv.press("DPAD_RIGHT");
        tv.waitSeconds(0.3);
        // Moving down from a tab puts focus on that gallery's first poster.
        tv.press("DPAD_DOWN");
        assertEquals("[流浪地球, 7.9]", tv.describe(tv.window().findFocus()));
        tv.waitSeconds(0.3);
        tv.press("DPAD_RIGHT");
        tv.waitSeconds(0.3);
        tv.press("DPAD_CENTER");
        assertEquals("com.moretv.android", tv.foreignApp);
        assertEquals("moretv.action.applaunch", tv.foreignIntent.getAction());
        // The Data extra names the second poster's detail page.
        assertEquals("page=detail&sid=mv2002", tv.foreignIntent.getStringExtra("Data"));
    }

    @Test
    public void aRefusedTokenLeavesTheHomeScreenWorking() throws Exception {
        // A wrong secret makes the token request fail.
        server.setMoretvApp("YOUR_APP_ID", "another-secret");
        tv.launch();
        tv.waitSeconds(3);
        assertTrue(tv.top() instanceof IndexActivity);
        // With no token, the first gallery is empty but IndexActivity stays on top.
        assertTrue(tv.describe(gallery(0)).equals("[]"));
        assertTrue(server.requests().toString().contains("get_access_token 200"));
        // Keys still work on the home screen after the failure.
        tv.press("DPAD_DOWN");
        assertTrue(tv.top() instanceof IndexActivity);
        // a fresh code is asked for until the token is given
        server.setMoretvApp("YOUR_APP_ID", "YOUR_SECRET_CODE");
        tv.waitSeconds(3);
        assertTrue(tv.describe(gallery(0)).contains("山海情"));
    }

    @Test
    public void aRefusedAuthorizationIsAskedAgainUntilTheListsArrive() throws Exception {
        // A wrong app id and secret make authorization fail.
        server.setMoretvApp("another-app", "another-secret");
        tv.launch();
        tv.waitSeconds(2);
        server.setMoretvApp("YOUR_APP_ID", "YOUR_SECRET_CODE");
        // With the correct values set, the lists arrive within three seconds without a relaunch.
        tv.waitSeconds(3);
        assertTrue(tv.describe(gallery(0)).contains("山海情"));
    }
}
