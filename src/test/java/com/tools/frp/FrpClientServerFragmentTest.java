package com.tools.frp;

import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.tools.frp.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

import files.FileUtils;
import storage.FrpFileStorage;
import util.StreamUtils;

/**
 * Checks the config text each main tab shows. On a first start each tab shows its bundled default
 * and the frpc file is written to disk. After the file is changed and the activity goes through
 * stop and start, the tab rereads the file.
 */
@RunWith(RobolectricTestRunner.class)
public class FrpClientServerFragmentTest {
    private static String configText(MainActivity activity, int tab) {
        // Both pages are created under the pager, so the fragment list index matches the tab
        // index.
        Fragment fragment = activity.getSupportFragmentManager().getFragments().get(tab);
        return ((TextView) fragment.requireView().findViewById(R.id.config_text)).getText().toString();
    }

    @Test
    public void showsDefaultConfigOnFirstStartThenTheFileOnDisk() throws Exception {
        // def_frpc.ini and def_frps.ini are the bundled defaults the tabs should show.
        String frpc = StreamUtils.readString(App.getInstance().getAssets().open("def_frpc.ini"), "utf-8");
        String frps = StreamUtils.readString(App.getInstance().getAssets().open("def_frps.ini"), "utf-8");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();

        // Loading is asynchronous, so the test waits instead of asserting at once.
        Waiter.until(() -> frpc.equals(configText(activity, 0)) && frps.equals(configText(activity, 1)));
        File file = new File(FrpFileStorage.getInstance().getConfigDir(), "frpc.ini");
        assertTrue(file.exists());

        FileUtils.writeFile(file, "[common]\nserver_port = 7001\n", "utf-8");
        // A full stop and start lets the tab's lifecycle observer reload the edited file.
        controller.pause().stop().restart().start().resume();
        Waiter.until(() -> configText(activity, 0).contains("7001"));
    }
}
