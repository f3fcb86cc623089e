/*
 * Data binding class for frp_settings_layout. The abstract class fixes the fields the fragment
 * uses, and inflate goes through DataBindingUtil, which creates the layout's concrete binding
 * subclass. Views are found by id once in the constructor.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.tools.frp.R;

/**
 * Binding of frp_settings_layout.
 */
public abstract class FrpSettingsLayoutBinding extends ViewDataBinding {
    public final Spinner versionSpinner;
    public final Button startButton;
    public final Button editButton;
    public final Button logButton;
    public final Button aboutButton;
    public final TextView configText;

    protected FrpSettingsLayoutBinding(Object bindingComponent, View root) {
        // The 0 is the count of observable local fields; the layout binds none.
        super(bindingComponent, root, 0);
        versionSpinner = root.findViewById(R.id.version_spinner);
        startButton = root.findViewById(R.id.start_button);
        editButton = root.findViewById(R.id.edit_button);
        logButton = root.findViewById(R.id.log_button);
        aboutButton = root.findViewById(R.id.about_button);
        configText = root.findViewById(R.id.config_text);
    }

    /**
     * The fragment passes attachToRoot false, since the fragment manager adds the returned root to
     * the container.
     */
    @NonNull
    public static FrpSettingsLayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return DataBindingUtil.inflate(inflater, R.layout.frp_settings_layout, root, attachToRoot);
    }
}
