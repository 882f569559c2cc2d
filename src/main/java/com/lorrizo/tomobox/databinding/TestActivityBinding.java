/*
 * Holds typed references to the five buttons of the test_activity layout and to its
 * ConstraintLayout root. Callers get an instance in one of two ways: they inflate the layout
 * through inflate, which always ends in bind, or they call bind on a view tree they already have.
 * bind looks up each button by id once and throws on the first one it cannot find. On any instance
 * it returns, every public field is therefore non-null.
 */
package com.lorrizo.tomobox.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lorrizo.tomobox.R;

public final class TestActivityBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button btnGetSubScription;

  @NonNull
  public final Button btnGetSubStatus;

  @NonNull
  public final Button btnOpenGallery;

  @NonNull
  public final Button btnRestore;

  @NonNull
  public final Button btnSubscription;

  private TestActivityBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button btnGetSubScription, @NonNull Button btnGetSubStatus,
      @NonNull Button btnOpenGallery, @NonNull Button btnRestore, @NonNull Button btnSubscription) {
    this.rootView = rootView;
    this.btnGetSubScription = btnGetSubScription;
    this.btnGetSubStatus = btnGetSubStatus;
    this.btnOpenGallery = btnOpenGallery;
    this.btnRestore = btnRestore;
    this.btnSubscription = btnSubscription;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TestActivityBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so no parent layout params apply and the root stays detached until
    // the caller adds it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TestActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here, so inflate returns the layout's own root rather than the
    // parent. That root is the ConstraintLayout that bind casts.
    View root = inflater.inflate(R.layout.test_activity, parent, false);
    if (attachToParent) {
      // A true attachToParent needs a non-null parent, since addView is called on it directly.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TestActivityBinding bind(@NonNull View rootView) {
    // On a missing child view, break out with its id for the error message.
    int id;
    missingId: {
      // Lookups run in field order and id is reassigned before each one. After a break, id
      // therefore holds the first button that was not found.
      id = R.id.btnGetSubScription;
      Button btnGetSubScription = ViewBindings.findChildViewById(rootView, id);
      if (btnGetSubScription == null) {
        break missingId;
      }

      id = R.id.btnGetSubStatus;
      Button btnGetSubStatus = ViewBindings.findChildViewById(rootView, id);
      if (btnGetSubStatus == null) {
        break missingId;
      }

      id = R.id.btnOpenGallery;
      Button btnOpenGallery = ViewBindings.findChildViewById(rootView, id);
      if (btnOpenGallery == null) {
        break missingId;
      }

      id = R.id.btnRestore;
      Button btnRestore = ViewBindings.findChildViewById(rootView, id);
      if (btnRestore == null) {
        break missingId;
      }

      id = R.id.btnSubscription;
      Button btnSubscription = ViewBindings.findChildViewById(rootView, id);
      if (btnSubscription == null) {
        break missingId;
      }

      // The root is cast, not looked up, so bind expects the view passed in to be a
      // ConstraintLayout; any other root type throws ClassCastException.
      return new TestActivityBinding((ConstraintLayout) rootView, btnGetSubScription,
          btnGetSubStatus, btnOpenGallery, btnRestore, btnSubscription);
    }
    // Turns the numeric id back into its resource name so the message says which view is absent,
    // for example a name ending in id/btnRestore.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
