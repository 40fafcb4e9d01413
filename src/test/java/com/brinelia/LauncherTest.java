/*
 * Checks that the launcher activity declared for the package is HomeScreen, and that creating it
 * stores its drawer layout in the static HomeScreen.drawer field. It runs under
 * RobolectricTestRunner alone and does not extend ShopTest.
 */
package com.brinelia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.content.Intent;

import com.brinelia.activity.HomeScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    @Test
    public void launcherActivityIsHomeScreenWithItsDrawer() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.brinelia");
        // asSubclass throws ClassCastException if the launcher class is not an Activity, so that
        // failure comes before the equality check.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        assertEquals(HomeScreen.class, launcher);
        Activity home = Robolectric.buildActivity(launcher, launch).setup().get();
        // assertSame requires the very instance found in the layout, not merely an equal one.
        assertSame(home.findViewById(R.id.drawer_layout), HomeScreen.drawer);
    }
}
