/*
 * Opens the main activity and checks that it has a support action bar, a toolbar, and a tab layout
 * with exactly two tabs titled FRPC then FRPS.
 */
package com.tools.frp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.tabs.TabLayout;
import com.tools.frp.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void opensWithToolbarAndTwoTabs() {
        // setupActivity drives the activity through create, start and resume, so its views and
        // tabs exist before they are checked.
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);

        assertNotNull(activity.getSupportActionBar());
        assertNotNull((Toolbar) activity.findViewById(R.id.toolbar));
        TabLayout tabs = activity.findViewById(R.id.mTabLayout);
        assertEquals(2, tabs.getTabCount());
        assertEquals("FRPC", tabs.getTabAt(0).getText().toString());
        assertEquals("FRPS", tabs.getTabAt(1).getText().toString());
    }
}
