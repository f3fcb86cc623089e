/*
 * Shows log rows from LogProvider in a list that follows new entries, and lets the user clear
 * them. A CursorLoader queries the provider, and onLoadFinished either sets up the adapter or
 * swaps in the new cursor. A scroll listener keeps the autoScroll flag in step with where the user
 * is reading, and onLoadFinished reads that flag. Clearing happens on a background thread after a
 * confirm dialog.
 */
package com.tools.frp.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.tools.frp.R;
import com.tools.frp.fragment.dialog.MessageDialogFragment;
import com.tools.frp.provider.LogProvider;

import adapter.LogAdapter;
import util.Logger;

public class LogActivity extends AppCompatActivity {
    /**
     * Columns read from the provider; CursorAdapter-based lists need the "_id" column.
     */
    private static String[] projection = new String[]{
            "_id",
            "log"
    };

    private LogAdapter cursorAdapter;
    private ListView listView;

    // Keep the list scrolled to the newest log while the user is at the bottom
    private boolean autoScroll = true;

    private LoaderManager.LoaderCallbacks<Cursor> loaderCallbacks = new LoaderManager.LoaderCallbacks<Cursor>() {
        @NonNull
        @Override
        public Loader<Cursor> onCreateLoader(int id, @Nullable Bundle args) {
            // Empty selection with no arguments asks for every row; ascending _id puts the newest
            // log last.
            return new CursorLoader(getBaseContext(),
                    LogProvider.LOG_URI,
                    projection,
                    "",
                    new String[0],
                    "_id ASC");
        }

        @Override
        public void onLoadFinished(@NonNull Loader<Cursor> loader, Cursor data) {
            if (data == null) {
                return;
            }

            // The first result builds the adapter and always jumps to the last row; later results
            // swap the cursor and jump only while autoScroll is set.
            if (cursorAdapter == null) {
                cursorAdapter = new LogAdapter(getBaseContext(), data);
                listView.setAdapter(cursorAdapter);
                listView.setSelection(data.getCount() - 1);
            } else {
                cursorAdapter.changeCursor(data);

                if (autoScroll) {
                    listView.setSelection(data.getCount() - 1);
                }
            }
        }

        @Override
        public void onLoaderReset(@NonNull Loader<Cursor> loader) {
        }
    };

    /**
     * Starts this screen from a fragment, using that fragment's context.
     */
    public static void start(Fragment fragment) {
        Intent intent = new Intent(fragment.getContext(), LogActivity.class);
        fragment.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.log_layout);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener((view) -> {
            navigateBack(view);
        });

        listView = findViewById(R.id.list_view);

        // Loader id 0 is the only loader used; initLoader reuses an existing loader with that id,
        // for example after a rotation.
        LoaderManager.getInstance(this).initLoader(0, null, loaderCallbacks);

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int state) {
                // Any touch or fling stops following; it resumes only when scrolling stops with
                // the last row visible, for example 50 rows with last visible position 49.
                if (state != SCROLL_STATE_IDLE) {
                    autoScroll = false;
                } else {
                    if (view.getLastVisiblePosition() == view.getAdapter().getCount() - 1) {
                        autoScroll = true;
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_clear_log) {
            showClearLogDialog();
        }

        // Every item counts as handled, including ones other than clear.
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Clearing before inflating keeps items from being added again each time the menu is
        // prepared.
        menu.clear();
        getMenuInflater().inflate(R.menu.log_menu, menu);

        return true;
    }

    private void navigateBack(View view) {
        onBackPressed();
    }

    private void showClearLogDialog() {
        MessageDialogFragment dialog = MessageDialogFragment.newInstance(getString(R.string.alert), getString(R.string.clear_log_alert_message));
        dialog.setBuilderCustomizer(this::configureClearLogDialog);
        // The customizer adds the OK and Cancel buttons; only OK starts the delete.
        dialog.show(getSupportFragmentManager(), "LOG");
    }

    private void configureClearLogDialog(AlertDialog.Builder builder) {
        builder.setPositiveButton(R.string.ok, this::startClearLogs);
        builder.setNegativeButton(R.string.cancel, null);
    }

    private void startClearLogs(DialogInterface dialog, int which) {
        // The provider delete runs off the main thread.
        new Thread(this::clearLogs).start();
    }

    private void clearLogs() {
        // An empty selection with no arguments is passed to the provider to delete the logs; the
        // returned row count is written to the log.
        int count = getContentResolver().delete(
                LogProvider.LOG_URI,
                "",
                new String[0]
        );

        Logger.log("delete " + count + " logs.");
    }
}
