/*
 * Holds typed references to the two image views of the feed_photo_detail_adapter_item layout under
 * a ConstraintLayout root. inflate expands the layout and hands its root to bind. bind requires
 * both views to be present and throws with the missing view's resource name if either is absent.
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

import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.github.chrisbanes.photoview.PhotoView;
import com.lorrizo.tomobox.R;

public final class FeedPhotoDetailAdapterItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final PhotoView ivAvatarDetail;

  /**
   * This view and ivAvatarDetail are both required. bind cannot produce a holder that has only one
   * of them.
   */
  @NonNull
  public final SubsamplingScaleImageView ivAvatarDetailLarge;

  private FeedPhotoDetailAdapterItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull PhotoView ivAvatarDetail, @NonNull SubsamplingScaleImageView ivAvatarDetailLarge) {
    this.rootView = rootView;
    this.ivAvatarDetail = ivAvatarDetail;
    this.ivAvatarDetailLarge = ivAvatarDetailLarge;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FeedPhotoDetailAdapterItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FeedPhotoDetailAdapterItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only informs the new view's layout parameters. addView attaches it solely when
    // attachToParent is true, which needs a non-null parent.
    View root = inflater.inflate(R.layout.feed_photo_detail_adapter_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FeedPhotoDetailAdapterItemBinding bind(@NonNull View rootView) {
    int id;
    // The lookups run in field order: ivAvatarDetail first, then ivAvatarDetailLarge. If both are
    // absent, the message names ivAvatarDetail, because the first failed check breaks out before
    // the second lookup.
    missingId: {
      id = R.id.ivAvatarDetail;
      PhotoView ivAvatarDetail = ViewBindings.findChildViewById(rootView, id);
      if (ivAvatarDetail == null) {
        break missingId;
      }

      id = R.id.ivAvatarDetailLarge;
      SubsamplingScaleImageView ivAvatarDetailLarge = ViewBindings.findChildViewById(rootView, id);
      if (ivAvatarDetailLarge == null) {
        break missingId;
      }

      // The root is cast to ConstraintLayout. A root of any other type throws ClassCastException
      // at this point.
      return new FeedPhotoDetailAdapterItemBinding((ConstraintLayout) rootView, ivAvatarDetail,
          ivAvatarDetailLarge);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
