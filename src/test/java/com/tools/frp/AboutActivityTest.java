/*
 * Checks that the about screen's link opens the frp documentation page in an outside viewer.
 */
package com.tools.frp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.tools.frp.activities.AboutActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {
    @Test
    public void linkOpensTheDocumentation() {
        AboutActivity activity = Robolectric.setupActivity(AboutActivity.class);

        activity.findViewById(R.id.about_frp).performClick();

        // Robolectric records the started intent instead of launching anything, so action and data
        // can be checked.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://docs.example/frp/wiki/Frpc-For-Android-And-iOS", intent.getDataString());
    }
}
