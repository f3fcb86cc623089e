/*
 * Stores log lines from the native library's listener in an SQLCipher table and notifies content
 * observers after each insert. startLogging registers the listener on a background thread; each
 * log callback queues an insert on one shared worker thread. That insert gets the lazily built
 * singleton, opens the database with a key built from the Android ID, writes one row, then signals
 * the provider's log URI.
 */
package app.logdb;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.net.Uri;
import android.provider.Settings;

import com.tools.frp.App;
import com.tools.frp.provider.LogProvider;

import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import libfrp.FrpLogListener;
import libfrp.Libfrp;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteDatabaseHook;
import net.sqlcipher.database.SQLiteOpenHelper;

public class LogDatabase extends SQLiteOpenHelper {
    @SuppressLint("StaticFieldLeak")
    private static LogDatabase instance;

    /**
     * Set before the thread starts, so a second call returns even while registration is still
     * running.
     */
    private static boolean listenerRegistered;

    /**
     * A single worker runs inserts one at a time, in the order log callbacks submit them.
     */
    private static ExecutorService executor = Executors.newSingleThreadExecutor();

    public synchronized static LogDatabase getInstance() {
        // Native libraries must be loaded before the helper is built.
        DatabaseLoader.loadLibraries();
        if (instance == null) {
            // Version 1 with a null cursor factory and hook; onUpgrade has no steps.
            instance = new LogDatabase("log.db", null, 1, null);
        }
        return instance;
    }

    public synchronized static void startLogging() {
        if (listenerRegistered) {
            return;
        }

        listenerRegistered = true;

        new Thread(LogDatabase::registerLogListener).start();
    }

    /**
     * Synchronized on the instance, so concurrent callers open the database one at a time.
     */
    public synchronized SQLiteDatabase getEncryptedDatabase() {
        // The database key is derived from the device's Android ID
        String password = "frp-"
                + Settings.Secure.getString(App.getInstance().getContentResolver(), Settings.Secure.ANDROID_ID)
                + "-frp";
        return super.getWritableDatabase(password);
    }

    private LogDatabase(String name, SQLiteDatabase.CursorFactory factory, int version, SQLiteDatabaseHook hook) {
        super(App.getInstance(), name, factory, version, hook);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The INTEGER PRIMARY KEY id gets a value assigned by SQLite when insert leaves it unset.
        String create = "CREATE TABLE log ("
                + "_id INTEGER PRIMARY KEY, "
                + "log TEXT)";
        db.execSQL(create);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    private static void registerLogListener() {
        Libfrp.setFrpLogListener(new FrpLogListener() {
            private static void insertLog(String log) {
                ContentValues values = new ContentValues();
                values.put("log", log);
                LogDatabase.getInstance().getEncryptedDatabase()
                    .insert("log", null, values);
                // Runs only after insert returns, so observers re-query a table that already holds
                // the new row.
                Uri uri = Uri.withAppendedPath(LogProvider.LOG_URI, "log");
                App.getInstance().getContentResolver()
                        .notifyChange(uri, null);
            }

            @Override
            public void log(String log) {
                // Returns to the library at once; the write runs later on the executor thread.
                executor.execute(() -> insertLog(log));
            }

            @Override
            public String location() {
                // Gives the library the device's default time zone ID.
                return TimeZone.getDefault().getID();
            }
        });
    }
}
