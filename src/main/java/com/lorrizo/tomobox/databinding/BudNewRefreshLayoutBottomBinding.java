/*
 * Binds the bud_new_refresh_layout_bottom layout, a ConstraintLayout root holding a TextView and a
 * BudNewRefreshLayout. bind finds the two children by id and reuses the root as clNewRoot.
 * BudRefreshListBinding calls bind on its loadMore include to get one of these bindings.
 */
package com.lorrizo.tomobox.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lorrizo.tomobox.R;
import com.lorrizo.tomobox.feature.unity.view.BudNewRefreshLayout;

public final class BudNewRefreshLayoutBottomBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView budBottomText;

  @NonNull
  public final BudNewRefreshLayout budNewrefreshLayout;

  @NonNull
  public final ConstraintLayout clNewRoot;

  private BudNewRefreshLayoutBottomBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView budBottomText, @NonNull BudNewRefreshLayout budNewrefreshLayout,
      @NonNull ConstraintLayout clNewRoot) {
    this.rootView = rootView;
    this.budBottomText = budBottomText;
    this.budNewrefreshLayout = budNewrefreshLayout;
    this.clNewRoot = clNewRoot;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BudNewRefreshLayoutBottomBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BudNewRefreshLayoutBottomBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.bud_new_refresh_layout_bottom, parent, false);
    // When attachToParent is true, parent must be non-null or addView throws NullPointerException;
    // bind then runs on the same root that was just added.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BudNewRefreshLayoutBottomBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    // The text view is checked first, so if both children were absent the exception would name
    // bud_bottom_text.
    missingId: {
      id = R.id.bud_bottom_text;
      TextView budBottomText = ViewBindings.findChildViewById(rootView, id);
      if (budBottomText == null) {
        break missingId;
      }

      id = R.id.bud_newrefreshLayout;
      BudNewRefreshLayout budNewrefreshLayout = ViewBindings.findChildViewById(rootView, id);
      if (budNewrefreshLayout == null) {
        break missingId;
      }

      // clNewRoot needs no lookup because it is the root view cast to ConstraintLayout; it and
      // getRoot return the same instance.
      ConstraintLayout clNewRoot = (ConstraintLayout) rootView;

      return new BudNewRefreshLayoutBottomBinding((ConstraintLayout) rootView, budBottomText,
          budNewrefreshLayout, clNewRoot);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
