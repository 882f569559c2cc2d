/*
 * Maps each Unity command to the fully qualified name of its action class, which ICommand dispatch
 * looks up through getActionClassName.
 */
package com.lorrizo.tomobox.feature.core.action;

import com.android.appfw.action.ICommand;

public enum UnityPlayerEnum implements ICommand {
    SHOW_KEYBOARD(ShowKeyboard.class.getName()),//显示键盘
    ON_EDITOR_ACTION(OnEditorAction.class.getName()),//编辑操作
    AFTER_TEXT_CHANGED(AfterTextChanged.class.getName()),//文本变化后
    GET_STEPS_COUNT(GetStepsCount.class.getName()),//获取步数
    PURCHASE_COINS(PurchaseCoins.class.getName()),//购买代幣
    ;

    private final String clzName;


    UnityPlayerEnum(String clzName) {
        this.clzName = clzName;
    }

    @Override
    public String getActionClassName() {
        return clzName;
    }

    @Override
    public Object[] getActionParams() {
        // Returns a new empty array on every call, and setActionParams ignores its input, so no
        // parameters are kept on the constants.
        return new Object[]{};
    }

    @Override
    public void setActionParams(Object... objects) {
    }
}
