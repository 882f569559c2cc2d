/*
 * Implements the player layout's binding. It maps the views once, then keeps the text of
 * txtVersionCode in step with the view model's versionCode LiveData. Pending work is kept as bits
 * in mDirtyFlags, changed under a lock: 0x1 means the versionCode value changed, 0x2 means the
 * view model changed, and 0x4 is set by invalidateAll. requestRebind schedules executeBindings,
 * which takes a snapshot of the bits, clears them, registers the LiveData observer again and sets
 * the text. onFieldChange is the path in from the observed LiveData; setViewModel and
 * invalidateAll are the paths in from callers.
 */
package com.lorrizo.tomobox.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lorrizo.tomobox.R;

public class UnityPlayerActivityBindingImpl extends UnityPlayerActivityBinding {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Maps each view id to its slot in the bindings array. Slots 0 and 1 (the root and
        // txtVersionCode) are not listed here: they are found through their layout tags, which the
        // constructor then clears.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.fl_game_view, 2);
        sViewsWithIds.put(R.id.fl_rtc_overlay, 3);
        sViewsWithIds.put(R.id.coverGame, 4);
        sViewsWithIds.put(R.id.editLayout, 5);
        sViewsWithIds.put(R.id.editComfirmBtn, 6);
        sViewsWithIds.put(R.id.loadingLayout, 7);
        sViewsWithIds.put(R.id.loadingImage, 8);
        sViewsWithIds.put(R.id.game_comment_edit_text, 9);
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;

    public UnityPlayerActivityBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings walks the view tree once and fills a 10-slot array, indices 0 to 9, matching
        // the highest slot, 9, used above.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 10, sIncludes, sViewsWithIds));
    }
    private UnityPlayerActivityBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 1 is the local field count: a single observable slot, index 0, which is used for
        // viewModel.versionCode.
        super(bindingComponent, root, 1
            , (android.widget.ImageView) bindings[4]
            , (com.lorrizo.tomobox.utils.CustomStrokeTextView) bindings[6]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[5]
            , (android.widget.FrameLayout) bindings[2]
            , (android.widget.FrameLayout) bindings[3]
            , (com.lorrizo.tomobox.utils.CustomFontEditText) bindings[9]
            , (android.widget.ImageView) bindings[8]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[7]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[1]
            );
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.txtVersionCode.setTag(null);
        // setRootTag stores this binding on the root so that a later bind of the same view can
        // find it. invalidateAll then forces the first full binding pass.
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // This assigns rather than ORs, so it replaces any pending bits with 0x4.
                // executeBindings tests against 0x7, so this one bit is enough to trigger the full
                // update.
                mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // 1: viewModel
        if (1 == variableId) {
            setViewModel((com.lorrizo.tomobox.feature.core.UnityPlayerVM) variable);
        }
        else {
            // Returning false tells the caller that this layout has no variable with that id.
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setViewModel(@Nullable com.lorrizo.tomobox.feature.core.UnityPlayerVM ViewModel) {
        this.mViewModel = ViewModel;
        synchronized(this) {
            // Bit 0x2 marks that the model object itself changed. notifyPropertyChanged(1) then
            // informs listeners of the viewModel property before a rebind is requested.
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Slot 0 is the one registered for viewModel.versionCode in executeBindings; any other
        // slot id is ignored.
        switch (localFieldId) {
            case 0 :
                return onChangeViewModelVersionCode((androidx.lifecycle.MutableLiveData<java.lang.String>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeViewModelVersionCode(androidx.lifecycle.MutableLiveData<java.lang.String> ViewModelVersionCode, int fieldId) {
        // 0: any field
        if (fieldId == 0) {
            synchronized(this) {
                    // Bit 0x1 records that the LiveData value changed. Returning true tells
                    // ViewDataBinding to schedule a rebind.
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Reading and clearing happen under the lock, so a change that arrives during binding sets
        // fresh bits for a later pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String viewModelVersionCodeJavaLangObjectNullViewModelGetVersionCode = null;
        androidx.lifecycle.MutableLiveData<java.lang.String> viewModelVersionCode = null;
        com.lorrizo.tomobox.feature.core.UnityPlayerVM viewModel = mViewModel;

        // All three bits lead to the same update, so any change rereads versionCode. For example,
        // a dirty value of 0x2 gives 0x2 & 0x7 = 0x2, which is nonzero.
        if ((dirtyFlags & 0x7L) != 0) {



                if (viewModel != null) {
                    // read viewModel.versionCode
                    viewModelVersionCode = viewModel.versionCode;
                }
            // This also runs when the model is null, and then registers null. That stops observing
            // the previous model's LiveData, so a replaced model no longer changes the text.
            updateLiveDataRegistration(0, viewModelVersionCode);


            if ((dirtyFlags & 0x7L) != 0) {
                if(viewModelVersionCode != null) {
                    // read viewModel.versionCode.getValue()
                    viewModelVersionCodeJavaLangObjectNullViewModelGetVersionCode = viewModelVersionCode.getValue();
                }
            }
        }
        if ((dirtyFlags & 0x7L) != 0) {

            // The string is null when the model is null, the LiveData is null, or its value is
            // unset, and a null value shows as empty text.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.txtVersionCode, viewModelVersionCodeJavaLangObjectNullViewModelGetVersionCode);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): viewModel.versionCode
        flag 1 (0x2L): viewModel
        flag 2 (0x4L): null
    flag mapping end*/
}
