package com.lorrizo.tomobox;

import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

/**
 * What the data-binding compiler would generate: each data-binding layout id to its binding Impl,
 * checked against the root's processed tag.
 */
public class DataBinderMapperImpl extends DataBinderMapper {

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        Object tag = view.getTag();
        // One line a layout: if (layoutId == R.layout.x && "layout/x_0".equals(tag)) return new XBindingImpl(component, view);
        if (layoutId == R.layout.bud_new_refresh_loading_layout && "layout/bud_new_refresh_loading_layout_0".equals(tag)) return new com.lorrizo.tomobox.databinding.BudNewRefreshLoadingLayoutBindingImpl(component, view);
        if (layoutId == R.layout.unity_player_activity && "layout/unity_player_activity_0".equals(tag)) return new com.lorrizo.tomobox.databinding.UnityPlayerActivityBindingImpl(component, view);
        return null;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
        return null;
    }

    @Override
    public int getLayoutId(String tag) {
        return 0;
    }

    @Override
    public String convertBrIdToString(int id) {
        return id == 1 ? "viewModel" : null;
    }
}
