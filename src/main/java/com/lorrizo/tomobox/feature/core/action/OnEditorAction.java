/*
 * Handles the keyboard's editor action with the same send sequence as the base class's confirm
 * button, but without the fast-click and length checks. It shows loading and hides the button. It
 * then sends the typed text, or an empty string when textSecurity is nonzero or the mode is 1, and
 * calls updateUI.
 */
package com.lorrizo.tomobox.feature.core.action;

import android.view.View;

import com.android.appfw.action.BaseAction;
import com.blankj.utilcode.util.StringUtils;
import com.lorrizo.tomobox.feature.unity.view.UnityPlayerActivity;
import com.lorrizo.tomobox.utils.AnimationUtils;
import com.lorrizo.tomobox.utils.BudGameToastUtilKt;

import java.util.Objects;

public class OnEditorAction extends BaseAction<UnityPlayerActivity> {

    public OnEditorAction(UnityPlayerActivity baseView) {
        super(baseView);
    }

    @Override
    protected void run(Object... params) {
        if (baseView.getViewModel().getKeyboardBean().getTextSecurity() == 0) {
            baseView.getBinding().loadingLayout.setVisibility(View.VISIBLE);
            baseView.getBinding().editComfirmBtn.setVisibility(View.INVISIBLE);
            baseView.getBinding().loadingLayout.setOnClickListener(null);
            AnimationUtils.rotateLoading(baseView.getBinding().loadingImage);
            // Throws NullPointerException if the field has no Editable.
            String input = Objects.requireNonNull(baseView.getBinding().gameCommentEditText.getText()).toString();
            baseView.getBinding().coverGame.setOnClickListener(null);
            if (baseView.getViewModel().getCurrentMode() == 1) {
                baseView.sendTextToGame("");
                baseView.updateUI();
                return;
            }
            // Blank or whitespace-only input shows a toast and sends nothing, yet still calls
            // updateUI.
            if (StringUtils.isEmpty(input.trim())) {
                BudGameToastUtilKt.toBudGameToast("Please enter content");
                baseView.updateUI();
                return;
            }
            baseView.sendTextToGame(input);
            baseView.updateUI();
        } else {
            baseView.sendTextToGame("");
            baseView.updateUI();
        }
    }
}
