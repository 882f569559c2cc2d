package com.lorrizo.buddyglobal.module_unity;

import android.view.View;

import androidx.databinding.ViewDataBinding;

import com.android.appfw.BaseVM;
import com.android.appfw.sample.SimpleActivity;
import com.unity3d.player.UnityPlayer;

/**
 * Host of the Unity player: an appfw activity that is its own view (SimpleActivity) and holds the player,
 * which it pauses, resumes and destroys with the activity.
 */
public abstract class UnityActivity<VB extends ViewDataBinding, VM extends BaseVM<?>> extends SimpleActivity<VB, VM> {

    protected UnityPlayer mUnityPlayer;

    /** Returns true when a new player was created, false when one already exists. */
    protected boolean createPlayer() {
        if (mUnityPlayer != null) return false;
        mUnityPlayer = new UnityPlayer(this);
        return true;
    }

    protected View getGameView() {
        return mUnityPlayer;
    }

    public static void UnitySendMessage(String gameObject, String methodName, String message) {
        UnityPlayer.UnitySendMessage(gameObject, methodName, message);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mUnityPlayer != null) mUnityPlayer.resume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mUnityPlayer != null) mUnityPlayer.pause();
    }

    @Override
    protected void onDestroy() {
        if (mUnityPlayer != null) mUnityPlayer.destroy();
        super.onDestroy();
    }
}
