/*
 * Declares the data-binding view holder for the unity_player_activity layout. It holds nine typed
 * view fields and a bindable UnityPlayerVM slot. This abstract class fixes the public surface, and
 * the concrete subclass supplies setViewModel and the binding logic. Every static inflate and bind
 * method routes into ViewDataBinding with a binding component, which is the default one unless the
 * caller passes its own. The view fields are final once built, while the view model can be
 * replaced at any time through setViewModel.
 */
package com.lorrizo.tomobox.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.lorrizo.tomobox.R;
import com.lorrizo.tomobox.feature.core.UnityPlayerVM;
import com.lorrizo.tomobox.utils.CustomFontEditText;
import com.lorrizo.tomobox.utils.CustomStrokeTextView;

public abstract class UnityPlayerActivityBinding extends ViewDataBinding {
  @NonNull
  public final ImageView coverGame;

  @NonNull
  public final CustomStrokeTextView editComfirmBtn;

  @NonNull
  public final ConstraintLayout editLayout;

  @NonNull
  public final FrameLayout flGameView;

  @NonNull
  public final FrameLayout flRtcOverlay;

  @NonNull
  public final CustomFontEditText gameCommentEditText;

  @NonNull
  public final ImageView loadingImage;

  @NonNull
  public final ConstraintLayout loadingLayout;

  @NonNull
  public final AppCompatTextView txtVersionCode;

  /**
   * Bindable, so property-change notifications can refer to it. The concrete binding writes it in
   * setViewModel, and it stays null until a model is set.
   */
  @Bindable
  protected UnityPlayerVM mViewModel;

  protected UnityPlayerActivityBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView coverGame, CustomStrokeTextView editComfirmBtn, ConstraintLayout editLayout,
      FrameLayout flGameView, FrameLayout flRtcOverlay, CustomFontEditText gameCommentEditText,
      ImageView loadingImage, ConstraintLayout loadingLayout, AppCompatTextView txtVersionCode) {
    // _localFieldCount tells ViewDataBinding how many observable slots to reserve for values the
    // layout observes, such as LiveData.
    super(_bindingComponent, _root, _localFieldCount);
    this.coverGame = coverGame;
    this.editComfirmBtn = editComfirmBtn;
    this.editLayout = editLayout;
    this.flGameView = flGameView;
    this.flRtcOverlay = flRtcOverlay;
    this.gameCommentEditText = gameCommentEditText;
    this.loadingImage = loadingImage;
    this.loadingLayout = loadingLayout;
    this.txtVersionCode = txtVersionCode;
  }

  /**
   * Abstract, so the concrete binding can mark the model dirty and schedule a rebind instead of
   * only storing it.
   */
  public abstract void setViewModel(@Nullable UnityPlayerVM viewModel);

  @Nullable
  public UnityPlayerVM getViewModel() {
    return mViewModel;
  }

  @NonNull
  public static UnityPlayerActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Supplies the default component so callers need not pass one, then delegates to the
    // four-argument form.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static UnityPlayerActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // inflateInternal inflates unity_player_activity and returns the binding built for it. The
    // type argument assumes the layout is bound to this class.
    return ViewDataBinding.<UnityPlayerActivityBinding>inflateInternal(inflater, R.layout.unity_player_activity, root, attachToRoot, component);
  }

  @NonNull
  public static UnityPlayerActivityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static UnityPlayerActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Passes a null parent and attachToRoot false, so the returned root is detached.
    return ViewDataBinding.<UnityPlayerActivityBinding>inflateInternal(inflater, R.layout.unity_player_activity, null, false, component);
  }

  @NonNull
  public static UnityPlayerActivityBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static UnityPlayerActivityBinding bind(@NonNull View view, @Nullable Object component) {
    // Passes the layout id so that the binding built is the one for unity_player_activity. The
    // cast assumes the view really came from that layout.
    return (UnityPlayerActivityBinding)bind(component, view, R.layout.unity_player_activity);
  }
}
