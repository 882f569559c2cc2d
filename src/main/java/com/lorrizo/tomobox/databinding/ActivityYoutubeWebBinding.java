/*
 * Holds typed references to the activity_youtube_web layout: a FrameLayout, a DWebView, a
 * ProgressBar and a CustomActionBar under a ConstraintLayout root. Both inflate overloads build
 * the tree and hand it to bind, which looks up each child by id. bind either returns a complete
 * binding or throws, and instances are made only through bind, so each field is set once a caller
 * gets one.
 */
package com.lorrizo.tomobox.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.dalrino.biyoudideshijie.base.customview.CustomActionBar;

import com.lorrizo.tomobox.R;

import wendu.dsbridge.DWebView;

public final class ActivityYoutubeWebBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final FrameLayout customLayout;

  @NonNull
  public final DWebView mainWeb;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final CustomActionBar topView;

  private ActivityYoutubeWebBinding(@NonNull ConstraintLayout rootView,
      @NonNull FrameLayout customLayout, @NonNull DWebView mainWeb, @NonNull ProgressBar progressBar,
      @NonNull CustomActionBar topView) {
    this.rootView = rootView;
    this.customLayout = customLayout;
    this.mainWeb = mainWeb;
    this.progressBar = progressBar;
    this.topView = topView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityYoutubeWebBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityYoutubeWebBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is never told to attach, so the parent only supplies layout parameters and bind
    // receives the layout's own root rather than the parent; passing true with a null parent fails
    // at addView.
    View root = inflater.inflate(R.layout.activity_youtube_web, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityYoutubeWebBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    // Lookups run in a fixed order and the first missing one ends the block, so only that view is
    // reported even if later ones are absent too.
    missingId: {
      id = R.id.customLayout;
      FrameLayout customLayout = ViewBindings.findChildViewById(rootView, id);
      if (customLayout == null) {
        break missingId;
      }

      id = R.id.mainWeb;
      DWebView mainWeb = ViewBindings.findChildViewById(rootView, id);
      if (mainWeb == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.topView;
      CustomActionBar topView = ViewBindings.findChildViewById(rootView, id);
      if (topView == null) {
        break missingId;
      }

      return new ActivityYoutubeWebBinding((ConstraintLayout) rootView, customLayout, mainWeb,
          progressBar, topView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
