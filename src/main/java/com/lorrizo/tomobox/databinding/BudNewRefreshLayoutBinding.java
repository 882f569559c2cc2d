/*
 * Binds the bud_new_refresh_layout layout, a ConstraintLayout that holds one BudNewRefreshLayout
 * child. inflate produces the tree, and bind checks for that child, throwing with its resource
 * name if it is absent. BudRefreshListBinding also calls bind on its refresh include to reach the
 * same child.
 */
package com.lorrizo.tomobox.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lorrizo.tomobox.R;
import com.lorrizo.tomobox.feature.unity.view.BudNewRefreshLayout;

public final class BudNewRefreshLayoutBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final BudNewRefreshLayout budNrlTopView;

  @NonNull
  public final ConstraintLayout cslRoot;

  private BudNewRefreshLayoutBinding(@NonNull ConstraintLayout rootView,
      @NonNull BudNewRefreshLayout budNrlTopView, @NonNull ConstraintLayout cslRoot) {
    this.rootView = rootView;
    this.budNrlTopView = budNrlTopView;
    this.cslRoot = cslRoot;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BudNewRefreshLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BudNewRefreshLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is added to the parent only after inflation, and only when asked, so bind always
    // receives the layout root itself.
    View root = inflater.inflate(R.layout.bud_new_refresh_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BudNewRefreshLayoutBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.bud_nrl_top_view;
      BudNewRefreshLayout budNrlTopView = ViewBindings.findChildViewById(rootView, id);
      if (budNrlTopView == null) {
        break missingId;
      }

      // cslRoot is the root cast rather than a looked-up child, so this field and getRoot return
      // the same object; a root that is not a ConstraintLayout throws ClassCastException here.
      ConstraintLayout cslRoot = (ConstraintLayout) rootView;

      return new BudNewRefreshLayoutBinding((ConstraintLayout) rootView, budNrlTopView, cslRoot);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
