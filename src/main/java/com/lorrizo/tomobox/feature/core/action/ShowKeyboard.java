/*
 * Configures and shows the comment input when Unity asks for a keyboard. It parses the JSON into a
 * UgcShowKeyBoardBean, using a default bean when parsing yields null. It stores the bean and its
 * input mode in the view model. On the UI thread it then sets the filters, default text, IME
 * action, input type and masking. Type 1 hides the native field and tells Unity showKeyboard; any
 * other type shows it. AfterTextChanged and OnEditorAction later read the same stored bean.
 */
package com.lorrizo.tomobox.feature.core.action;

import android.text.InputFilter;
import android.text.InputType;
import android.text.method.NumberKeyListener;
import android.text.method.PasswordTransformationMethod;
import android.view.inputmethod.EditorInfo;

import androidx.annotation.NonNull;

import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.ThreadUtils;
import com.lorrizo.tomobox.data.UgcShowKeyBoardBean;
import com.lorrizo.tomobox.feature.unity.view.UnityPlayerActivity;
import com.lorrizo.tomobox.utils.EmojiExcludeFilter;

public class ShowKeyboard extends BaseEditClickAction {

    public ShowKeyboard(UnityPlayerActivity baseView) {
        super(baseView);
    }

    @Override
    protected void run(Object... params) {
        if (checkParamsIsNull(params)) return;
        String message = (String) params[0];
        UgcShowKeyBoardBean ugcShowKeyBoardBean = GsonUtils.fromJson(message, UgcShowKeyBoardBean.class);
        // Everything touching views runs on the UI thread; the JSON is parsed before that, on the
        // caller's thread.
        ThreadUtils.runOnUiThread(() -> {
            baseView.getViewModel().keyboardBean.setValue(ugcShowKeyBoardBean == null ? new UgcShowKeyBoardBean() : ugcShowKeyBoardBean);
            UgcShowKeyBoardBean keyboardBean = baseView.getViewModel().getKeyboardBean();
            // A limit of 0 or below becomes 100 here. LengthFilter counts UTF-16 chars, so with
            // maxLength 30 an emoji uses 2 of the 30.
            int length = keyboardBean.getMaxLength() > 0 ? keyboardBean.getMaxLength() : 100;
            final InputFilter.LengthFilter lengthFilter = new InputFilter.LengthFilter(length);
            baseView.getBinding().gameCommentEditText.setFilters(keyboardBean.isFilterEmoji() == 1 ? new InputFilter[]{lengthFilter, new EmojiExcludeFilter()} : new InputFilter[]{lengthFilter});
            //开放出的输入框初始化内容
            if (!StringUtils.isEmpty(keyboardBean.getDefaultText())) {
                baseView.getBinding().gameCommentEditText.setText(keyboardBean.getDefaultText());
            }
            // Return key types 2 to 7 are ORed in directly as EditorInfo action constants, from
            // IME_ACTION_GO (2) to IME_ACTION_PREVIOUS (7). Every other value gets
            // IME_ACTION_NONE, and extract UI is off in both cases.
            switch (keyboardBean.getReturnKeyType()) {
                case 0:
                case 1:
                default:
                    baseView.getBinding().gameCommentEditText.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_NONE);
                    break;
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                case 7:
                    baseView.getBinding().gameCommentEditText.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI | keyboardBean.getReturnKeyType());
                    break;
            }
            baseView.getViewModel().currentMode.setValue(keyboardBean.getInputMode());
            // Only modes 2 and 1 attach the view model's editor action listener; other modes set
            // none here.
            if (keyboardBean.getInputMode() == 2) {
                baseView.getBinding().gameCommentEditText.setInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE);
                baseView.getBinding().gameCommentEditText.setSingleLine(false);
                baseView.getBinding().gameCommentEditText.setHorizontallyScrolling(false);
                baseView.getBinding().gameCommentEditText.setOnEditorActionListener(baseView.getViewModel().getEditorActionListener());
            } else if (keyboardBean.getInputMode() == 1) {
                baseView.getBinding().gameCommentEditText.setInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE);
                baseView.getBinding().gameCommentEditText.setSingleLine(false);
                baseView.getBinding().gameCommentEditText.setHorizontallyScrolling(true);
                // This call replaces the multiline input type set just above, and the key listener
                // then accepts only the digits 0 to 9.
                baseView.getBinding().gameCommentEditText.setInputType(InputType.TYPE_CLASS_PHONE);
                baseView.getBinding().gameCommentEditText.setKeyListener(new NumberKeyListener() {
                    @NonNull
                    @Override
                    protected char[] getAcceptedChars() {
                        return new char[]{'1', '2', '3', '4', '5', '6', '7', '8', '9', '0'};
                    }

                    @Override
                    public int getInputType() {
                        return InputType.TYPE_CLASS_PHONE;
                    }
                });
                baseView.getBinding().gameCommentEditText.setOnEditorActionListener(baseView.getViewModel().getEditorActionListener());
            } else {
                baseView.getBinding().gameCommentEditText.setInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE);
                baseView.getBinding().gameCommentEditText.setSingleLine(false);
                baseView.getBinding().gameCommentEditText.setHorizontallyScrolling(false);
            }
            // Masking is applied only for inputFlag 1; this code does not reset it for other
            // values.
            if (keyboardBean.getInputFlag() == 1) {
                baseView.getBinding().gameCommentEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());
            }
            if (keyboardBean.getType() == 1) {
                baseView.hideEditText();
                baseView.sendMsgToUnity("showKeyboard", "");
            } else {
                baseView.getBinding().gameCommentEditText.setHint("Please enter content");
                baseView.showEditText();
            }
            baseView.getBinding().gameCommentEditText.addTextChangedListener(baseView.getViewModel().getTextWatcher());
            // Sets the confirm button's state for the text already present, such as the default
            // text, before any typing.
            gameCommentEditTextBtnClick(keyboardBean.getTextSecurity());
        });
    }
}
