/*
 * Holds typed references to the cover image and two text views of the media_picker_album_item
 * layout, rooted in a LinearLayout. inflate expands the layout and passes the root to bind. bind
 * fails with the first missing view's resource name.
 */
package com.lorrizo.tomobox.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lorrizo.tomobox.R;

public final class MediaPickerAlbumItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView ivAlbumCover;

  @NonNull
  public final TextView tvAlbumCount;

  @NonNull
  public final TextView tvAlbumTitle;

  private MediaPickerAlbumItemBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView ivAlbumCover, @NonNull TextView tvAlbumCount,
      @NonNull TextView tvAlbumTitle) {
    this.rootView = rootView;
    this.ivAlbumCover = ivAlbumCover;
    this.tvAlbumCount = tvAlbumCount;
    this.tvAlbumTitle = tvAlbumTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MediaPickerAlbumItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MediaPickerAlbumItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent helps resolve layout parameters without attaching the view. addView attaches it
    // only when attachToParent is true, and that requires a non-null parent.
    View root = inflater.inflate(R.layout.media_picker_album_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MediaPickerAlbumItemBinding bind(@NonNull View rootView) {
    int id;
    // The lookups run in the order ivAlbumCover, tvAlbumCount, tvAlbumTitle. If the count and
    // title are both absent, the message names tvAlbumCount, because the break happens before the
    // title is searched.
    missingId: {
      id = R.id.ivAlbumCover;
      ImageView ivAlbumCover = ViewBindings.findChildViewById(rootView, id);
      if (ivAlbumCover == null) {
        break missingId;
      }

      id = R.id.tvAlbumCount;
      TextView tvAlbumCount = ViewBindings.findChildViewById(rootView, id);
      if (tvAlbumCount == null) {
        break missingId;
      }

      id = R.id.tvAlbumTitle;
      TextView tvAlbumTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvAlbumTitle == null) {
        break missingId;
      }

      // The root must be a LinearLayout. Otherwise the cast throws ClassCastException once all
      // three children are found.
      return new MediaPickerAlbumItemBinding((LinearLayout) rootView, ivAlbumCover, tvAlbumCount,
          tvAlbumTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
