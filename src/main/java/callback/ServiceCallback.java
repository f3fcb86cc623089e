/*
 * Mirrors ServiceConnection's two events, so a caller gets the binder on connect and notice on
 * disconnect.
 */
package callback;

import android.content.ComponentName;
import android.os.IBinder;

/**
 * Told of App.startAndBindService's connection events.
 */
public interface ServiceCallback {
    void onServiceConnected(ComponentName name, IBinder service);

    void onServiceDisconnected(ComponentName name);
}
