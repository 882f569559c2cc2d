/*
 * Abstract data-binding class for the bud_new_refresh_loading_layout layout, exposing its loading
 * ImageView. Each inflate overload ends in ViewDataBinding.inflateInternal, and each bind overload
 * ends in ViewDataBinding.bind, with a component object. When the caller passes no component,
 * DataBindingUtil's default component is used. The concrete instance is a subclass created by the
 * data-binding library for this layout id.
 */
package com.lorrizo.tomobox.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.lorrizo.tomobox.R;

public abstract class BudNewRefreshLoadingLayoutBinding extends ViewDataBinding {
  @NonNull
  public final ImageView ivBudNewLoading;

  /**
   * _localFieldCount is the number of observable fields the subclass tracks;
   * BudNewRefreshLoadingLayoutBindingImpl passes zero.
   */
  protected BudNewRefreshLoadingLayoutBinding(Object _bindingComponent, View _root,
      int _localFieldCount, @NonNull ImageView ivBudNewLoading) {
    super(_bindingComponent, _root, _localFieldCount);
    this.ivBudNewLoading = ivBudNewLoading;
  }

  @NonNull
  public static BudNewRefreshLoadingLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Fills in the app-wide default component that DataBindingUtil holds.
    return inflate(inflater, parent, attachToParent, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object instead of
   * type DataBindingComponent.
   */
  @Deprecated
  @NonNull
  public static BudNewRefreshLoadingLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent, @Nullable Object component) {
    return ViewDataBinding.<BudNewRefreshLoadingLayoutBinding>inflateInternal(inflater, R.layout.bud_new_refresh_loading_layout, parent, attachToParent, component);
  }

  @NonNull
  public static BudNewRefreshLoadingLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object instead of
   * type DataBindingComponent.
   */
  @Deprecated
  @NonNull
  public static BudNewRefreshLoadingLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // With no parent and attach false, the root is returned detached, and the caller must add it
    // to a hierarchy.
    return ViewDataBinding.<BudNewRefreshLoadingLayoutBinding>inflateInternal(inflater, R.layout.bud_new_refresh_loading_layout, null, false, component);
  }

  @NonNull
  public static BudNewRefreshLoadingLayoutBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object instead of
   * type DataBindingComponent.
   */
  @Deprecated
  public static BudNewRefreshLoadingLayoutBinding bind(@NonNull View view,
      @Nullable Object component) {
    // Casts the generic result of ViewDataBinding.bind, which resolves the binding class
    // registered for this layout id.
    return (BudNewRefreshLoadingLayoutBinding)bind(component, view, R.layout.bud_new_refresh_loading_layout);
  }
}
