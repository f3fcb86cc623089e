/*
 * Checks that the log screen shows each line written through the core's log listener, in order,
 * keeps adding lines while it is open, and empties once the clear-log menu item is confirmed.
 * Waiter.untilLogging has to come first so the listener is registered before any line is logged,
 * and each check polls with Waiter.until because the list fills from background threads.
 */
package com.tools.frp;

import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.os.Looper;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.tools.frp.activities.LogActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import libfrp.FrpLogListener;

@RunWith(RobolectricTestRunner.class)
public class LogActivityTest {
    /**
     * Returns the string in column 1 of the row fromEnd places from the bottom (1 is the last
     * row), or null while there are fewer rows; e.g. with 3 rows, fromEnd 2 reads position 1.
     */
    private static String last(ListView list, int fromEnd) {
        int count = list.getCount();
        return count < fromEnd ? null : ((Cursor) list.getItemAtPosition(count - fromEnd)).getString(1);
    }

    @Test
    public void showsLinesAsTheyComeAndClears() throws Exception {
        FrpLogListener listener = Waiter.untilLogging();
        listener.log("first line");
        listener.log("second line");

        LogActivity activity = Robolectric.setupActivity(LogActivity.class);
        ListView list = activity.findViewById(R.id.list_view);
        Waiter.until(() -> "first line".equals(last(list, 2)) && "second line".equals(last(list, 1)));

        listener.log("third line");
        Waiter.until(() -> "third line".equals(last(list, 1)));

        shadowOf(activity).clickMenuItem(R.id.action_clear_log);
        // Idling the main looper lets the confirmation dialog show before its positive button is
        // clicked.
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Waiter.until(() -> list.getCount() == 0);
    }
}
