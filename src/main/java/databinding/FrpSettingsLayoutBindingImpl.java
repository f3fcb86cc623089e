package databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;

/**
 * Made by com.tools.frp.DataBinderMapperImpl for a root tagged layout/frp_settings_layout_0. The
 * layout has no binding expressions, so there is nothing to execute.
 */
public class FrpSettingsLayoutBindingImpl extends FrpSettingsLayoutBinding {
    public FrpSettingsLayoutBindingImpl(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root);
        setRootTag(root);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object value) {
        return false;
    }

    @Override
    protected void executeBindings() {
    }

    @Override
    public void invalidateAll() {
    }

    @Override
    public boolean hasPendingBindings() {
        return false;
    }
}
