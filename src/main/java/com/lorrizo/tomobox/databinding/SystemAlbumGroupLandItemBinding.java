/*
 * Binds the system_album_group_land_item layout, a ConstraintLayout root with two ImageViews and
 * two CustomStrokeTextViews, to typed fields. The inflate overloads build the tree and pass its
 * root to bind. bind looks the four ids up in order, constructs the binding only if all are found
 * and otherwise throws a NullPointerException naming the first one absent.
 */
package com.lorrizo.tomobox.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lorrizo.tomobox.R;
import com.lorrizo.tomobox.utils.CustomStrokeTextView;

public final class SystemAlbumGroupLandItemBinding implements ViewBinding 
{
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView albumGroupSelected;

  @NonNull
  public final ImageView ivHeaderImg;

  /**
   * Both text fields are CustomStrokeTextView; a view of another class under these ids makes the
   * typed assignment in bind throw ClassCastException.
   */
  @NonNull
  public final CustomStrokeTextView tvAlbumGroupCount;

  @NonNull
  public final CustomStrokeTextView tvAlbumGroupName;

  private SystemAlbumGroupLandItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView albumGroupSelected, @NonNull ImageView ivHeaderImg,
      @NonNull CustomStrokeTextView tvAlbumGroupCount,
      @NonNull CustomStrokeTextView tvAlbumGroupName) {
    this.rootView = rootView;
    this.albumGroupSelected = albumGroupSelected;
    this.ivHeaderImg = ivHeaderImg;
    this.tvAlbumGroupCount = tvAlbumGroupCount;
    this.tvAlbumGroupName = tvAlbumGroupName;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SystemAlbumGroupLandItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SystemAlbumGroupLandItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot false keeps the returned view as this item's root even when a parent is given
    // for layout params; attaching, if asked, is done by addView next, which needs parent
    // non-null.
    View root = inflater.inflate(R.layout.system_album_group_land_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SystemAlbumGroupLandItemBinding bind(@NonNull View rootView) {
    // Looks up each required child view in turn; stops at the first missing id.
    int id;
    // e.g. if ivHeaderImg is missing, albumGroupSelected is found, id is then set to
    // R.id.ivHeaderImg, the lookup returns null and that id is the one reported.
    missingId: {
      id = R.id.albumGroupSelected;
      ImageView albumGroupSelected = ViewBindings.findChildViewById(rootView, id);
      if (albumGroupSelected == null) {
        break missingId;
      }

      id = R.id.ivHeaderImg;
      ImageView ivHeaderImg = ViewBindings.findChildViewById(rootView, id);
      if (ivHeaderImg == null) {
        break missingId;
      }

      id = R.id.tvAlbumGroupCount;
      CustomStrokeTextView tvAlbumGroupCount = ViewBindings.findChildViewById(rootView, id);
      if (tvAlbumGroupCount == null) {
        break missingId;
      }

      id = R.id.tvAlbumGroupName;
      CustomStrokeTextView tvAlbumGroupName = ViewBindings.findChildViewById(rootView, id);
      if (tvAlbumGroupName == null) {
        break missingId;
      }

      // Casts the root only after all four children are found; a root of another class throws
      // ClassCastException here.
      return new SystemAlbumGroupLandItemBinding((ConstraintLayout) rootView, albumGroupSelected,
          ivHeaderImg, tvAlbumGroupCount, tvAlbumGroupName);
    }
    // The message uses the resource name, not the integer id, so the failing view can be matched
    // to the layout.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
