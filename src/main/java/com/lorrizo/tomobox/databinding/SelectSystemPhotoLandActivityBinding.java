/*
 * Binds the select_system_photo_land_activity layout's views to typed fields under a
 * ConstraintLayout root. The inflate overloads build the tree and pass its root to bind, which
 * resolves thirteen child views in a fixed order and hands them to the private constructor, so a
 * returned binding has every field non-null. The first absent id ends binding with a
 * NullPointerException that names it. Its fields match SelectPhotoCropLandActivityBinding minus
 * cslRoot, permissionLayout, tvPermission and tvPermissionTitle, and its root is a
 * ConstraintLayout rather than a FrameLayout.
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

/**
 * The constructor is private, so only bind can create instances; the fields are final, so a
 * binding keeps referring to the views found at bind time.
 */
public final class SelectSystemPhotoLandActivityBinding implements ViewBinding 
{
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final CustomBtnWithLoading btnBackGround;

  @NonNull
  public final CustomBtnWithLoading btnDone;

  @NonNull
  public final CustomBtnWithLoading btnOpenSetting;

  /**
   * Bound as plain View, so the id may belong to any view class without a cast failure.
   */
  @NonNull
  public final View chatImageGrayMask;

  @NonNull
  public final ConstraintLayout dropDownTip;

  @NonNull
  public final ImageView dropDownTriangle;

  @NonNull
  public final ImageView dropUpTriangle;

  @NonNull
  public final ImageView ivClockInBack;

  /**
   * bind only finds the two RecyclerViews; adapters and layout managers are left for the caller to
   * set.
   */
  @NonNull
  public final RecyclerView rvChooseAlbumGroup;

  @NonNull
  public final RecyclerView rvClockIn;

  @NonNull
  public final CustomStrokeTextView tvClockEmpty;

  @NonNull
  public final CustomStrokeTextView tvClockInTitle;

  @NonNull
  public final CustomStrokeTextView tvNoAccess;

  /**
   * Copies each argument to its field without checks; the non-null contract is met because bind
   * breaks out before calling this if any lookup returns null.
   */
  private SelectSystemPhotoLandActivityBinding(@NonNull ConstraintLayout rootView,
      @NonNull CustomBtnWithLoading btnBackGround, @NonNull CustomBtnWithLoading btnDone,
      @NonNull CustomBtnWithLoading btnOpenSetting, @NonNull View chatImageGrayMask,
      @NonNull ConstraintLayout dropDownTip, @NonNull ImageView dropDownTriangle,
      @NonNull ImageView dropUpTriangle, @NonNull ImageView ivClockInBack,
      @NonNull RecyclerView rvChooseAlbumGroup, @NonNull RecyclerView rvClockIn,
      @NonNull CustomStrokeTextView tvClockEmpty, @NonNull CustomStrokeTextView tvClockInTitle,
      @NonNull CustomStrokeTextView tvNoAccess) {
    this.rootView = rootView;
    this.btnBackGround = btnBackGround;
    this.btnDone = btnDone;
    this.btnOpenSetting = btnOpenSetting;
    this.chatImageGrayMask = chatImageGrayMask;
    this.dropDownTip = dropDownTip;
    this.dropDownTriangle = dropDownTriangle;
    this.dropUpTriangle = dropUpTriangle;
    this.ivClockInBack = ivClockInBack;
    this.rvChooseAlbumGroup = rvChooseAlbumGroup;
    this.rvClockIn = rvClockIn;
    this.tvClockEmpty = tvClockEmpty;
    this.tvClockInTitle = tvClockInTitle;
    this.tvNoAccess = tvNoAccess;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Same as the three-argument overload with a null parent and no attaching, so parent is never
   * touched and the caller must place getRoot() itself.
   */
  @NonNull
  public static SelectSystemPhotoLandActivityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SelectSystemPhotoLandActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false regardless of attachToParent so the returned view is this layout's
    // root, which bind then casts; with true the inflater would return the parent instead.
    View root = inflater.inflate(R.layout.select_system_photo_land_activity, parent, false);
    // Attaching before bind means a missing-view exception leaves the root already added to
    // parent; a true attachToParent with a null parent throws NullPointerException here.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SelectSystemPhotoLandActivityBinding bind(@NonNull View rootView) {
    // Looks up each required child view in turn; stops at the first missing id.
    int id;
    // e.g. if only tvClockInTitle is absent, the first eleven lookups succeed, id then holds
    // R.id.tvClockInTitle, and the break skips the tvNoAccess lookup entirely.
    missingId: {
      id = R.id.btnBackGround;
      CustomBtnWithLoading btnBackGround = ViewBindings.findChildViewById(rootView, id);
      if (btnBackGround == null) {
        break missingId;
      }

      id = R.id.btnDone;
      CustomBtnWithLoading btnDone = ViewBindings.findChildViewById(rootView, id);
      if (btnDone == null) {
        break missingId;
      }

      id = R.id.btnOpenSetting;
      CustomBtnWithLoading btnOpenSetting = ViewBindings.findChildViewById(rootView, id);
      if (btnOpenSetting == null) {
        break missingId;
      }

      id = R.id.chatImageGrayMask;
      View chatImageGrayMask = ViewBindings.findChildViewById(rootView, id);
      if (chatImageGrayMask == null) {
        break missingId;
      }

      id = R.id.dropDownTip;
      ConstraintLayout dropDownTip = ViewBindings.findChildViewById(rootView, id);
      if (dropDownTip == null) {
        break missingId;
      }

      id = R.id.dropDownTriangle;
      ImageView dropDownTriangle = ViewBindings.findChildViewById(rootView, id);
      if (dropDownTriangle == null) {
        break missingId;
      }

      id = R.id.dropUpTriangle;
      ImageView dropUpTriangle = ViewBindings.findChildViewById(rootView, id);
      if (dropUpTriangle == null) {
        break missingId;
      }

      id = R.id.ivClockInBack;
      ImageView ivClockInBack = ViewBindings.findChildViewById(rootView, id);
      if (ivClockInBack == null) {
        break missingId;
      }

      id = R.id.rvChooseAlbumGroup;
      RecyclerView rvChooseAlbumGroup = ViewBindings.findChildViewById(rootView, id);
      if (rvChooseAlbumGroup == null) {
        break missingId;
      }

      id = R.id.rvClockIn;
      RecyclerView rvClockIn = ViewBindings.findChildViewById(rootView, id);
      if (rvClockIn == null) {
        break missingId;
      }

      id = R.id.tvClockEmpty;
      CustomStrokeTextView tvClockEmpty = ViewBindings.findChildViewById(rootView, id);
      if (tvClockEmpty == null) {
        break missingId;
      }

      id = R.id.tvClockInTitle;
      CustomStrokeTextView tvClockInTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvClockInTitle == null) {
        break missingId;
      }

      id = R.id.tvNoAccess;
      CustomStrokeTextView tvNoAccess = ViewBindings.findChildViewById(rootView, id);
      if (tvNoAccess == null) {
        break missingId;
      }

      // The ConstraintLayout cast sits after all lookups, so a root of another class throws
      // ClassCastException only when every child id is present.
      return new SelectSystemPhotoLandActivityBinding((ConstraintLayout) rootView, btnBackGround,
          btnDone, btnOpenSetting, chatImageGrayMask, dropDownTip, dropDownTriangle, dropUpTriangle,
          ivClockInBack, rvChooseAlbumGroup, rvClockIn, tvClockEmpty, tvClockInTitle, tvNoAccess);
    }
    // Resolves the recorded id to its resource name so the message identifies the view instead of
    // showing an integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
