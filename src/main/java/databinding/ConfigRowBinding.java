/*
 * Hand-written view binding for one config_row. It looks up the value field, the TextInputLayout
 * around it and the remove button once at construction, so callers use fields instead of repeated
 * findViewById.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.textfield.TextInputLayout;
import com.tools.frp.R;

/**
 * View binding of config_row.
 */
public final class ConfigRowBinding implements ViewBinding {
    private final View root;
    public final TextInputLayout valueLayout;
    public final EditText valueInput;
    /**
     * Each of these is null if config_row lacks the matching id.
     */
    public final Button removeButton;

    private ConfigRowBinding(View root) {
        this.root = root;
        valueLayout = root.findViewById(R.id.value_layout);
        valueInput = root.findViewById(R.id.value_input);
        removeButton = root.findViewById(R.id.remove_button);
    }

    @NonNull
    public static ConfigRowBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflated with no parent, so the caller must add the root to a container itself; the
        // root's layout params are not resolved against a parent here.
        return new ConfigRowBinding(inflater.inflate(R.layout.config_row, null, false));
    }

    @NonNull
    @Override
    public View getRoot() {
        return root;
    }
}
