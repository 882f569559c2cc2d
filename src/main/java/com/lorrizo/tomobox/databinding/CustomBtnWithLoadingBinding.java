/*
 * Holds typed references to the views of the custom_btn_with_loading layout. Either inflate method
 * expands that layout and hands its root to bind. bind looks up the two child views by ID and
 * wraps them with the root. If a required child is absent, binding stops with an exception that
 * names its resource ID.
 */
package com.lorrizo.tomobox.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lorrizo.tomobox.R;

public final class CustomBtnWithLoadingBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView customBtnLoadingImage;

  @NonNull
  public final TextView customBtnTextView;

  /**
   * This is the same object as rootView. bind casts the root itself for this field instead of
   * searching for it among the children.
   */
  @NonNull
  public final ConstraintLayout customBtnWithLoadingRoot;

  private CustomBtnWithLoadingBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView customBtnLoadingImage, @NonNull TextView customBtnTextView,
      @NonNull ConstraintLayout customBtnWithLoadingRoot) {
    this.rootView = rootView;
    this.customBtnLoadingImage = customBtnLoadingImage;
    this.customBtnTextView = customBtnTextView;
    this.customBtnWithLoadingRoot = customBtnWithLoadingRoot;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CustomBtnWithLoadingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CustomBtnWithLoadingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here, so parent only supplies layout parameters for the new
    // root. When attachment is requested, addView below performs it. Passing true with a null
    // parent fails at that addView call.
    View root = inflater.inflate(R.layout.custom_btn_with_loading, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CustomBtnWithLoadingBinding bind(@NonNull View rootView) {
    int id;
    // Each step stores its ID before the lookup, so after a break id still holds the first view
    // that was not found. For example, if the image is present but the text view is absent, the
    // message names customBtnTextView.
    missingId: {
      id = R.id.customBtnLoadingImage;
      ImageView customBtnLoadingImage = ViewBindings.findChildViewById(rootView, id);
      if (customBtnLoadingImage == null) {
        break missingId;
      }

      id = R.id.customBtnTextView;
      TextView customBtnTextView = ViewBindings.findChildViewById(rootView, id);
      if (customBtnTextView == null) {
        break missingId;
      }

      ConstraintLayout customBtnWithLoadingRoot = (ConstraintLayout) rootView;

      return new CustomBtnWithLoadingBinding((ConstraintLayout) rootView, customBtnLoadingImage,
          customBtnTextView, customBtnWithLoadingRoot);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
