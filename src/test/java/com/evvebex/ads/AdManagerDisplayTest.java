/*
 * Runs AdManager's display queries under Robolectric for a portrait xhdpi phone and then a
 * landscape mdpi tablet. Resource qualifiers pick each device, and the test checks the values read
 * from the project's manifest, theme and resources.
 */
package com.evvebex.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class AdManagerDisplayTest {

    /** An activity takes the manifest's application theme, as the game's own activity does. */
    private static AdManager onActivity() {
        // setup drives the activity through create, start and resume before AdManager reads it.
        return AdManager.create(Robolectric.buildActivity(Activity.class).setup().get());
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-port-xhdpi")
    public void displayQueriesReadTheProjectManifestAndResources() {
        AdManager phone = onActivity();
        assertEquals(3, phone.getScreenSizeClass());
        assertTrue(phone.hasSoftKeys());
        // 360dp at xhdpi (2 px per dp) is 720 px wide, half of which is 360.
        assertEquals(360, phone.getHalfScreenWidth());
        assertFalse(phone.embedsTabs());                  // values-port
        assertEquals(96, phone.getActionBarHeight());     // theme's 56dp capped at 48dp, x2
        assertFalse(phone.targetsOldSdk());
        assertEquals(360, phone.getStackedTabMaxWidth()); // 180dp, x2

        // The new qualifiers apply to activities built afterwards, so a second AdManager is
        // created; 960dp at mdpi is 960 px, half 480.
        RuntimeEnvironment.setQualifiers("w960dp-h540dp-land-mdpi");
        AdManager tablet = onActivity();
        assertEquals(5, tablet.getScreenSizeClass());
        assertEquals(480, tablet.getHalfScreenWidth());
        assertTrue(tablet.embedsTabs());
        assertEquals(56, tablet.getActionBarHeight());    // not capped when tabs embed
    }
}
