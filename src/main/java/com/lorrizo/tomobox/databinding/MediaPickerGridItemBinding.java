/*
 * Holds typed references to the thumbnail, two text views and two overlay views of the
 * media_picker_grid_item layout under a FrameLayout root. inflate expands the layout and hands its
 * root to bind. bind requires all five children and throws with the first missing ID's resource
 * name.
 */
package com.lorrizo.tomobox.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lorrizo.tomobox.R;

public final class MediaPickerGridItemBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView ivThumb;

  @NonNull
  public final TextView tvDuration;

  @NonNull
  public final TextView tvIndex;

  /**
   * This field is typed only as View, so any view class with this ID binds here. The same is true
   * of vSelected.
   */
  @NonNull
  public final View vDisabled;

  @NonNull
  public final View vSelected;

  private MediaPickerGridItemBinding(@NonNull FrameLayout rootView, @NonNull ImageView ivThumb,
      @NonNull TextView tvDuration, @NonNull TextView tvIndex, @NonNull View vDisabled,
      @NonNull View vSelected) {
    this.rootView = rootView;
    this.ivThumb = ivThumb;
    this.tvDuration = tvDuration;
    this.tvIndex = tvIndex;
    this.vDisabled = vDisabled;
    this.vSelected = vSelected;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MediaPickerGridItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MediaPickerGridItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so the parent only supplies layout parameters. addView attaches the
    // root when attachToParent is true, which fails if parent is null.
    View root = inflater.inflate(R.layout.media_picker_grid_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MediaPickerGridItemBinding bind(@NonNull View rootView) {
    int id;
    // id is updated before each of the five lookups, so on a break it names the first absent view.
    // For example, if only vSelected is missing, the first four lookups succeed and the message
    // names vSelected.
    missingId: {
      id = R.id.ivThumb;
      ImageView ivThumb = ViewBindings.findChildViewById(rootView, id);
      if (ivThumb == null) {
        break missingId;
      }

      id = R.id.tvDuration;
      TextView tvDuration = ViewBindings.findChildViewById(rootView, id);
      if (tvDuration == null) {
        break missingId;
      }

      id = R.id.tvIndex;
      TextView tvIndex = ViewBindings.findChildViewById(rootView, id);
      if (tvIndex == null) {
        break missingId;
      }

      id = R.id.vDisabled;
      View vDisabled = ViewBindings.findChildViewById(rootView, id);
      if (vDisabled == null) {
        break missingId;
      }

      id = R.id.vSelected;
      View vSelected = ViewBindings.findChildViewById(rootView, id);
      if (vSelected == null) {
        break missingId;
      }

      // The root must be a FrameLayout. Any other type throws ClassCastException here, after every
      // child has been found.
      return new MediaPickerGridItemBinding((FrameLayout) rootView, ivThumb, tvDuration, tvIndex,
          vDisabled, vSelected);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
