/*
 * Binds the confirm_purchase_dialog layout: a ConstraintLayout root holding three ImageViews named
 * as buttons, a title ImageView and an inner ConstraintLayout. inflate builds the tree, and bind
 * resolves each child in declaration order. bind returns a binding with every field set, or throws
 * with the first missing id.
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

public final class ConfirmPurchaseDialogBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView closeBtn;

  @NonNull
  public final ConstraintLayout confirmExit;

  @NonNull
  public final ImageView exitBtn;

  @NonNull
  public final ImageView playMoreBtn;

  /**
   * Same object as rootView; bind fills it from the root rather than by lookup.
   */
  @NonNull
  public final ConstraintLayout root;

  @NonNull
  public final ImageView titleBg;

  private ConfirmPurchaseDialogBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView closeBtn, @NonNull ConstraintLayout confirmExit, @NonNull ImageView exitBtn,
      @NonNull ImageView playMoreBtn, @NonNull ConstraintLayout root, @NonNull ImageView titleBg) {
    this.rootView = rootView;
    this.closeBtn = closeBtn;
    this.confirmExit = confirmExit;
    this.exitBtn = exitBtn;
    this.playMoreBtn = playMoreBtn;
    this.root = root;
    this.titleBg = titleBg;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ConfirmPurchaseDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ConfirmPurchaseDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, if any, only shapes layout parameters during inflation; when attachToParent is
    // true the root is added afterwards, and a null parent makes addView throw.
    View root = inflater.inflate(R.layout.confirm_purchase_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ConfirmPurchaseDialogBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.closeBtn;
      ImageView closeBtn = ViewBindings.findChildViewById(rootView, id);
      if (closeBtn == null) {
        break missingId;
      }

      id = R.id.confirmExit;
      ConstraintLayout confirmExit = ViewBindings.findChildViewById(rootView, id);
      if (confirmExit == null) {
        break missingId;
      }

      id = R.id.exitBtn;
      ImageView exitBtn = ViewBindings.findChildViewById(rootView, id);
      if (exitBtn == null) {
        break missingId;
      }

      id = R.id.playMoreBtn;
      ImageView playMoreBtn = ViewBindings.findChildViewById(rootView, id);
      if (playMoreBtn == null) {
        break missingId;
      }

      // root is taken from rootView between lookups, so id still holds R.id.playMoreBtn here; only
      // the cast can fail at this step, throwing ClassCastException rather than the missing-view
      // error.
      ConstraintLayout root = (ConstraintLayout) rootView;

      id = R.id.titleBg;
      ImageView titleBg = ViewBindings.findChildViewById(rootView, id);
      if (titleBg == null) {
        break missingId;
      }

      return new ConfirmPurchaseDialogBinding((ConstraintLayout) rootView, closeBtn, confirmExit,
          exitBtn, playMoreBtn, root, titleBg);
    }
    // getResourceName returns the full package:type/entry name, for example the titleBg entry when
    // that lookup failed, and throws Resources.NotFoundException for an unknown id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
