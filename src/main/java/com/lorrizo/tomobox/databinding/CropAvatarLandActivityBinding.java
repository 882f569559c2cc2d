/*
 * Binds the crop_avatar_land_activity layout, which holds a ClipViewLayout, a CustomBtnWithLoading
 * and a CustomStrokeTextView under a ConstraintLayout root. Each inflate path goes through bind,
 * which looks up the three children in order. bind builds the binding only when all three are
 * found, and otherwise throws with the first missing id's resource name.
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
import com.lorrizo.tomobox.feature.unity.view.ClipViewLayout;
import com.lorrizo.tomobox.utils.CustomBtnWithLoading;
import com.lorrizo.tomobox.utils.CustomStrokeTextView;

public final class CropAvatarLandActivityBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ClipViewLayout cvlCropAvatar;

  @NonNull
  public final CustomBtnWithLoading doneBtn;

  @NonNull
  public final CustomStrokeTextView tvCropAvatarCancel;

  private CropAvatarLandActivityBinding(@NonNull ConstraintLayout rootView,
      @NonNull ClipViewLayout cvlCropAvatar, @NonNull CustomBtnWithLoading doneBtn,
      @NonNull CustomStrokeTextView tvCropAvatarCancel) {
    this.rootView = rootView;
    this.cvlCropAvatar = cvlCropAvatar;
    this.doneBtn = doneBtn;
    this.tvCropAvatarCancel = tvCropAvatarCancel;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CropAvatarLandActivityBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent, the root's own layout attributes have no parent to turn them into
    // LayoutParams, and the returned root is not attached anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CropAvatarLandActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.crop_avatar_land_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CropAvatarLandActivityBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.cvlCropAvatar;
      // ViewBindings.findChildViewById searches rootView's descendants for the id and returns null
      // when none match, which drives the breaks below; a match of the wrong type instead fails
      // the assignment with ClassCastException.
      ClipViewLayout cvlCropAvatar = ViewBindings.findChildViewById(rootView, id);
      if (cvlCropAvatar == null) {
        break missingId;
      }

      id = R.id.doneBtn;
      CustomBtnWithLoading doneBtn = ViewBindings.findChildViewById(rootView, id);
      if (doneBtn == null) {
        break missingId;
      }

      id = R.id.tvCropAvatarCancel;
      CustomStrokeTextView tvCropAvatarCancel = ViewBindings.findChildViewById(rootView, id);
      if (tvCropAvatarCancel == null) {
        break missingId;
      }

      return new CropAvatarLandActivityBinding((ConstraintLayout) rootView, cvlCropAvatar, doneBtn,
          tvCropAvatarCancel);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
