package com.lorrizo.tomobox.utils;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Process;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

/**
 * 请求权限的封装类
 */
public class PermissionUtil {

    // 联网权限  普通权限
    public static final String INTERNET = Manifest.permission.INTERNET;
    // 蓝牙权限  普通权限
    public static final String BLUETOOTH = Manifest.permission.BLUETOOTH;
    // 蓝牙管理权限 普通权限
    public static final String BLUETOOTH_ADMIN = Manifest.permission.BLUETOOTH_ADMIN;
    // GPS权限 精准定位
    public static final String ACCESS_FINE_LOCATION = Manifest.permission.ACCESS_FINE_LOCATION;
    // GPS权限 大致定位
    public static final String ACCESS_COARSE_LOCATION = Manifest.permission.ACCESS_COARSE_LOCATION;
    // sd读权限 危险权限
    public static final String READ_EXTERNAL_STORAGE = Manifest.permission.READ_EXTERNAL_STORAGE;
    // sd写权限
    public static final String WRITE_EXTERNAL_STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    // 照相权限 危险权限
    public static final String CAMERA = Manifest.permission.CAMERA;
    // 悬浮窗权限
    public static final String SYSTEM_ALERT_WINDOW = Manifest.permission.SYSTEM_ALERT_WINDOW;

    // 一次性 申请多个权限
    public static final int RQ_MANY = 1000;
    // 网络权限
    public static final int RQ_INTERNET = RQ_MANY+1;
    // 存储权限
    public static final int RQ_EXTERNAL_STORAGE = RQ_MANY+2;
    // 相机权限
    public static final int RQ_CAMERA = RQ_MANY+3;
    // 悬浮窗权限
    public static final int RQ_SYSTEM_ALERT_WINDOW = RQ_MANY+4;
    // 位置权限（GPS）
    public static final int RQ_ACCESS_LOCATION = RQ_MANY+5;
    // 蓝牙权限
    public static final int RQ_BLUETOOTH = RQ_MANY+7;
    // 系统通知栏权限
    public static final int RQ_NOTIFY = RQ_MANY+8;
    // 系统录音
    public static final int RQ_RECORD_AUDIO = RQ_MANY+9;

    /**
     * 构造
     */
    private PermissionUtil(){

    }

    /**
     * 是否具有对应的权限
     * @param context 上下文
     * @param permissions 要判定的权限
     * @return 是否具有权限
     */
    public static boolean hasPermission(Context context, String... permissions){
        // A null or empty list returns false, and every listed permission must be granted to
        // return true.
        if (permissions == null || permissions.length <= 0) return false;
        boolean flag = true;
        for (String p : permissions){
            if (ContextCompat.checkSelfPermission(context, p) != PackageManager.PERMISSION_GRANTED){
                flag = false;
                break;
            }
        }
        return flag;
    }

    /**
     * 是否有应用数据访问的权限
     */
    public static boolean hasUsagePermission(Context context){
        try {
            AppOpsManager appOpsManager = (AppOpsManager)context.getSystemService(Context.APP_OPS_SERVICE);
            // "android:get_usage_stats" is the same op as OPSTR_GET_USAGE_STATS. Only MODE_ALLOWED
            // counts, so MODE_DEFAULT reads as not granted, and any exception returns false.
            int mode = appOpsManager.checkOpNoThrow("android:get_usage_stats",
                    Process.myUid(), context.getPackageName());
            return (mode == AppOpsManager.MODE_ALLOWED);
        } catch (Exception e){
            return false;
        }
    }

    /**
     * 是否有 系统弹窗/悬浮窗权限
     * @param context 上下文对象
     * @return 若已经获取了系统弹窗或悬浮权限则为true
     */
    public static boolean hasOverlayPermission(Context context){
        // Settings.canDrawOverlays exists from API 23.
        return Settings.canDrawOverlays(context);
    }

    /**
     * 是否有通知栏权限
     * @param context 上下文，禁止空
     * @return boolean
     */
    public static boolean hasNotifyPermission(Context context){
        NotificationManagerCompat nm = NotificationManagerCompat.from(context);
        return nm.areNotificationsEnabled();
    }

