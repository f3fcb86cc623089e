/*
 * Exposes the app's encrypted log table for reading and deleting through a ContentResolver. The
 * incoming Uri is never inspected, so every query and delete targets the log table; getType,
 * insert and update do nothing. Cursors returned by query watch the same notification Uri that
 * delete signals, so observers reload after rows are removed.
 */
package com.tools.frp.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import net.sqlcipher.database.SQLiteDatabase;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.tools.frp.App;

import app.logdb.LogDatabase;

public class LogProvider extends ContentProvider {
    public static final Uri LOG_URI = Uri.parse("content://com.tools.frp.provider.Log");

    @Override
    public boolean onCreate() {
        return true;
    }

    @Nullable
    @Override
    public Cursor query(@NonNull Uri uri, @Nullable String[] projection, @Nullable String selection, @Nullable String[] selectionArgs, @Nullable String sortOrder) {
        SQLiteDatabase db = LogDatabase.getInstance().getEncryptedDatabase();
        // Selection, arguments and sort order pass through unchanged; grouping and having are not
        // used.
        Cursor c = db.query("log", projection, selection,
                selectionArgs, null, null, sortOrder);

        Uri noteUri = Uri.withAppendedPath(LOG_URI, "log");

        c.setNotificationUri(App.getInstance().getContentResolver(), noteUri);
        return c;
    }

    @Nullable
    @Override
    public String getType(@NonNull Uri uri) {
        return null;
    }

    @Nullable
    @Override
    public Uri insert(@NonNull Uri uri, @Nullable ContentValues values) {
        return null;
    }

    @Override
    public int delete(@NonNull Uri uri, @Nullable String selection, @Nullable String[] selectionArgs) {
        SQLiteDatabase db = LogDatabase.getInstance().getEncryptedDatabase();
        int rowAffected = db.delete("log", selection, selectionArgs);
        // Notifies only when rows were actually deleted, avoiding needless reloads.
        if (rowAffected > 0) {
            Uri noteUri = Uri.withAppendedPath(LOG_URI, "log");
            App.getInstance().getContentResolver().notifyChange(noteUri, null);
        }
        return rowAffected;
    }

    @Override
    public int update(@NonNull Uri uri, @Nullable ContentValues values, @Nullable String selection, @Nullable String[] selectionArgs) {
        return 0;
    }
}
