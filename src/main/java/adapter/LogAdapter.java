/*
 * CursorAdapter that inflates one log_item view per row and fills it from the cursor's current
 * position.
 */
package adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import com.tools.frp.R;

/**
 * Shows each row's "log" column.
 */
public class LogAdapter extends CursorAdapter {
    public LogAdapter(Context context, Cursor cursor) {
        // Flags 0 register no content observer, so new rows show only once a fresh cursor is
        // handed in.
        super(context, cursor, 0);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(R.layout.log_item, parent, false);
    }

    /**
     * The cast needs log_item's root to be a TextView; a cursor lacking the log column throws
     * here.
     */
    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        ((TextView) view).setText(cursor.getString(cursor.getColumnIndexOrThrow("log")));
    }
}
