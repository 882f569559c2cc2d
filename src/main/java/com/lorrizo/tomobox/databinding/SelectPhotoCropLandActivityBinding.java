/*
 * Binds the select_photo_crop_land_activity layout's views to typed public fields. The inflate
 * overloads build the view tree and hand its root to bind. bind resolves seventeen child ids in a
 * fixed order and passes the views, with the root cast to FrameLayout, to the private constructor.
 * The first absent id ends binding with a NullPointerException naming it, so a returned binding
 * holds every field non-null and callers read views straight from the fields.
 */
package com.lorrizo.tomobox.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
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
 * The private constructor makes bind, called directly or through inflate, the only way to get an
 * instance.
 */
public final class SelectPhotoCropLandActivityBinding implements ViewBinding 
{
  @NonNull
  private final FrameLayout rootView;

  /**
   * If a view under this id is not a CustomBtnWithLoading, the typed assignment in bind throws
   * ClassCastException instead of the missing-view exception.
   */
  @NonNull
  public final CustomBtnWithLoading btnBackGround;

  @NonNull
  public final CustomBtnWithLoading btnDone;

  @NonNull
  public final CustomBtnWithLoading btnOpenSetting;

  @NonNull
  public final View chatImageGrayMask;

  /**
   * cslRoot, permissionLayout, tvPermission and tvPermissionTitle are required here but not by
   * SelectSystemPhotoLandActivityBinding, whose other fields match these.
   */
  @NonNull
  public final ConstraintLayout cslRoot;

  @NonNull
  public final ConstraintLayout dropDownTip;

  @NonNull
  public final ImageView dropDownTriangle;

  @NonNull
  public final ImageView dropUpTriangle;

  @NonNull
  public final ImageView ivClockInBack;

  @NonNull
  public final ConstraintLayout permissionLayout;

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

  @NonNull
  public final CustomStrokeTextView tvPermission;

  @NonNull
  public final CustomStrokeTextView tvPermissionTitle;

  /**
   * Stores each view without checks; the non-null contract holds because bind breaks out before
   * calling this if any lookup returned null.
   */
  private SelectPhotoCropLandActivityBinding(@NonNull FrameLayout rootView,
      @NonNull CustomBtnWithLoading btnBackGround, @NonNull CustomBtnWithLoading btnDone,
      @NonNull CustomBtnWithLoading btnOpenSetting, @NonNull View chatImageGrayMask,
      @NonNull ConstraintLayout cslRoot, @NonNull ConstraintLayout dropDownTip,
      @NonNull ImageView dropDownTriangle, @NonNull ImageView dropUpTriangle,
      @NonNull ImageView ivClockInBack, @NonNull ConstraintLayout permissionLayout,
      @NonNull RecyclerView rvChooseAlbumGroup, @NonNull RecyclerView rvClockIn,
      @NonNull CustomStrokeTextView tvClockEmpty, @NonNull CustomStrokeTextView tvClockInTitle,
      @NonNull CustomStrokeTextView tvNoAccess, @NonNull CustomStrokeTextView tvPermission,
      @NonNull CustomStrokeTextView tvPermissionTitle) {
    this.rootView = rootView;
    this.btnBackGround = btnBackGround;
    this.btnDone = btnDone;
    this.btnOpenSetting = btnOpenSetting;
    this.chatImageGrayMask = chatImageGrayMask;
    this.cslRoot = cslRoot;
    this.dropDownTip = dropDownTip;
    this.dropDownTriangle = dropDownTriangle;
    this.dropUpTriangle = dropUpTriangle;
    this.ivClockInBack = ivClockInBack;
    this.permissionLayout = permissionLayout;
    this.rvChooseAlbumGroup = rvChooseAlbumGroup;
    this.rvClockIn = rvClockIn;
    this.tvClockEmpty = tvClockEmpty;
    this.tvClockInTitle = tvClockInTitle;
    this.tvNoAccess = tvNoAccess;
    this.tvPermission = tvPermission;
    this.tvPermissionTitle = tvPermissionTitle;
  }

  /**
   * Returns the exact view passed to bind; after inflate this is the freshly inflated layout root.
   */
  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root is attached nowhere and the caller must place getRoot()
   * itself.
   */
  @NonNull
  public static SelectPhotoCropLandActivityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SelectPhotoCropLandActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false even when attachToParent is true, so parent only supplies layout
    // params and the inflater returns the layout root that bind needs; with true it would return
    // parent instead.
    View root = inflater.inflate(R.layout.select_photo_crop_land_activity, parent, false);
    // A true attachToParent needs a non-null parent, or addView throws NullPointerException;
    // because this runs before bind, a missing view still leaves the root attached.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SelectPhotoCropLandActivityBinding bind(@NonNull View rootView) {
    // Looks up each required child view in turn; stops at the first missing id.
    int id;
    // id is set before every lookup, so after a break it holds the absent id; e.g. with btnDone
    // and tvNoAccess both missing, btnBackGround is found, the break after the btnDone lookup
    // fires and btnDone is reported.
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

      id = R.id.cslRoot;
      ConstraintLayout cslRoot = ViewBindings.findChildViewById(rootView, id);
      if (cslRoot == null) {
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

      id = R.id.permissionLayout;
      ConstraintLayout permissionLayout = ViewBindings.findChildViewById(rootView, id);
      if (permissionLayout == null) {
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

      id = R.id.tvPermission;
      CustomStrokeTextView tvPermission = ViewBindings.findChildViewById(rootView, id);
      if (tvPermission == null) {
        break missingId;
      }

      id = R.id.tvPermissionTitle;
      CustomStrokeTextView tvPermissionTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvPermissionTitle == null) {
        break missingId;
      }

      // The FrameLayout cast runs only after all seventeen lookups succeed, so a root of another
      // class fails here with ClassCastException.
      return new SelectPhotoCropLandActivityBinding((FrameLayout) rootView, btnBackGround, btnDone,
          btnOpenSetting, chatImageGrayMask, cslRoot, dropDownTip, dropDownTriangle, dropUpTriangle,
          ivClockInBack, permissionLayout, rvChooseAlbumGroup, rvClockIn, tvClockEmpty,
          tvClockInTitle, tvNoAccess, tvPermission, tvPermissionTitle);
    }
    // Maps the int id back to its resource name so the message identifies the view rather than
    // showing a number.
    String missingId = rootView.getResources().getResourceName(id);
    // bind never returns null: callers get either a complete binding or this exception.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
