/*
 * Holds typed references to the views of the unity_select_video_list_item layout. These are a
 * duration label, a thumbnail image, the card that holds it and a selection icon, all under a
 * ConstraintLayout root. inflate always inflates the layout detached and then hands the root to
 * bind. bind resolves each child by id and throws with the name of the first one that is absent.
 * The root is exposed twice, through getRoot and as unitySelectVideoRoot, because the root view
 * itself carries that id.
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
import com.lorrizo.tomobox.utils.CustomStrokeTextView;

public final class UnitySelectVideoListItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final CustomStrokeTextView duration;

  @NonNull
  public final ImageView unitySelectVideoItemImage;

  @NonNull
  public final CardView unitySelectVideoItemImageCard;

  /**
   * This is the same object as rootView. bind takes it directly from the root, because the id
   * belongs to the root itself.
   */
  @NonNull
  public final ConstraintLayout unitySelectVideoRoot;

  @NonNull
  public final ImageView videoSelectIcon;

  private UnitySelectVideoListItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull CustomStrokeTextView duration, @NonNull ImageView unitySelectVideoItemImage,
      @NonNull CardView unitySelectVideoItemImageCard,
      @NonNull ConstraintLayout unitySelectVideoRoot, @NonNull ImageView videoSelectIcon) {
    this.rootView = rootView;
    this.duration = duration;
    this.unitySelectVideoItemImage = unitySelectVideoItemImage;
    this.unitySelectVideoItemImageCard = unitySelectVideoItemImageCard;
    this.unitySelectVideoRoot = unitySelectVideoRoot;
    this.videoSelectIcon = videoSelectIcon;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static UnitySelectVideoListItemBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the row gets no parent layout params until someone attaches it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static UnitySelectVideoListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with a parent but attachToRoot false builds layout params for that parent while
    // leaving attachment to the caller. A RecyclerView row needs exactly this.
    View root = inflater.inflate(R.layout.unity_select_video_list_item, parent, false);
    if (attachToParent) {
      // A true attachToParent needs a non-null parent, since addView is called on it directly.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static UnitySelectVideoListItemBinding bind(@NonNull View rootView) {
    // On a missing child view, break out with its id for the error message.
    int id;
    missingId: {
      // Each assignment to id comes before its lookup, so after a break id names the first view
      // that was not found.
      id = R.id.duration;
      CustomStrokeTextView duration = ViewBindings.findChildViewById(rootView, id);
      if (duration == null) {
        break missingId;
      }

      id = R.id.unitySelectVideoItemImage;
      ImageView unitySelectVideoItemImage = ViewBindings.findChildViewById(rootView, id);
      if (unitySelectVideoItemImage == null) {
        break missingId;
      }

      id = R.id.unitySelectVideoItemImageCard;
      CardView unitySelectVideoItemImageCard = ViewBindings.findChildViewById(rootView, id);
      if (unitySelectVideoItemImageCard == null) {
        break missingId;
      }

      // There is no search or null check here. findChildViewById looks only below the view it is
      // given, so the root, which carries this id, is cast instead.
      ConstraintLayout unitySelectVideoRoot = (ConstraintLayout) rootView;

      id = R.id.videoSelectIcon;
      ImageView videoSelectIcon = ViewBindings.findChildViewById(rootView, id);
      if (videoSelectIcon == null) {
        break missingId;
      }

      // rootView and unitySelectVideoRoot are the same cast view, so the root field and the public
      // field always point to one object.
      return new UnitySelectVideoListItemBinding((ConstraintLayout) rootView, duration,
          unitySelectVideoItemImage, unitySelectVideoItemImageCard, unitySelectVideoRoot,
          videoSelectIcon);
    }
    // Turns the numeric id into its resource name so the message says which child view the layout
    // lacks.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
