/*
 * Builds one proxy section of an frp config from user input in an AlertDialog and passes the text
 * back to whoever opened it. Each key/value row is a Config object kept in configs and tied to its
 * inflated row, whose text watcher writes edits straight into that object; adding, removing and
 * the name field all update that list and configName. onCreate fills the list (restored, or two
 * default rows) before onCreateDialog builds rows from it, and onStart replaces the OK handler so
 * that confirming goes through onConfirmClicked, which renders the list with buildConfigText and
 * dismisses. The list and name survive recreation through onSaveInstanceState.
 */
package com.tools.frp.fragment.dialog;

import databinding.ConfigRowBinding;
import databinding.DialogAddConfigBinding;
import util.SimpleTextWatcher;
import constant.ProxyTypes;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.tools.frp.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FrpAddConfigDialogFragment extends DialogFragment {
    /**
     * Every key a row may hold; showAddKeyDialog offers only keys not already in configs, so that
     * chooser never adds a key twice.
     */
    private static final String[] configKeys = {
            "local_ip",
            "local_port",
            "bandwidth_limit",
            "use_encryption",
            "use_compression",
            "remote_port",
            "group",
            "group_key",
            "health_check_type",  // The type of health check.
            "health_check_timeout_s",  // Health check connection timeout.
            "health_check_max_failed",
            "health_check_interval_s",  // Health check interval.
    };

    /**
     * Inflated in onCreateDialog; all row and button wiring reads it, so none of those helpers may
     * run before then.
     */
    private DialogAddConfigBinding binding;
    /**
     * Section name written between the brackets; updated on every change to the name field and
     * saved across recreation.
     */
    private String configName = "";
    /**
     * Final, so onCreate clears and refills this same instance and onSaveInstanceState hands it to
     * the bundle; each element is shared with the text watcher of its row.
     */
    private final ArrayList<Config> configs = new ArrayList<>();

    /**
     * Implemented by the target fragment or the host activity to receive the finished section
     * text.
     */
    public interface ConfigResultListener {
        void onConfigResult(String config);
    }

    private String buildConfigText() {
        StringBuilder sb = new StringBuilder();
        sb.append("\n");
        sb.append("\n");
        sb.append("[");
        sb.append(configName);
        sb.append("]");
        sb.append("\n");
        sb.append("type = ");
        // The spinner position indexes ProxyTypes.TYPES directly, so the spinner's entries must be
        // in the same order as that array.
        sb.append(ProxyTypes.TYPES[binding.typeSpinner.getSelectedItemPosition()]);
        sb.append('\n');
        for (Config config : configs) {
            sb.append(config.key);
            sb.append(" = ");
            sb.append(config.value);
            sb.append("\n");
        }

        sb.append("\n");
        return sb.toString();
    }

    /**
     * Wires the name field and the add button, then creates one row per existing Config with its
     * value already filled in.
     */
    private void populateConfigRows() {
        binding.nameInput.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                configName = s.toString();
            }
        });

        binding.addButton.setOnClickListener(this::onAddButtonClick);

        // Clears any rows left in the container so the list is rendered once, without duplicate
        // rows.
        binding.configContainer.removeAllViews();

        LayoutInflater inflater = requireActivity().getLayoutInflater();
        for (Config c : configs) {
            ConfigRowBinding configRowBinding = ConfigRowBinding.inflate(inflater);

            configRowBinding.valueLayout.setHint(c.key);
            configRowBinding.valueInput.setText(c.value);

            bindValueWatcher(configRowBinding, c);
            configRowBinding.removeButton.setOnClickListener(v -> onRowRemoveClick(configRowBinding, c, v));

            binding.configContainer.addView(configRowBinding.getRoot());
        }
    }

    private void onAddButtonClick(View view) {
        showAddKeyDialog();
    }

    /**
     * The target fragment takes precedence over the activity; if neither implements the listener,
     * the text is dropped but the dialog still closes.
     */
    private void onConfirmClicked(View view) {
        Fragment targetFragment = getTargetFragment();
        if (targetFragment instanceof ConfigResultListener) {
            ((ConfigResultListener) targetFragment).onConfigResult(buildConfigText());
        } else {
            FragmentActivity activity = requireActivity();
            if (activity instanceof ConfigResultListener) {
                ((ConfigResultListener) activity).onConfigResult(buildConfigText());
            }
        }

        dismiss();
    }

    /**
     * which indexes the filtered options list the chooser was built from, not configKeys. The new
     * Config starts with an empty value and joins the list before its row exists, so it is saved
     * even if left blank; unlike restored rows, no text is set on the input.
     */
    private void onAddKeySelected(List<String> options, DialogInterface dialog, int which) {
        Config config = new Config(options.get(which), "");

        configs.add(config);

        LayoutInflater inflater = requireActivity().getLayoutInflater();
        ConfigRowBinding configRowBinding = ConfigRowBinding.inflate(inflater);
        configRowBinding.valueLayout.setHint(config.key);

        configRowBinding.removeButton.setOnClickListener(v -> onAddedRowRemoveClick(configRowBinding, config, v));

        bindValueWatcher(configRowBinding, config);

        binding.configContainer.addView(configRowBinding.getRoot());

        // Puts the cursor in the new row so the value can be typed at once.
        configRowBinding.valueInput.requestFocus();
    }

    public static FrpAddConfigDialogFragment newInstance() {
        Bundle args = new Bundle();
        FrpAddConfigDialogFragment fragment = new FrpAddConfigDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private void showAddKeyDialog() {
        // Copied, because Arrays.asList returns a fixed-size list whose remove would throw.
        List<String> options = new ArrayList<>(Arrays.asList(configKeys));
        for (Config config : configs) {
            options.remove(config.key);
        }

        // If every key is already in use, the chooser opens with no items.
        new AlertDialog.Builder(requireActivity())
                .setItems(options.toArray(new String[0]), (dialog, which) -> {
                    onAddKeySelected(options, dialog, which);
                })
                .show();

    }

    /**
     * Removes the view and the list entry together; Config does not override equals, so the list
     * removal matches this exact object.
     */
    private void removeConfigRow(ConfigRowBinding layoutBinding, Config config, DialogInterface dialog, int which) {
        binding.configContainer.removeView(layoutBinding.getRoot());
        configs.remove(config);
    }

    private void showRemoveDialog(ConfigRowBinding layoutBinding, Config config) {
        new AlertDialog.Builder(requireActivity())
                .setTitle(requireContext().getString(R.string.title_frp_remove_config_format, config.key))
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.ok, (dialog, which) -> {
                    removeConfigRow(layoutBinding, config, dialog, which);
                })
                .show();

    }

    /**
     * The watcher changes the shared Config in place, so the list always holds the latest typed
     * text and confirming needs no separate read of the inputs.
     */
    private void bindValueWatcher(ConfigRowBinding configRowBinding, Config c) {

        configRowBinding.valueInput.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                c.value = s.toString();
            }
        });
    }

    private void onRowRemoveClick(ConfigRowBinding layoutBinding, Config config, View v) {
        showRemoveDialog(layoutBinding, config);
    }

    private void onAddedRowRemoveClick(ConfigRowBinding layoutBinding, Config config, View v) {
        showRemoveDialog(layoutBinding, config);
    }

    /**
     * Config is Parcelable, so the whole list fits in the bundle; onCreate reads it back under the
     * same keys.
     */
    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // outState is never null
        super.onSaveInstanceState(outState);

        outState.putParcelableArrayList("config_list", configs);
        outState.putString("config_name", configName);
    }

    /**
     * Runs after the dialog is shown, when the AlertDialog's buttons exist. Setting the button's
     * own click listener replaces the default auto-dismiss, so OK closes the dialog only through
     * onConfirmClicked.
     */
    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog instanceof AlertDialog) {
            ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE)
                    .setOnClickListener(this::onConfirmClicked);
        }
    }

    /**
     * Called after onCreate, so configs is already filled when populateConfigRows renders it.
     */
    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        binding = DialogAddConfigBinding.inflate(requireActivity().getLayoutInflater());

        populateConfigRows();

        // Not cancelable by back press or outside touch, which leaves Cancel and OK as the only
        // ways out; OK gets its real handler in onStart.
        return new AlertDialog.Builder(requireActivity())
                .setTitle(R.string.title_frp_add_config)
                .setView(binding.getRoot())
                .setCancelable(false)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.ok, null)
                .create();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // clear list data before add
        configs.clear();

        // A saved state means recreation, so the list and name come back from the bundle written
        // in onSaveInstanceState; otherwise the dialog starts with empty local_ip and local_port
        // rows.
        if (savedInstanceState != null) {
            ArrayList<Config> configList = savedInstanceState
                    .getParcelableArrayList("config_list");
            configs.addAll(configList);

            configName = savedInstanceState.getString("config_name");
        } else {
            configs.add(new Config("local_ip", ""));
            configs.add(new Config("local_port", ""));
        }
    }

    /**
     * One key/value pair whose value the row's watcher changes in place. writeToParcel and the
     * Parcel constructor must keep the same field order, key then value.
     */
    private static class Config implements Parcelable {
        String key;
        String value;

        public Config(String key, String value) {
            this.key = key;
            this.value = value;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(@NonNull Parcel dest, int flags) {
            dest.writeString(this.key);
            dest.writeString(this.value);
        }

        protected Config(@NonNull Parcel in) {
            this.key = in.readString();
            this.value = in.readString();
        }

        /**
         * Required by Parcelable so the bundle can rebuild the Config list on restore.
         */
        public final static Creator<Config> CREATOR = new Creator<Config>() {
            @NonNull
            @Override
            public Config createFromParcel(Parcel source) {
                return new Config(source);
            }

            @NonNull
            @Override
            public Config[] newArray(int size) {
                return new Config[size];
            }
        };
    }
}
