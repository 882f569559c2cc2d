/*
 * Runs after each edit of the comment field. It darkens the confirm button's text when anything is
 * typed and greys it when the field is empty. It shows the keyboard bean's length tip once the
 * code-point count passes a nonzero limit. Finally it rewires the confirm button through the base
 * class's shared click setup.
 */
package com.lorrizo.tomobox.feature.core.action;

import android.graphics.Color;
import android.text.Editable;

import com.lorrizo.tomobox.feature.unity.view.UnityPlayerActivity;
import com.lorrizo.tomobox.utils.BudGameToastUtilKt;

public class AfterTextChanged extends BaseEditClickAction {

    public AfterTextChanged(UnityPlayerActivity baseView) {
        super(baseView);
    }

    @Override
    protected void run(Object... params) {
        int textLength = baseView.getBinding().gameCommentEditText.length();
        Editable text = baseView.getBinding().gameCommentEditText.getText();
        if (textLength > 0) {
            baseView.getBinding().editComfirmBtn.setTextColor(Color.parseColor("#3C3C3C"));
        } else {
            baseView.getBinding().editComfirmBtn.setTextColor(Color.parseColor("#9E9E9E"));
        }
        int length = baseView.getViewModel().getKeyboardBean().getMaxLength();
        int maxLen = length == 0 ? 200 : length;
        // The tip appears only when the bean sets a nonzero limit. For example, a limit of 10 with
        // 11 code points typed shows it.
        if (text != null && text.toString().codePointCount(0, textLength) > maxLen && baseView.getViewModel().getKeyboardBean().getMaxLength() != 0){
            BudGameToastUtilKt.toBudGameToast(baseView.getViewModel().getKeyboardBean().getLengthTips());
        }
        gameCommentEditTextBtnClick(baseView.getViewModel().getKeyboardBean().getTextSecurity());
    }
}
