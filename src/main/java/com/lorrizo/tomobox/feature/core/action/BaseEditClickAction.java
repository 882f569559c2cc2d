/*
 * Shared base for the keyboard actions; its run does nothing. gameCommentEditTextBtnClick enables
 * or disables the confirm button from the current text. With text present, the button gets the
 * enabled look and a click listener. That listener drops fast repeat clicks and enforces the
 * bean's code-point limit. It then sends the typed text to the game, or an empty string when
 * textSecurity is nonzero or the current mode is 1. With no text, the listener is removed and the
 * disabled look is set.
 */
package com.lorrizo.tomobox.feature.core.action;

import android.graphics.Color;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;

import com.android.appfw.action.BaseAction;
import com.blankj.utilcode.util.ResourceUtils;
import com.blankj.utilcode.util.StringUtils;
import com.lorrizo.tomobox.R;
import com.lorrizo.tomobox.data.UgcShowKeyBoardBean;
import com.lorrizo.tomobox.feature.unity.view.UnityPlayerActivity;
import com.lorrizo.tomobox.utils.AnimationUtils;
import com.lorrizo.tomobox.utils.BudGameToastUtilKt;
import com.lorrizo.tomobox.utils.DoubleCLickUtils;

public class BaseEditClickAction extends BaseAction<UnityPlayerActivity> {

    public BaseEditClickAction(UnityPlayerActivity baseView) {
        super(baseView);
    }

    @Override
    protected void run(Object... params) {

    }

    /**
     * Called again on every text change, so each call replaces the button's listener; textSecurity
     * is captured as it was at call time.
     */
    public void gameCommentEditTextBtnClick(int textSecurity) {
        Editable text = baseView.getBinding().gameCommentEditText.getText();
        if (text != null && !TextUtils.isEmpty(text)) {
            baseView.getBinding().editComfirmBtn.setBackground(ResourceUtils.getDrawable(R.drawable.game_keyboard_confirm_background_enable));
            baseView.getBinding().editComfirmBtn.setTextColor(Color.parseColor("#3C3C3C"));
            baseView.getBinding().editComfirmBtn.setOnClickListener(view -> {
                // Skips the click when DoubleCLickUtils reports it as a fast repeat.
                if (!DoubleCLickUtils.isNotFastClick(view)) {
                    return;
                }
                UgcShowKeyBoardBean keyboardBean = baseView.getViewModel().getKeyboardBean();
                // Counts code points, as the live check does, so a surrogate-pair emoji counts as
                // one. Over the limit, nothing is sent and the button stays visible.
                String typed = baseView.getBinding().gameCommentEditText.getText().toString();
                if (keyboardBean != null && keyboardBean.getMaxLength() != 0 && typed.codePointCount(0, typed.length()) > keyboardBean.getMaxLength()) {
                    BudGameToastUtilKt.toBudGameToast(keyboardBean.getLengthTips());
                    return;
                }
                if (textSecurity == 0) {
                    // The button is hidden and the loading layout shown before any send, so the
                    // same button can't be tapped again while a send is under way.
                    baseView.getBinding().loadingLayout.setVisibility(View.VISIBLE);
                    baseView.getBinding().editComfirmBtn.setVisibility(View.INVISIBLE);
                    baseView.getBinding().loadingLayout.setOnClickListener(null);
                    AnimationUtils.rotateLoading(baseView.getBinding().loadingImage);
                    String input = baseView.getBinding().gameCommentEditText.getText().toString();
                    baseView.getBinding().coverGame.setOnClickListener(null);
                    // Mode 1 sends an empty string and skips the blank-input check.
                    if (baseView.getViewModel().getCurrentMode() == 1) {
                        baseView.sendTextToGame("");
                        baseView.updateUI();
                        return;
                    }
                    // Whitespace-only input counts as empty: for example "  " shows the prompt
                    // toast, sends nothing and still calls updateUI.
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
            });
        } else {
            baseView.getBinding().editComfirmBtn.setOnClickListener(null);
            baseView.getBinding().editComfirmBtn.setTextColor(Color.parseColor("#9E9E9E"));
            baseView.getBinding().editComfirmBtn.setBackground(ResourceUtils.getDrawable(R.drawable.game_keyboard_confirm_background_unable));
        }
    }
}
