/*
 * Loads SQLCipher's native libraries with the app context; later calls return once a load has
 * succeeded.
 */
package app.logdb;

import com.tools.frp.App;

import net.sqlcipher.database.SQLiteDatabase;

public class DatabaseLoader {
    private static boolean loaded;

    public static synchronized void loadLibraries() {
        if (loaded) {
            return;
        }
        SQLiteDatabase.loadLibs(App.getInstance());
        loaded = true;
    }
}
