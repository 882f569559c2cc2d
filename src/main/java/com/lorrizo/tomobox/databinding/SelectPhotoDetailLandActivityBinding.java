/*
 * Binds the four child views of the select_photo_detail_land_activity layout, a BannerViewPager
 * and three ImageViews, to typed fields under a ConstraintLayout root. inflate builds the tree and
 * passes its root to bind, which looks the four ids up in order and constructs the binding only
 * when all are found. Otherwise it throws a NullPointerException naming the first absent id.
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
import com.zhpan.bannerview.BannerViewPager;

public final class SelectPhotoDetailLandActivityBinding implements ViewBinding 
{
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Typed as BannerViewPager rather than ImageView; if the layout gives this id to a view of
   * another class, the assignment in bind throws ClassCastException.
   */
  @NonNull
  public final BannerViewPager ivAvatarDetail;

  @NonNull
  public final ImageView ivClockInDetailLandBack;

  @NonNull
  public final ImageView ivClockInFavorites;

  @NonNull
  public final ImageView ivSelectPhotoStatus;

  private SelectPhotoDetailLandActivityBinding(@NonNull ConstraintLayout rootView,
      @NonNull BannerViewPager ivAvatarDetail, @NonNull ImageView ivClockInDetailLandBack,
      @NonNull ImageView ivClockInFavorites, @NonNull ImageView ivSelectPhotoStatus) {
    this.rootView = rootView;
    this.ivAvatarDetail = ivAvatarDetail;
    this.ivClockInDetailLandBack = ivClockInDetailLandBack;
    this.ivClockInFavorites = ivClockInFavorites;
    this.ivSelectPhotoStatus = ivSelectPhotoStatus;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SelectPhotoDetailLandActivityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SelectPhotoDetailLandActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only supplies layout params while attachToRoot stays false, which keeps the return
    // value the layout root; a true attachToParent with a null parent fails at addView.
    View root = inflater.inflate(R.layout.select_photo_detail_land_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SelectPhotoDetailLandActivityBinding bind(@NonNull View rootView) {
    // Looks up each required child view in turn; stops at the first missing id.
    int id;
    // id always names the lookup in progress, so after a break it is the id reported below; e.g.
    // with ivClockInFavorites missing, the first two lookups succeed and the message names
    // ivClockInFavorites.
    missingId: {
      id = R.id.ivAvatarDetail;
      BannerViewPager ivAvatarDetail = ViewBindings.findChildViewById(rootView, id);
      if (ivAvatarDetail == null) {
        break missingId;
      }

      id = R.id.ivClockInDetailLandBack;
      ImageView ivClockInDetailLandBack = ViewBindings.findChildViewById(rootView, id);
      if (ivClockInDetailLandBack == null) {
        break missingId;
      }

      id = R.id.ivClockInFavorites;
      ImageView ivClockInFavorites = ViewBindings.findChildViewById(rootView, id);
      if (ivClockInFavorites == null) {
        break missingId;
      }

      id = R.id.ivSelectPhotoStatus;
      ImageView ivSelectPhotoStatus = ViewBindings.findChildViewById(rootView, id);
      if (ivSelectPhotoStatus == null) {
        break missingId;
      }

      // Reached only when all four lookups succeeded; the cast throws ClassCastException if
      // rootView is not a ConstraintLayout.
      return new SelectPhotoDetailLandActivityBinding((ConstraintLayout) rootView, ivAvatarDetail,
          ivClockInDetailLandBack, ivClockInFavorites, ivSelectPhotoStatus);
    }
    // Turns the failed int id into its resource name so the message is readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
