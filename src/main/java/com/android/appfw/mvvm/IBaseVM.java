/*
 * Contract a view model offers its host: toast helpers plus callbacks that mirror the Activity
 * lifecycle, including activity and permission results, for the host to forward by calling the
 * matching method.
 */
package com.android.appfw.mvvm;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;

public interface IBaseVM {

    void showToast(int resId);
    void showToast(String text);

    void onCreate(Bundle savedInstanceState);
    void onStart();
    void onResume();
    void onPause();
    void onNewIntent(Intent intent);
    void onActivityResult(int requestCode, int resultCode, @Nullable Intent data);
    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
    void onStop();
    void onDestroy();
    void onRestart();
}
