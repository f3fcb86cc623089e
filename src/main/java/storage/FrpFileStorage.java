/*
 * Process-wide singleton, set up by init from the application context, that answers where config
 * files live and remembers a version per type in SharedPreferences.
 */
package storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.tools.frp.annotation.FrpType;
import com.tools.frp.annotation.FrpVersion;

import java.io.File;

/**
 * Where the config files lie, and the core version last started for each type.
 */
public class FrpFileStorage {
    /**
     * Null until init runs, so getInstance before init returns null.
     */
    private static FrpFileStorage instance;

    private final Context context;

    private FrpFileStorage(Context context) {
        this.context = context;
    }

    public static void init(Context context) {
        // The application context is kept so the singleton never holds an activity.
        instance = new FrpFileStorage(context.getApplicationContext());
    }

    public static FrpFileStorage getInstance() {
        return instance;
    }

    public File getConfigDir() {
        return new File(context.getFilesDir(), "config");
    }

    public void saveVersion(@FrpType int type, String version) {
        // For example type 0 is stored under "version_0"; apply writes to disk in the background.
        preferences().edit().putString("version_" + type, version).apply();
    }

    public String getVersion(@FrpType int type) {
        // Falls back to FrpVersion.NEWEST when nothing has been saved for the type.
        return preferences().getString("version_" + type, FrpVersion.NEWEST);
    }

    private SharedPreferences preferences() {
        return context.getSharedPreferences("frp", Context.MODE_PRIVATE);
    }
}
