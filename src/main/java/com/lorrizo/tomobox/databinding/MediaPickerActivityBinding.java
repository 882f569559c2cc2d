/*
 * Holds typed references to the views of the media_picker_activity layout under a ConstraintLayout
 * root. The inflate methods expand the layout and pass its root to bind. bind looks up fifteen
 * child IDs in a fixed order and stops at the first one not found, throwing with that resource
 * name. All fifteen must be present for a holder to exist, so callers can use every field without
 * null checks.
 */
package com.lorrizo.tomobox.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lorrizo.tomobox.R;

public final class MediaPickerActivityBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView btnOpenSetting;

  @NonNull
  public final FrameLayout flLoading;

  @NonNull
  public final ImageView ivAlbumArrow;

  @NonNull
  public final ImageView ivBack;

  @NonNull
  public final LinearLayout llAlbumSwitch;

  @NonNull
  public final LinearLayout llNoPermission;

  @NonNull
  public final RecyclerView rvAlbums;

  @NonNull
  public final RecyclerView rvMedia;

  /**
   * This field is typed only as View, so any view class carrying this ID is accepted. The same
   * holds for vAlbumScrim.
   */
  @NonNull
  public final View topBar;

  @NonNull
  public final TextView tvAlbumName;

  @NonNull
  public final TextView tvDone;

  @NonNull
  public final TextView tvEmpty;

  @NonNull
  public final TextView tvLoading;

  @NonNull
  public final TextView tvNoPermission;

  @NonNull
  public final View vAlbumScrim;

  private MediaPickerActivityBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView btnOpenSetting, @NonNull FrameLayout flLoading,
      @NonNull ImageView ivAlbumArrow, @NonNull ImageView ivBack,
      @NonNull LinearLayout llAlbumSwitch, @NonNull LinearLayout llNoPermission,
      @NonNull RecyclerView rvAlbums, @NonNull RecyclerView rvMedia, @NonNull View topBar,
      @NonNull TextView tvAlbumName, @NonNull TextView tvDone, @NonNull TextView tvEmpty,
      @NonNull TextView tvLoading, @NonNull TextView tvNoPermission, @NonNull View vAlbumScrim) {
    this.rootView = rootView;
    this.btnOpenSetting = btnOpenSetting;
    this.flLoading = flLoading;
    this.ivAlbumArrow = ivAlbumArrow;
    this.ivBack = ivBack;
    this.llAlbumSwitch = llAlbumSwitch;
    this.llNoPermission = llNoPermission;
    this.rvAlbums = rvAlbums;
    this.rvMedia = rvMedia;
    this.topBar = topBar;
    this.tvAlbumName = tvAlbumName;
    this.tvDone = tvDone;
    this.tvEmpty = tvEmpty;
    this.tvLoading = tvLoading;
    this.tvNoPermission = tvNoPermission;
    this.vAlbumScrim = vAlbumScrim;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MediaPickerActivityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MediaPickerActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the parent only shapes the root's layout parameters. Attachment,
    // if asked for, happens through addView, which requires a non-null parent.
    View root = inflater.inflate(R.layout.media_picker_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MediaPickerActivityBinding bind(@NonNull View rootView) {
    int id;
    // Every step records its ID before searching, so a break leaves id on the first missing view.
    // For example, if both rvAlbums and tvDone are absent, the message names rvAlbums, since it is
    // checked earlier and the later lookups never run.
    missingId: {
      id = R.id.btnOpenSetting;
      // The result is cast to the field type on assignment. A view with this ID of an unrelated
      // class throws ClassCastException rather than breaking to the missing-ID path.
      TextView btnOpenSetting = ViewBindings.findChildViewById(rootView, id);
      if (btnOpenSetting == null) {
        break missingId;
      }

      id = R.id.flLoading;
      FrameLayout flLoading = ViewBindings.findChildViewById(rootView, id);
      if (flLoading == null) {
        break missingId;
      }

      id = R.id.ivAlbumArrow;
      ImageView ivAlbumArrow = ViewBindings.findChildViewById(rootView, id);
      if (ivAlbumArrow == null) {
        break missingId;
      }

      id = R.id.ivBack;
      ImageView ivBack = ViewBindings.findChildViewById(rootView, id);
      if (ivBack == null) {
        break missingId;
      }

      id = R.id.llAlbumSwitch;
      LinearLayout llAlbumSwitch = ViewBindings.findChildViewById(rootView, id);
      if (llAlbumSwitch == null) {
        break missingId;
      }

      id = R.id.llNoPermission;
      LinearLayout llNoPermission = ViewBindings.findChildViewById(rootView, id);
      if (llNoPermission == null) {
        break missingId;
      }

      id = R.id.rvAlbums;
      RecyclerView rvAlbums = ViewBindings.findChildViewById(rootView, id);
      if (rvAlbums == null) {
        break missingId;
      }

      id = R.id.rvMedia;
      RecyclerView rvMedia = ViewBindings.findChildViewById(rootView, id);
      if (rvMedia == null) {
        break missingId;
      }

      id = R.id.topBar;
      // Because the target type is View, this lookup cannot fail on type. It breaks only when
      // nothing carries the ID.
      View topBar = ViewBindings.findChildViewById(rootView, id);
      if (topBar == null) {
        break missingId;
      }

      id = R.id.tvAlbumName;
      TextView tvAlbumName = ViewBindings.findChildViewById(rootView, id);
      if (tvAlbumName == null) {
        break missingId;
      }

      id = R.id.tvDone;
      TextView tvDone = ViewBindings.findChildViewById(rootView, id);
      if (tvDone == null) {
        break missingId;
      }

      id = R.id.tvEmpty;
      TextView tvEmpty = ViewBindings.findChildViewById(rootView, id);
      if (tvEmpty == null) {
        break missingId;
      }

      id = R.id.tvLoading;
      TextView tvLoading = ViewBindings.findChildViewById(rootView, id);
      if (tvLoading == null) {
        break missingId;
      }

      id = R.id.tvNoPermission;
      TextView tvNoPermission = ViewBindings.findChildViewById(rootView, id);
      if (tvNoPermission == null) {
        break missingId;
      }

      id = R.id.vAlbumScrim;
      View vAlbumScrim = ViewBindings.findChildViewById(rootView, id);
      if (vAlbumScrim == null) {
        break missingId;
      }

      // The root is cast to ConstraintLayout only after all fifteen children are found. Another
      // root type throws ClassCastException here.
      return new MediaPickerActivityBinding((ConstraintLayout) rootView, btnOpenSetting, flLoading,
          ivAlbumArrow, ivBack, llAlbumSwitch, llNoPermission, rvAlbums, rvMedia, topBar,
          tvAlbumName, tvDone, tvEmpty, tvLoading, tvNoPermission, vAlbumScrim);
    }
    // getResourceName maps the numeric ID back to its resource name for the message. An ID unknown
    // to these resources would raise Resources.NotFoundException instead.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
