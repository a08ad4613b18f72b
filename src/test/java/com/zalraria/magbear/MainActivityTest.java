/*
 * Robolectric tests of MainActivity's bottom bar, which swaps a search fragment and a settings
 * fragment by hiding one and showing the other. They also check that both fragments survive
 * recreation under the tags "search" and "settings", and that the startup login outcome is read
 * back from static AppSettings flags. Those flags outlive each activity, so tests set them before
 * acting. Tests idle the main looper so queued fragment transactions run before anything is
 * asserted.
 */
package com.zalraria.magbear;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.zalraria.magbear.service.AppSettings;

import java.util.Collections;

import net.jalvovia.ApiClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startsOnSearchAndBottomBarSwitchesReusingFragments() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Fragment transactions are committed asynchronously; idling the main looper applies them
        // before visibility is checked.
        ShadowLooper.idleMainLooper();
        assertTrue(activity.searchFragment.isVisible());
        assertTrue(activity.settingFragment.isHidden());

        activity.findViewById(R.id.nav_setting).performClick();
        ShadowLooper.idleMainLooper();
        assertSame(activity.settingFragment, activity.currentFragment);
        assertTrue(activity.settingFragment.isVisible());
        assertTrue(activity.searchFragment.isHidden());
        // isShown proves the settings layout is attached and on screen, not just that the fragment
        // reports itself visible.
        assertTrue(activity.findViewById(R.id.text_max_threads_value).isShown());

        activity.findViewById(R.id.nav_search).performClick();
        ShadowLooper.idleMainLooper();
        // Looking both fragments up by tag proves the switch reused the existing instances instead
        // of adding new ones.
        assertSame(activity.searchFragment, activity.getSupportFragmentManager().findFragmentByTag("search"));
        assertSame(activity.settingFragment, activity.getSupportFragmentManager().findFragmentByTag("settings"));
        assertTrue(activity.searchFragment.isVisible());
        assertTrue(activity.settingFragment.isHidden());
    }

    @Test
    public void recreatingReusesTheRestoredFragments() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        controller.get().findViewById(R.id.nav_setting).performClick();
        // recreate rebuilds the activity from saved state; the fragment count of two below shows
        // it adopted the restored fragments instead of adding fresh copies.
        MainActivity activity = controller.recreate().get();
        ShadowLooper.idleMainLooper();
        assertEquals(2, activity.getSupportFragmentManager().getFragments().size());
        assertSame(activity.settingFragment, activity.currentFragment);
        assertTrue(activity.settingFragment.isVisible());

        activity.findViewById(R.id.nav_search).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(activity.searchFragment.isVisible());
        assertTrue(activity.settingFragment.isHidden());
    }

    @Test
    public void loginSendsDeviceIdAndStoresTheServersSwitches() throws Exception {
        // Resetting the logins stub first means the GET at the end can only see the login that
        // this start sends.
        TestApp.stub("DELETE", "http://api.service.example:3331/stub/logins");
        // Both flags are forced false so that true values afterwards can only come from the login
        // answer.
        AppSettings.loadFailed = false;
        AppSettings.infohashUploadEnabled = false;
        TestApp.start();
        assertTrue(AppSettings.loadFailed);
        assertTrue(AppSettings.infohashUploadEnabled);
        assertTrue(TestApp.stub("GET", "http://api.service.example:3331/stub/logins").contains("\"" + TestApp.DEVICE + "\""));
    }

    @Test
    public void unreachableServerLeavesSwitchesOffAndLogsTheFailure() {
        // Mapping the host to an empty address list makes every lookup fail, so login cannot reach
        // the server; the finally block removes the entry so later tests resolve normally.
        ApiClient.getInstance().dnsResolver.hostMappings.put("api.service.example", Collections.emptyList());
        try {
            AppSettings.configLoaded = false;
            AppSettings.loadFailed = false;
            AppSettings.infohashUploadEnabled = false;
            Robolectric.buildActivity(MainActivity.class).setup();
            // Login runs asynchronously, so the test waits for onLoginFailure under the @@Main tag
            // before checking that no flag was switched on.
            TestApp.until("login failure", () -> ShadowLog.getLogsForTag("@@Main").stream().anyMatch(l -> l.msg.equals("onLoginFailure")));
            assertFalse(AppSettings.configLoaded || AppSettings.loadFailed || AppSettings.infohashUploadEnabled);
        } finally {
            ApiClient.getInstance().dnsResolver.hostMappings.remove("api.service.example");
        }
    }
}
