package com.tencent.mm.opensdk.modelpay;

import android.os.Bundle;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;

/** WeChat SDK stand-in: the answer to a payment request. */
public class PayResp extends BaseResp {
    /**
     * The SDK's PayResp also carries returnKey and extData; this stub has neither.
     */
    public String prepayId;

    @Override
    public int getType() {
        return ConstantsAPI.COMMAND_PAY_BY_WX;
    }

    @Override
    public void toBundle(Bundle b) {
        super.toBundle(b);
        b.putString("wx_pay_prepayid", prepayId);
    }

    @Override
    public void fromBundle(Bundle b) {
        super.fromBundle(b);
        prepayId = b.getString("wx_pay_prepayid");
    }
}
