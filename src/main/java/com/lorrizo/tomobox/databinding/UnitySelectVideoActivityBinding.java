/*
 * Holds typed references to the eleven named child views of the unity_select_video_activity layout
 * and to its ConstraintLayout root. These are six CustomStrokeTextViews, two nested
 * ConstraintLayouts, a CustomBtnWithLoading, an ImageView and a RecyclerView. Callers either
 * inflate the layout through inflate, which always ends in bind, or call bind on a tree they
 * already have. bind resolves the ids once each, in declaration order, and throws on the first
 * missing one. On any instance it returns, all public fields are non-null. The class keeps no
 * other state and does no work beyond the lookups.
 */
package com.lorrizo.tomobox.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lorrizo.tomobox.R;
import com.lorrizo.tomobox.utils.CustomBtnWithLoading;
import com.lorrizo.tomobox.utils.CustomStrokeTextView;

public final class UnitySelectVideoActivityBinding implements ViewBinding {
  /**
   * Private, and exposed only through getRoot, which narrows the return type to ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final CustomStrokeTextView noPermissionBtn;

  @NonNull
  public final CustomStrokeTextView noPermissionTextView;

  /**
   * This and the other nested layout are found by id, the same way as the leaf views.
   * findChildViewById searches the whole subtree, so the views need not be direct children of the
   * root.
   */
  @NonNull
  public final ConstraintLayout permissionLayout;

  @NonNull
  public final CustomBtnWithLoading selectBtn;

  @NonNull
  public final CustomStrokeTextView selectVideoEmptyTextLand;

  @NonNull
  public final CustomStrokeTextView title;

  @NonNull
  public final CustomStrokeTextView tvPermission;

  @NonNull
  public final CustomStrokeTextView tvPermissionTitle;

  @NonNull
  public final ConstraintLayout unitySelectVideoLandTopView;

  @NonNull
  public final ImageView unitySelectVideoPLandBack;

  /**
   * Only the view is held here; this class sets no adapter or layout manager on it.
   */
  @NonNull
  public final RecyclerView unitySelectVideoRecyclerviewLand;

  /**
   * Private, so every instance comes from bind and has passed its null checks.
   */
  private UnitySelectVideoActivityBinding(@NonNull ConstraintLayout rootView,
      @NonNull CustomStrokeTextView noPermissionBtn,
      @NonNull CustomStrokeTextView noPermissionTextView,
      @NonNull ConstraintLayout permissionLayout, @NonNull CustomBtnWithLoading selectBtn,
      @NonNull CustomStrokeTextView selectVideoEmptyTextLand, @NonNull CustomStrokeTextView title,
      @NonNull CustomStrokeTextView tvPermission, @NonNull CustomStrokeTextView tvPermissionTitle,
      @NonNull ConstraintLayout unitySelectVideoLandTopView,
      @NonNull ImageView unitySelectVideoPLandBack,
      @NonNull RecyclerView unitySelectVideoRecyclerviewLand) {
    this.rootView = rootView;
    this.noPermissionBtn = noPermissionBtn;
    this.noPermissionTextView = noPermissionTextView;
    this.permissionLayout = permissionLayout;
    this.selectBtn = selectBtn;
    this.selectVideoEmptyTextLand = selectVideoEmptyTextLand;
    this.title = title;
    this.tvPermission = tvPermission;
    this.tvPermissionTitle = tvPermissionTitle;
    this.unitySelectVideoLandTopView = unitySelectVideoLandTopView;
    this.unitySelectVideoPLandBack = unitySelectVideoPLandBack;
    this.unitySelectVideoRecyclerviewLand = unitySelectVideoRecyclerviewLand;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static UnitySelectVideoActivityBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as the three-argument form with no parent, so the root gets no parent layout params and
    // stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static UnitySelectVideoActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false always returns the layout's own root, even when a parent
    // is given. The parent is then used only to build layout params.
    View root = inflater.inflate(R.layout.unity_select_video_activity, parent, false);
    if (attachToParent) {
      // A true attachToParent needs a non-null parent, since addView is called on it directly.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static UnitySelectVideoActivityBinding bind(@NonNull View rootView) {
    // On a missing child view, break out with its id for the error message.
    int id;
    missingId: {
      // id is reassigned before each lookup, so after a break it names the first missing view. For
      // example, if tvPermission is absent, the message names tvPermission, and the three views
      // after it are never checked.
      id = R.id.noPermissionBtn;
      // Field types must match the view classes in the layout. findChildViewById returns its
      // result through an unchecked generic cast, so a mismatch surfaces here as a
      // ClassCastException.
      CustomStrokeTextView noPermissionBtn = ViewBindings.findChildViewById(rootView, id);
      if (noPermissionBtn == null) {
        break missingId;
      }

      id = R.id.noPermissionTextView;
      CustomStrokeTextView noPermissionTextView = ViewBindings.findChildViewById(rootView, id);
      if (noPermissionTextView == null) {
        break missingId;
      }

      id = R.id.permissionLayout;
      ConstraintLayout permissionLayout = ViewBindings.findChildViewById(rootView, id);
      if (permissionLayout == null) {
        break missingId;
      }

      id = R.id.selectBtn;
      CustomBtnWithLoading selectBtn = ViewBindings.findChildViewById(rootView, id);
      if (selectBtn == null) {
        break missingId;
      }

      id = R.id.selectVideoEmptyTextLand;
      CustomStrokeTextView selectVideoEmptyTextLand = ViewBindings.findChildViewById(rootView, id);
      if (selectVideoEmptyTextLand == null) {
        break missingId;
      }

      id = R.id.title;
      CustomStrokeTextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.tvPermission;
      CustomStrokeTextView tvPermission = ViewBindings.findChildViewById(rootView, id);
      if (tvPermission == null) {
        break missingId;
      }

      id = R.id.tvPermissionTitle;
      CustomStrokeTextView tvPermissionTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvPermissionTitle == null) {
        break missingId;
      }

      id = R.id.unitySelectVideoLandTopView;
      ConstraintLayout unitySelectVideoLandTopView = ViewBindings.findChildViewById(rootView, id);
      if (unitySelectVideoLandTopView == null) {
        break missingId;
      }

      id = R.id.unitySelectVideoPLandBack;
      ImageView unitySelectVideoPLandBack = ViewBindings.findChildViewById(rootView, id);
      if (unitySelectVideoPLandBack == null) {
        break missingId;
      }

      id = R.id.unitySelectVideoRecyclerviewLand;
      RecyclerView unitySelectVideoRecyclerviewLand = ViewBindings.findChildViewById(rootView, id);
      if (unitySelectVideoRecyclerviewLand == null) {
        break missingId;
      }

      // The root is cast rather than looked up; a root of any other type throws
      // ClassCastException.
      return new UnitySelectVideoActivityBinding((ConstraintLayout) rootView, noPermissionBtn,
          noPermissionTextView, permissionLayout, selectBtn, selectVideoEmptyTextLand, title,
          tvPermission, tvPermissionTitle, unitySelectVideoLandTopView, unitySelectVideoPLandBack,
          unitySelectVideoRecyclerviewLand);
    }
    // Turns the id back into its resource name so the exception message names the absent view
    // rather than a bare number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
