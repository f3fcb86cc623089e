/*
 * Maps data-binding layout ids and view tags to generated binding classes, and hands the remaining
 * layouts to the base adapters mapper. Only frp_settings_layout is known here. Lookups first turn
 * the layout resource id into a local index, then check the root view's tag before creating a
 * binding.
 */
package com.tools.frp;

import databinding.FrpSettingsLayoutBindingImpl;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import java.util.ArrayList;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
    /**
     * Maps layout resource ids to local indexes; SparseIntArray.get returns 0 for unknown ids, so
     * 0 means "not handled here".
     */
    private static final SparseIntArray sparseLayoutIds = new SparseIntArray(1);

    static {
        sparseLayoutIds.put(R.layout.frp_settings_layout, 1);
    }

    @Override
    public List<DataBinderMapper> collectDependencies() {
        ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
        // Lets the binding framework also search the library's own mapper for layouts it handles.
        result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
        return result;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        int localizedLayoutId = sparseLayoutIds.get(layoutId);
        // For example, frp_settings_layout gives 1 and a binding is built; any other layout gives
        // 0 and falls through to null.
        if(localizedLayoutId > 0) {
            Object tag = view.getTag();
            if(tag == null) {
                throw new RuntimeException("view must have a tag");
            } else {
                switch(localizedLayoutId) {
                    case 1: 
                        // The tag must match the generated form exactly; a known layout with
                        // another tag is an error rather than null.
                        if ("layout/frp_settings_layout_0".equals(tag)) {
                            return new FrpSettingsLayoutBindingImpl(component, view);
                        }
                        throw new IllegalArgumentException("The tag for frp_settings_layout is invalid. Received: " + tag);
                }
            }
        }
        return null;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
        // Only checks the first view's tag for a known layout, then returns null in every case.
        if(views != null && views.length != 0) {
            if(sparseLayoutIds.get(layoutId) > 0) {
                if(views[0].getTag() == null) {
                    throw new RuntimeException("view must have a tag");
                }
            }
        }
        return null;
    }

    @Override
    public int getLayoutId(String tag) {
        // Reverse lookup from tag to layout id, with 0 for an unknown tag.
        return "layout/frp_settings_layout_0".equals(tag) ? R.layout.frp_settings_layout : 0;
    }

    @Override
    public String convertBrIdToString(int localId) {
        // The layout binds no variables, so there are no BR ids to name.
        return null;
    }
}
