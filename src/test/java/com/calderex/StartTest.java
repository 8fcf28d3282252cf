/*
 * Checks the two start paths of RDLaunchActivity against the stub server. With an empty store it
 * opens the WeChat login screen and stores a token that the server holds as a session. With the
 * stored login flag set to "1" it opens the main screen on the first of five pages.
 */
package com.calderex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.blankj.utilcode.util.SPUtils;
import com.calderex.module.login.RDLaunchActivity;
import com.calderex.module.login.WeixinLoginActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Rule
    public StubServerRule rule = new StubServerRule();

    @Test
    public void loggedOutStartShowsLoginAndStoresIssuedToken() {
        Robolectric.buildActivity(RDLaunchActivity.class).setup();
        WeixinLoginActivity login = StubServerRule.startNext();
        // The token is written only after a network reply, so the test runs the looper until it
        // appears.
        StubServerRule.waitFor(() -> !SPUtils.getInstance().getString("USER_TOKEN").isEmpty());
        assertTrue(rule.server.sessions.containsKey(SPUtils.getInstance().getString("USER_TOKEN")));
        assertTrue(login.findViewById(R.id.btn_login).isShown());
    }

    @Test
    public void loggedInStartShowsMainScreen() {
        SPUtils.getInstance().put("USER_IS_LOGIN", "1");
        Robolectric.buildActivity(RDLaunchActivity.class).setup();
        MainActivity main = StubServerRule.startNext();
        assertEquals(5, main.viewPager.getAdapter().getCount());
        assertEquals(0, main.viewPager.getCurrentItem());
    }
}
