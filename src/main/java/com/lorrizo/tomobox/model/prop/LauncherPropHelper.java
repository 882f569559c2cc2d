/*
 * Keeps launcher-side user state as string values in the prop table through PropHelper, always
 * with the application context from AppUtils. The user profile is stored as JSON from GsonUtils,
 * the two flags as the text "true" or "false", and the union ID as given. Each getter reads the
 * stored string back and converts it.
 */
package com.lorrizo.tomobox.model.prop;

import android.text.TextUtils;

import com.blankj.utilcode.util.GsonUtils;
import com.jeremyliao.liveeventbus.utils.AppUtils;
import com.lorrizo.tomobox.model.extend.login.GoogleLoginManager;

public class LauncherPropHelper extends PropHelper{

    private static final String USER_PROFILE = "user_profile";
    private static final String UNION_ID = "union_id";
    private static final String IS_HEALTH_PERMISSION_LAUNCHED = "is_health_permission_launched";
    private static final String IS_HEALTH_PERMISSION_GOT = "is_health_permission_got";

    public static void setUserProfile(GoogleLoginManager.UserProfile userProfile) {
        put(AppUtils.getApp(), USER_PROFILE, GsonUtils.toJson(userProfile));
    }

    /**
     * Returns null when nothing or an empty string is stored, or when the read fails.
     */
    public static GoogleLoginManager.UserProfile getUserProfile() {
        String jsonStr = get(AppUtils.getApp(), USER_PROFILE);
        if (TextUtils.isEmpty(jsonStr)) {
            return null;
        }
        return GsonUtils.fromJson(jsonStr, GoogleLoginManager.UserProfile.class);
    }

    public static void setHealthPermissionLaunched (boolean isLaunched) {
        put(AppUtils.getApp(), IS_HEALTH_PERMISSION_LAUNCHED, String.valueOf(isLaunched));
    }

    /**
     * Returns the raw stored text, not a boolean: "true", "false", or null when never set or when
     * the read fails.
     */
    public static String getHealthPermissionValue() {
        return get(AppUtils.getApp(), IS_HEALTH_PERMISSION_LAUNCHED);
    }



    public static void setIsHealthPermissionGot(boolean permissionResult) {
        put(AppUtils.getApp(), IS_HEALTH_PERMISSION_GOT, String.valueOf(permissionResult));
    }

    /**
     * An unset flag reads as false, and so does any text other than "true", which parseBoolean
     * matches ignoring case.
     */
    public static boolean isHealthPermissionGot() {
        String value = get(AppUtils.getApp(), IS_HEALTH_PERMISSION_GOT);
        if (TextUtils.isEmpty(value)) {
            return false;
        }
        return Boolean.parseBoolean(value);
    }




    public static void setUnionId(String unionId) {
        put(AppUtils.getApp(), UNION_ID, unionId);
    }

    public static String getUnionId() {
        return get(AppUtils.getApp(), UNION_ID);
    }
}