    /**
     * 是否有全屏激活通知权限，这个是android 14对于消息通知提出的新要求
     * @param context 上下文对象
     * @return true则能产生全屏的通知UI，false则只能使用Head Up模式（平时说的 弹窗通知UI）
     */
    public static boolean hasFullPermission(Context context){
        // Full-screen intents need notifications enabled first. Below API 34 they need no separate
        // grant. hasFSIPermission skips the notification check.
        if (!hasNotifyPermission(context)) return false;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE){
            NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
            return notificationManager.canUseFullScreenIntent();
        } else {
            return true;
        }
    }

    public static boolean hasFSIPermission(Context context){
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE){
            NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
            return notificationManager.canUseFullScreenIntent();
        } else {
            return true;
        }
    }

    private boolean hasUsageStatsPermission(Context context){
        AppOpsManager appOps=(AppOpsManager)context.getSystemService(Context.APP_OPS_SERVICE);
        int mode=appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(),context.getPackageName());
        return mode== AppOpsManager.MODE_ALLOWED;
    }

    /**
     * 画中画是否打开
     * 清单里需要声明并且配置 允许画中画，不然直接调用将会报错
     * @param context 上下文对象
     * @return 是否已经打开画中画的权限设定
     */
    public static boolean hasPIPPermission(Context context){
        AppOpsManager appOps=(AppOpsManager)context.getSystemService(Context.APP_OPS_SERVICE);
        // Requires picture-in-picture to be declared in the manifest, as the doc above notes.
        int mode=appOps.checkOpNoThrow(AppOpsManager.OPSTR_PICTURE_IN_PICTURE, Process.myUid(),context.getPackageName());
        return mode==AppOpsManager.MODE_ALLOWED;
    }

    /**
     * 是否全屏通知打开
     * @param context 上下文对象
     * @return 是否打开了全屏通知
     */
    public static boolean canUseFullScreenIntent(Context context){
        boolean flag = true;
        // This variant checks the POST_NOTIFICATIONS runtime permission rather than
        // areNotificationsEnabled; it exists from API 33, so older versions skip it. A null
        // NotificationManager counts as not allowed.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.TIRAMISU&&!hasPermission(context,Manifest.permission.POST_NOTIFICATIONS)){
            return false;
        }
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.UPSIDE_DOWN_CAKE){
            NotificationManager notificationManager=context.getSystemService(NotificationManager.class);
            flag=(notificationManager!=null&&notificationManager.canUseFullScreenIntent());
        }
        return flag;
    }

    /**
     * 打开应用的系统权限设置
     * @param context 上下文对象
     */
    public static void openAppSettings(Context context){
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", context.getPackageName(), null);
        intent.setData(uri);
        // android上，如果是application context启动activity,需要加入Intent.FLAG_ACTIVITY_NEW_TASK
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // NO_HISTORY and EXCLUDE_FROM_RECENTS keep the settings screen out of the back stack and
        // recents, so leaving it returns to the app.
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        context.startActivity(intent);
    }

    /**
     * 判断 权限授权操作后的返回结果是否都是成功授权
     * @param grantResults 授权结果数组
     * @return 若都是授权成功，则返回true，其他一切情况，返回都是false
     */
    public static boolean isGrantPermission(int[] grantResults){
        // An empty array, from a cancelled request, is no grant. Otherwise only PERMISSION_DENIED
        // fails the check.
        boolean flag = grantResults.length > 0;
        for (int r : grantResults) {
            if (r == PackageManager.PERMISSION_DENIED){
                flag = false;
                break;
            }
        }
        return flag;
    }



    /**
     * 统一权限请求【通用型的】
     * @param activity 当前Activity
     * @param requestCode 请求码
     * @param permissions 权限字符串（可一次性多个）
     * @return 是否进行了权限申请流程 true就代表进行了系统弹窗操作
     */
    public static boolean requestPermissions(Activity activity, int requestCode, String... permissions){
        // Returns false without a dialog when everything is already granted. Otherwise the outcome
        // arrives in onRequestPermissionsResult with this requestCode.
        if (hasPermission(activity, permissions)) return false;
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
        return true;
    }

    /**
     * 申请 悬浮窗权限
     * @param activity 当前Activity，拉起授权界面
     * @param requestCode 授权请求码（必须>0）
     * @return true代表拉起授权流程，false表示已经有权限，不需要进入操作了
     */
    public static boolean requestOverlayPermission(Activity activity, int requestCode){
        if (hasOverlayPermission(activity)) {
            return false;
        }
        // The "package:" URI opens this app's own toggle. The result comes to onActivityResult,
        // where hasOverlayPermission should be checked again.
        Intent intent = new Intent( Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + activity.getPackageName()));
        activity.startActivityForResult(intent, requestCode);
        return true;
    }

    /**
     * 申请 悬浮窗权限 这个只能用作应用级，不能作为页面级
     * @param context 上下文
     * @return true代表拉起授权流程，false表示已经有权限，不需要进入操作了
     */
    public static boolean requestOverlayPermission(Context context){
        if (hasOverlayPermission(context)) {
            return false;
        }
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + context.getPackageName()));
        // An application context starts an activity only in a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        return true;
    }

    /**
     * 打开应用的访问权限的设置界面，方便用户去设置
     * @param context 上下文对象
     */
    public static void requestUsageAccessSettings(Context context){
        if(hasUsagePermission(context)){
            return;
        }
        // Nothing opens when access is already granted.
        Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS, Uri.parse("package:" + context.getPackageName()));
        context.startActivity(intent);
    }

    /**
     * 申请 通知栏权限
     * @param activity 当前Activity，拉起授权界面
     * @param requestCode 授权请求码（必须>0）
     * @return true代表拉起授权流程，false表示已经有权限，不需要进入操作了
     */
    public static boolean requestNotifyPermission(Activity activity, int requestCode){
        if (hasNotifyPermission(activity)) {
            return false;
        }
        // This opens the system notification settings rather than a runtime prompt. It returns
        // true even if the fallback screen is what opens.
        openNotifySettings(activity, requestCode);
        return true;
    }

    /**
     * 获取应用通知栏的设置Intent
     * @param context 上下文用作启动页面
     * @return 通知栏设置Intent
     */
    private static Intent getNotifySettingsIntent(Context context){
        // Sets both the documented extras and the plain "app_package"/"app_uid" keys, so older
        // system settings screens that read the plain keys also open on this app.
        Intent intent = new Intent();
        //翻译一下：应用 通知
        intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
        //翻译一下：应用 包名
        intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
        //翻译一下：频道id
        intent.putExtra(Settings.EXTRA_CHANNEL_ID, context.getApplicationInfo().uid);
        //翻译一下：应用 包名
        intent.putExtra("app_package", context.getPackageName());
        //翻译一下：应用 uid
        intent.putExtra("app_uid", context.getApplicationInfo().uid);
        return intent;
    }


    /**
     * 打开通知栏权限设置界面，只有一个 申请通知栏的入口，所以 可以不带 requestCode
     * 虽然带requestCode可以在Activity想通过回调来处理，但 用户点击后回来的action是onResume
     * 该函数由于不方便在Activity中使用，所以暂时提供上下文，方便在应用层中用
     * @param context 上下文对象
     */
    public static void openNotifySettings(Context context){
        Intent intent = getNotifySettingsIntent(context);
        if (intent == null){
            openPermissionSettings(context);
        } else {
            // If the notification settings screen cannot be started, the app details screen is
            // tried instead. An application context starts an activity only in a new task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try{
                context.startActivity(intent);
            }catch (Exception e){
                e.printStackTrace();
                openPermissionSettings(context);
            }
        }
    }

    /**
     * 打开通知栏权限设置界面，只有一个 申请通知栏的入口，所以 可以不带 requestCode
     * 虽然带requestCode可以在Activity想通过回调来处理，但 用户点击后回来的action是onResume
     * @param activity 采用Activity才能启动到对应界面
     * @param requestCode 请求码
     */
    public static void openNotifySettings(Activity activity, int requestCode){
        Intent intent = getNotifySettingsIntent(activity);
        if (intent == null){
            openPermissionSettings(activity, requestCode);
        } else {
            try{
                activity.startActivityForResult(intent, requestCode);
            }catch (Exception e){
                e.printStackTrace();
                openPermissionSettings(activity, requestCode);
            }
        }
    }

    /**
     * 获取本应用的权限设置的Intent
     * @param context 上下文用作启动页面
     * @return 设置Intent
     */
    private static Intent getPermissionSettings(Context context){
        Intent intent = new Intent();
        intent.setAction( Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts( "package", context.getPackageName(), null);
        intent.setData(uri);
        return intent;
    }

    /**
     * 打开应用的系统权限设置
     * @param activity 当前界面
     * @param requestCode 请求码
     */
    public static void openPermissionSettings(Activity activity, int requestCode){
        Intent intent = getPermissionSettings(activity);
        try{
            // Failures are only printed, so the caller gets no result for this requestCode.
            activity.startActivityForResult(intent, requestCode);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 启动应用的系统设置
     * @param context 上下文对象
     */
    public static void openPermissionSettings(Context context){
        Intent intent = getPermissionSettings(context);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try{
            context.startActivity(intent);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 打开辅助功能的设置界面
     * @param context 上下文，启动界面
     */
    public static void openAccessibilitySettings(Context context){
        try {
            // Falls back to the main settings screen. That second start is not guarded, so its
            // exception reaches the caller.
            context.startActivity( new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS));
        } catch (Exception e){
            e.printStackTrace();
            Intent intent = new Intent(Settings.ACTION_SETTINGS);
            context.startActivity(intent);
        }

    }

}
