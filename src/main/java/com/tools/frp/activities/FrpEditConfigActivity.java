/*
 * Edits the text of one frp configuration, chosen by the "type" extra, and writes it back through
 * a view model. onCreate starts observing before it asks for a load, so the loaded text and later
 * save results reach showConfigContent and onSaveStatusChanged. The first loaded text becomes the
 * baseline that onBackPressed compares against, to warn about unsaved edits. Snippets from the
 * add-config dialog come back through onConfigResult and are appended to the editor.
 */
package com.tools.frp.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.ViewModelProvider;

import com.tools.frp.R;
import com.tools.frp.annotation.FrpType;
import com.tools.frp.fragment.dialog.FrpAddConfigDialogFragment;
import com.tools.frp.viewmodel.FrpEditConfigViewModel;

import util.ToastNotifier;

public class FrpEditConfigActivity extends AppCompatActivity implements FrpAddConfigDialogFragment.ConfigResultListener {
    private EditText contentEditText;

    /**
     * Baseline for the unsaved-edits check, taken from the first content the view model delivers.
     */
    private String originalContent;

    private boolean firstLoad = true;

    private FrpEditConfigViewModel viewModel;

    @FrpType
    private int configType;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        viewModel = new ViewModelProvider(this).get(FrpEditConfigViewModel.class);

        setContentView(R.layout.frp_edit_config_layout);

        Intent intent = getIntent();
        // Falls back to 0 when the intent has no "type" extra.
        configType = intent.getIntExtra("type", 0);

        Toolbar toolbar = findViewById(R.id.toolbar);
        contentEditText = findViewById(R.id.edit_text);

        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener((view) -> {
            navigateBack(view);
        });

        // Observers go in before the load request so the loaded value is delivered to
        // showConfigContent.
        observeViewModel();
        viewModel.loadConfigContent(configType);
    }

    /**
     * Use this to open the editor so the "type" extra is always present.
     */
    public static Intent createIntent(@NonNull Context context, @FrpType int type) {
        Intent intent = new Intent(context, FrpEditConfigActivity.class);
        intent.putExtra("type", type);
        return intent;
    }

    private void observeViewModel() {
        viewModel.getConfigContent().observe(this, this::showConfigContent);
        viewModel.getSaveStatus().observe(this, this::onSaveStatusChanged);
    }

    private void showConfigContent(@Nullable String content) {
        if (content == null) content = "";

        contentEditText.setText(content);

        // Remember the first loaded content to detect unsaved edits on back
        if (firstLoad) {
            firstLoad = false;
            // Later loads replace the text but not the baseline, so a reload does not hide edits
            // from the back check.
            originalContent = content;
        }

        // Places the cursor after the last character of the loaded text.
        contentEditText.setSelection(content.length());
    }

    private void onSaveStatusChanged(@Nullable Boolean status) {
        // Null means no save has finished yet.
        if (status == null) return;

        // A successful save reports RESULT_OK to the caller and closes; a failure only shows a
        // toast and keeps the editor open.
        if (status) {
            ToastNotifier.show(R.string.save_config_success);
            setResult(RESULT_OK);
            finish();
        } else {
            ToastNotifier.show(R.string.toast_save_config_failed);
        }
    }

    private void navigateBack(View v) {
        onBackPressed();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.frp_edit_config_menu, menu);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_save) {
            // Returns true at once; the outcome arrives later through onSaveStatusChanged.
            viewModel.saveFrpConfig(configType, contentEditText.getText().toString(), false);
            return true;
        }

        // The add item is not consumed here and falls through to super.
        if (item.getItemId() == R.id.action_add) {
            showAddConfigDialog();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        String edits = contentEditText.getText().toString();
        // Identical text closes at once; any difference, even whitespace, shows the confirm dialog
        // instead.
        if (originalContent.equals(edits)) {
            super.onBackPressed();
            return;
        }

        showCloseConfirmDialog();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem item = menu.findItem(R.id.action_add);
        if (item != null) {
            // The add item is hidden when configType is 1 and left visible for every other type.
            if (configType == 1) {
                item.setVisible(false);
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    private void showCloseConfirmDialog() {
        new AlertDialog.Builder(this)
                .setTitle(R.string.alert)
                .setMessage(R.string.edit_config_alert_close_message)
                .setPositiveButton(R.string.ok, this::saveAndClose)
                .setNegativeButton(R.string.cancel, this::closeWithoutSaving)
                .show();
    }

    /**
     * Asks for a save and finishes immediately, without waiting for the save status.
     */
    private void saveAndClose(DialogInterface dialog, int which) {
        viewModel.saveFrpConfig(configType, contentEditText.getText().toString(), false);
        finish();
    }

    private void closeWithoutSaving(DialogInterface dialog, int which) {
        finish();
    }

    private void showAddConfigDialog() {
        FrpAddConfigDialogFragment dialog = FrpAddConfigDialogFragment.newInstance();
        dialog.show(getSupportFragmentManager(), "frp_add_config_dialog");
    }

    @Override
    public void onConfigResult(String config) {
        contentEditText.setSelection(contentEditText.length());
        // The dialog's text goes after the existing content, and the cursor ends up after it.
        contentEditText.append(config);
    }
}
