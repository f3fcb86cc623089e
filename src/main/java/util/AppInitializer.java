package util;

import android.content.Context;

import storage.FrpFileStorage;

/**
 * Start-up work of the application.
 */
public class AppInitializer {
    public static void init(Context context) {
        FrpFileStorage.init(context);
    }
}
