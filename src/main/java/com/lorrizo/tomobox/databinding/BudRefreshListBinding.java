/*
 * Binds the bud_refresh_list layout: a ConstraintLayout root with a SmartRefreshLayout, a
 * RecyclerView, a LinearLayout holding a CustomStrokeTextView, and two included layouts. bind
 * resolves each child by id in order. For the two includes it wraps the found view in its own
 * binding, so callers reach their inner views through refresh and loadMore. If any id is missing,
 * bind throws naming the first one.
 */
package com.lorrizo.tomobox.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lorrizo.tomobox.R;
import com.lorrizo.tomobox.utils.CustomStrokeTextView;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

public final class BudRefreshListBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout emptyLayout;

  /**
   * Nested binding over the included footer; its getRoot is the view found under the loadMore id.
   */
  @NonNull
  public final BudNewRefreshLayoutBottomBinding loadMore;

  @NonNull
  public final BudNewRefreshLayoutBinding refresh;

  @NonNull
  public final RecyclerView rlList;

  @NonNull
  public final SmartRefreshLayout srlRoot;

  @NonNull
  public final CustomStrokeTextView tvEmpty;

  private BudRefreshListBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayout emptyLayout, @NonNull BudNewRefreshLayoutBottomBinding loadMore,
      @NonNull BudNewRefreshLayoutBinding refresh, @NonNull RecyclerView rlList,
      @NonNull SmartRefreshLayout srlRoot, @NonNull CustomStrokeTextView tvEmpty) {
    this.rootView = rootView;
    this.emptyLayout = emptyLayout;
    this.loadMore = loadMore;
    this.refresh = refresh;
    this.rlList = rlList;
    this.srlRoot = srlRoot;
    this.tvEmpty = tvEmpty;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BudRefreshListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BudRefreshListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.bud_refresh_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BudRefreshListBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.emptyLayout;
      LinearLayout emptyLayout = ViewBindings.findChildViewById(rootView, id);
      if (emptyLayout == null) {
        break missingId;
      }

      id = R.id.loadMore;
      // Looked up as a plain View because it is only handed to the nested bind, which casts it to
      // ConstraintLayout.
      View loadMore = ViewBindings.findChildViewById(rootView, id);
      if (loadMore == null) {
        break missingId;
      }
      // The nested bind can throw on its own: if the include lacks bud_bottom_text or
      // bud_newrefreshLayout, the exception names that inner id rather than loadMore, and the
      // remaining lookups here never run.
      BudNewRefreshLayoutBottomBinding binding_loadMore = BudNewRefreshLayoutBottomBinding.bind(loadMore);

      id = R.id.refresh;
      View refresh = ViewBindings.findChildViewById(rootView, id);
      if (refresh == null) {
        break missingId;
      }
      // Likewise, the refresh include must contain bud_nrl_top_view, or the exception names that
      // inner child.
      BudNewRefreshLayoutBinding binding_refresh = BudNewRefreshLayoutBinding.bind(refresh);

      id = R.id.rlList;
      RecyclerView rlList = ViewBindings.findChildViewById(rootView, id);
      if (rlList == null) {
        break missingId;
      }

      id = R.id.srlRoot;
      SmartRefreshLayout srlRoot = ViewBindings.findChildViewById(rootView, id);
      if (srlRoot == null) {
        break missingId;
      }

      id = R.id.tvEmpty;
      CustomStrokeTextView tvEmpty = ViewBindings.findChildViewById(rootView, id);
      if (tvEmpty == null) {
        break missingId;
      }

      return new BudRefreshListBinding((ConstraintLayout) rootView, emptyLayout,
          binding_loadMore, binding_refresh, rlList, srlRoot, tvEmpty);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
