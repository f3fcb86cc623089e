/*
 * Checks the system's running-service list to tell whether a given service class of this app is
 * running.
 */
package util;

import android.app.ActivityManager;
import android.content.Context;

import com.tools.frp.App;

public class ServiceUtils {
    /**
     * Whether a service of this app with the given class name is running.
     */
    public static boolean isServiceRunning(String className) {
        ActivityManager manager = (ActivityManager) App.getInstance().getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for every running service the system reports.
        for (ActivityManager.RunningServiceInfo info : manager.getRunningServices(Integer.MAX_VALUE)) {
            // The package must match too, so a same-named class in another app does not count.
            if (className.equals(info.service.getClassName())
                    && App.getInstance().getPackageName().equals(info.service.getPackageName())) {
                return true;
            }
        }
        return false;
    }
}
