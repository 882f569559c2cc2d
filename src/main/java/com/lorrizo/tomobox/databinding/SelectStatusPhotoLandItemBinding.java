/*
 * Binds the select_status_photo_land_item layout, whose ConstraintLayout root holds a CardView,
 * three ImageViews and a plain View, to typed fields. The inflate overloads create the tree and
 * defer to bind. bind resolves the five ids in order and builds the binding only when each is
 * present; otherwise it throws a NullPointerException naming the first absent id. The
 * three-argument inflate lets the caller pass a parent for layout params without attaching, or
 * attach at once.
 */
package com.lorrizo.tomobox.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lorrizo.tomobox.R;

public final class SelectStatusPhotoLandItemBinding implements ViewBinding 
{
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final CardView cvClockIn;

  @NonNull
  public final ImageView ivClockIn;

  @NonNull
  public final ImageView ivFavorite;

  @NonNull
  public final ImageView ivSelectPhotoSelect;

  /**
   * Typed as plain View, so any view class under this id satisfies the lookup; only the CardView
   * and ImageView fields impose a class.
   */
  @NonNull
  public final View vSelectPhotoSelect;

  private SelectStatusPhotoLandItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull CardView cvClockIn, @NonNull ImageView ivClockIn, @NonNull ImageView ivFavorite,
      @NonNull ImageView ivSelectPhotoSelect, @NonNull View vSelectPhotoSelect) {
    this.rootView = rootView;
    this.cvClockIn = cvClockIn;
    this.ivClockIn = ivClockIn;
    this.ivFavorite = ivFavorite;
    this.ivSelectPhotoSelect = ivSelectPhotoSelect;
    this.vSelectPhotoSelect = vSelectPhotoSelect;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SelectStatusPhotoLandItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SelectStatusPhotoLandItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is kept false so the inflater returns the item root itself; a given parent only
    // supplies layout params unless attachToParent is true, which then requires parent to be
    // non-null.
    View root = inflater.inflate(R.layout.select_status_photo_land_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SelectStatusPhotoLandItemBinding bind(@NonNull View rootView) {
    // Looks up each required child view in turn; stops at the first missing id.
    int id;
    // e.g. with ivFavorite and vSelectPhotoSelect both absent, id holds R.id.ivFavorite when the
    // break fires, and that name is reported.
    missingId: {
      id = R.id.cvClockIn;
      CardView cvClockIn = ViewBindings.findChildViewById(rootView, id);
      if (cvClockIn == null) {
        break missingId;
      }

      id = R.id.ivClockIn;
      ImageView ivClockIn = ViewBindings.findChildViewById(rootView, id);
      if (ivClockIn == null) {
        break missingId;
      }

      id = R.id.ivFavorite;
      ImageView ivFavorite = ViewBindings.findChildViewById(rootView, id);
      if (ivFavorite == null) {
        break missingId;
      }

      id = R.id.ivSelectPhotoSelect;
      ImageView ivSelectPhotoSelect = ViewBindings.findChildViewById(rootView, id);
      if (ivSelectPhotoSelect == null) {
        break missingId;
      }

      id = R.id.vSelectPhotoSelect;
      View vSelectPhotoSelect = ViewBindings.findChildViewById(rootView, id);
      if (vSelectPhotoSelect == null) {
        break missingId;
      }

      // The root cast happens last, so a root that is not a ConstraintLayout fails with
      // ClassCastException only after all five views are found.
      return new SelectStatusPhotoLandItemBinding((ConstraintLayout) rootView, cvClockIn, ivClockIn,
          ivFavorite, ivSelectPhotoSelect, vSelectPhotoSelect);
    }
    // getResourceName maps the int back to the id's declared name so the exception message can be
    // matched to the layout.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
