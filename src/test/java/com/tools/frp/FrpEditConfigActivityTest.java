package com.tools.frp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.tools.frp.activities.FrpEditConfigActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import files.FileUtils;
import storage.FrpFileStorage;

/**
 * Drives the frpc config editor. Before each test a known config is written and the editor is
 * opened on type 0, waiting until its text has loaded. The tests cover saving back to disk,
 * building a proxy section through the add dialog, and keeping the add dialog's input when the
 * activity is recreated.
 */
@RunWith(RobolectricTestRunner.class)
public class FrpEditConfigActivityTest {
    private static final String CONFIG = "[common]\nserver_port = 7000\n";

    private File file;
    private FrpEditConfigActivity activity;
    private EditText editText;

    @Before
    public void openFrpcEditor() throws Exception {
        file = new File(FrpFileStorage.getInstance().getConfigDir(), "frpc.ini");
        FileUtils.writeNewFile(file, CONFIG, "utf-8");
        activity = Robolectric.buildActivity(FrpEditConfigActivity.class,
                FrpEditConfigActivity.createIntent(App.getInstance(), 0)).setup().get();
        editText = activity.findViewById(R.id.edit_text);
        // The file is loaded asynchronously, so tests start only once the editor shows it.
        Waiter.until(() -> CONFIG.equals(editText.getText().toString()));
    }

    @Test
    public void saveWritesTheFile() throws Exception {
        editText.setText(CONFIG + "server_addr = 127.0.0.1\n");
        // Saving must show the success toast, set RESULT_OK, finish, and write the editor text
        // unchanged.
        shadowOf(activity).clickMenuItem(R.id.action_save);

        Waiter.until(activity::isFinishing);
        assertEquals(activity.getString(R.string.save_config_success), ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(CONFIG + "server_addr = 127.0.0.1\n", FileUtils.readFileToString(file, "utf-8"));
    }

    /**
     * Types a value into a row's value_input.
     */
    private static void set(View row, String value) {
        ((EditText) row.findViewById(R.id.value_input)).setText(value);
    }

    /**
     * Idles the main looper first so the dialog fragment's pending transaction commits; before
     * that, findFragmentByTag returns null.
     */
    private Dialog addDialog() {
        shadowOf(Looper.getMainLooper()).idle();
        return ((DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("frp_add_config_dialog")).getDialog();
    }

    /**
     * Builds a proxy section with the add dialog. Index 2 of the type spinner is http, by the
     * order of the proxy type list. Row 1 becomes local_port 8080. A third row is added from the
     * key list as remote_port 80. Row 0 is removed after a confirmation. The positive button then
     * appends a blank-line-led section: header from the name, the type line, the remaining rows in
     * order, then a blank line.
     */
    @Test
    public void addDialogAppendsAProxySection() {
        shadowOf(activity).clickMenuItem(R.id.action_add);
        Dialog dialog = addDialog();
        ((EditText) dialog.findViewById(R.id.name_input)).setText("web");
        ((Spinner) dialog.findViewById(R.id.type_spinner)).setSelection(2);
        // The dialog opens with two rows, at indexes 0 and 1.
        ViewGroup rows = dialog.findViewById(R.id.config_container);
        set(rows.getChildAt(1), "8080");

        // The add button opens a list of keys; picking one appends a row for it at the end.
        dialog.findViewById(R.id.add_button).performClick();
        AlertDialog keys = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView keyList = keys.getListView();
        for (int i = 0; i < keyList.getCount(); i++) {
            if ("remote_port".equals(keyList.getItemAtPosition(i))) {
                // Clicks only the matching item; other keys are left alone.
                keyList.performItemClick(null, i, 0);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        set(rows.getChildAt(2), "80");

        // Removing a row asks for confirmation first; only the positive button removes it, leaving
        // 2 rows.
        rows.getChildAt(0).findViewById(R.id.remove_button).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, rows.getChildCount());

        ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The removed row 0 contributes no line, and the dialog is dismissed once the section is
        // appended.
        assertEquals(CONFIG + "\n\n[web]\ntype = http\nlocal_port = 8080\nremote_port = 80\n\n", editText.getText().toString());
        assertTrue(!dialog.isShowing());
    }

    /**
     * The dialog's name and row values must survive recreation, including the row left empty.
     */
    @Test
    public void recreatedAddDialogKeepsNameAndValues() {
        // This test builds its own controller because recreate needs it; the editor from setup is
        // not used.
        ActivityController<FrpEditConfigActivity> controller = Robolectric.buildActivity(FrpEditConfigActivity.class,
                FrpEditConfigActivity.createIntent(App.getInstance(), 0)).setup();
        activity = controller.get();
        shadowOf(activity).clickMenuItem(R.id.action_add);
        Dialog dialog = addDialog();
        ((EditText) dialog.findViewById(R.id.name_input)).setText("web");
        set(((ViewGroup) dialog.findViewById(R.id.config_container)).getChildAt(0), "10.0.0.2");

        // Recreation restores the dialog fragment, so a fresh lookup finds the new dialog.
        controller.recreate();
        activity = controller.get();
        dialog = addDialog();
        assertEquals("web", ((EditText) dialog.findViewById(R.id.name_input)).getText().toString());
        ViewGroup rows = dialog.findViewById(R.id.config_container);
        assertEquals(2, rows.getChildCount());
        assertEquals("10.0.0.2", ((EditText) rows.getChildAt(0).findViewById(R.id.value_input)).getText().toString());
        assertEquals("", ((EditText) rows.getChildAt(1).findViewById(R.id.value_input)).getText().toString());
    }
}
