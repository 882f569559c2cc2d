/*
 * Holds typed references to the views of the customs_actionbar_layout layout, whose root is a
 * LinearLayout. The inflate methods expand the layout and pass its root to bind. bind searches
 * beneath that root for eight IDs in a fixed order and builds the holder only when every one is
 * found. Otherwise it throws, naming the first ID that came up empty. Callers then reach each
 * header view through the public final fields.
 */
package com.lorrizo.tomobox.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lorrizo.tomobox.R;
import com.lorrizo.tomobox.utils.CustomBtnWithLoading;
import com.lorrizo.tomobox.utils.CustomStrokeTextView;

public final class CustomsActionbarLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView headerBack;

  @NonNull
  public final CustomBtnWithLoading headerRightBtn;

  @NonNull
  public final ImageView headerRightImage;

  @NonNull
  public final CustomStrokeTextView headerRightText;

  @NonNull
  public final CustomStrokeTextView headerTitle;

  @NonNull
  public final LinearLayout linearHeaderContainer;

  @NonNull
  public final RelativeLayout rightLayout;

  /**
   * This view is looked up by ID beneath the root, so it is a different view from the LinearLayout
   * held in rootView.
   */
  @NonNull
  public final RelativeLayout rlActionBarRoot;

  private CustomsActionbarLayoutBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView headerBack, @NonNull CustomBtnWithLoading headerRightBtn,
      @NonNull ImageView headerRightImage, @NonNull CustomStrokeTextView headerRightText,
      @NonNull CustomStrokeTextView headerTitle, @NonNull LinearLayout linearHeaderContainer,
      @NonNull RelativeLayout rightLayout, @NonNull RelativeLayout rlActionBarRoot) {
    this.rootView = rootView;
    this.headerBack = headerBack;
    this.headerRightBtn = headerRightBtn;
    this.headerRightImage = headerRightImage;
    this.headerRightText = headerRightText;
    this.headerTitle = headerTitle;
    this.linearHeaderContainer = linearHeaderContainer;
    this.rightLayout = rightLayout;
    this.rlActionBarRoot = rlActionBarRoot;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CustomsActionbarLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CustomsActionbarLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed with attachToRoot false so the inflater can resolve the root's layout
    // parameters without attaching it. Attachment happens only through addView when attachToParent
    // is true. That path needs a non-null parent.
    View root = inflater.inflate(R.layout.customs_actionbar_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CustomsActionbarLayoutBinding bind(@NonNull View rootView) {
    int id;
    // The labelled block lets any failed lookup skip straight to the throw at its end. id is set
    // before each lookup, so it identifies the missing view. For example, if header_back and
    // header_right_btn are found but header_right_image is not, the exception names
    // header_right_image and the remaining five lookups never run.
    missingId: {
      id = R.id.header_back;
      ImageView headerBack = ViewBindings.findChildViewById(rootView, id);
      if (headerBack == null) {
        break missingId;
      }

      id = R.id.header_right_btn;
      // The lookup's generic result is cast to the field type on assignment. A view with this ID
      // that is not a CustomBtnWithLoading fails with ClassCastException here instead of reaching
      // the null check.
      CustomBtnWithLoading headerRightBtn = ViewBindings.findChildViewById(rootView, id);
      if (headerRightBtn == null) {
        break missingId;
      }

      id = R.id.header_right_image;
      ImageView headerRightImage = ViewBindings.findChildViewById(rootView, id);
      if (headerRightImage == null) {
        break missingId;
      }

      id = R.id.header_right_text;
      CustomStrokeTextView headerRightText = ViewBindings.findChildViewById(rootView, id);
      if (headerRightText == null) {
        break missingId;
      }

      id = R.id.header_title;
      CustomStrokeTextView headerTitle = ViewBindings.findChildViewById(rootView, id);
      if (headerTitle == null) {
        break missingId;
      }

      id = R.id.linear_header_container;
      LinearLayout linearHeaderContainer = ViewBindings.findChildViewById(rootView, id);
      if (linearHeaderContainer == null) {
        break missingId;
      }

      id = R.id.rightLayout;
      RelativeLayout rightLayout = ViewBindings.findChildViewById(rootView, id);
      if (rightLayout == null) {
        break missingId;
      }

      id = R.id.rlActionBarRoot;
      RelativeLayout rlActionBarRoot = ViewBindings.findChildViewById(rootView, id);
      if (rlActionBarRoot == null) {
        break missingId;
      }

      // The root must be a LinearLayout. Any other root type throws ClassCastException here, after
      // all eight children have already been found.
      return new CustomsActionbarLayoutBinding((LinearLayout) rootView, headerBack, headerRightBtn,
          headerRightImage, headerRightText, headerTitle, linearHeaderContainer, rightLayout,
          rlActionBarRoot);
    }
    // getResourceName turns the numeric ID into its package:type/entry form for the message. It
    // throws Resources.NotFoundException if the ID is unknown to these resources.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
