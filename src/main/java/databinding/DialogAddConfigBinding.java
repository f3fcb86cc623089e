/*
 * Hand-written view binding for dialog_add_config. It resolves the name field, the type spinner,
 * the add button and the container that holds the dialog's rows, so dialog code reaches them
 * through final fields.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.tools.frp.R;

/**
 * View binding of dialog_add_config.
 */
public final class DialogAddConfigBinding implements ViewBinding {
    private final View root;
    public final EditText nameInput;
    public final Spinner typeSpinner;
    public final Button addButton;
    /**
     * The rows live in this container, in the order they were added.
     */
    public final LinearLayout configContainer;

    private DialogAddConfigBinding(View root) {
        this.root = root;
        nameInput = root.findViewById(R.id.name_input);
        typeSpinner = root.findViewById(R.id.type_spinner);
        addButton = root.findViewById(R.id.add_button);
        configContainer = root.findViewById(R.id.config_container);
    }

    @NonNull
    public static DialogAddConfigBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflated with no parent; the result is meant to be set as the dialog's content view, not
        // attached here.
        return new DialogAddConfigBinding(inflater.inflate(R.layout.dialog_add_config, null, false));
    }

    @NonNull
    @Override
    public View getRoot() {
        return root;
    }
}
