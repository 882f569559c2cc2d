/*
 * App-wide string constants: a client ID, a privacy page address, two product IDs, and the prop
 * provider's authority and table URI, both built from the application package name.
 */
package com.lorrizo.tomobox.model.prop;

import com.jeremyliao.liveeventbus.utils.AppUtils;

public interface GlobalConst {
    String CLIENT_ID = "YOUR_GOOGLE_CLIENT_ID.apps.googleusercontent.com";

    String PRIVACY_POLICY = "https://hotupdate.example/privacy/privacy-policy.html";

    String COINS_PRODUCT_ID = "tomoboxcoins";

    String VIP_PRODUCT_ID = "tomoboxvip";

    String DEF_CONTENT_PROP = "content://" + AppUtils.getApp().getPackageName() + ".global.prop" + "/" + PropTable.TABLE_NAME;
    /**
     * ContentProvider 的 authority，带有包名前缀
     */
    String DEF_CONTENT_AUTHORITY = AppUtils.getApp().getPackageName() + ".global.prop";
}
