/*
 * Answers Unity's step-count request on the StepCount message. It checks Health Connect
 * availability, then the steps permission, then reads today's steps once. A success reply carries
 * the count and uses the two-argument sendMsgToUnity. Each failure path (no Health Connect, no
 * permission, read error) sends a default GetStepsCount object through the three-argument
 * overload, with 0 as the last argument.
 */
package com.lorrizo.tomobox.feature.core.action;

import com.android.appfw.action.BaseAction;
import com.blankj.utilcode.util.GsonUtils;
import com.lorrizo.tomobox.feature.unity.view.UnityPlayerActivity;
import com.lorrizo.tomobox.model.extend.health.HealthStepsManager;
import com.lorrizo.tomobox.utils.Logger;

public class GetStepsCount extends BaseAction<UnityPlayerActivity> {

    public GetStepsCount(UnityPlayerActivity baseView) {
        super(baseView);
    }

    @Override
    protected void run(Object... params) {

        // Without Health Connect, Unity gets the same failure reply as without the permission.
        if (!HealthStepsManager.isHealthConnectAvailable(baseView)) {
            Logger.i("HealthConnectAvailable FALSE");
            baseView.sendMsgToUnity("StepCount", GsonUtils.toJson(new com.lorrizo.tomobox.data.GetStepsCount()), 0);
            return;
        }

        HealthStepsManager.getInstance(baseView).checkStepsPermission(isGranted -> {
            if (isGranted) {
                // The read is asynchronous, so the reply is sent from this callback rather than
                // from run.
                HealthStepsManager.getInstance(baseView).fetchTodayStepsOnce(new HealthStepsManager.SingleReadCallback() {
                            @Override
                            public void onSuccess(long steps) {
                                com.lorrizo.tomobox.data.GetStepsCount getStepsCount = new com.lorrizo.tomobox.data.GetStepsCount();
                                // The count is set only here; failure replies serialize the object
                                // with its default count.
                                getStepsCount.setCount(steps);
                                baseView.sendMsgToUnity("StepCount", GsonUtils.toJson(getStepsCount));
                            }

                            @Override
                            public void onError(Throwable e) {
                                Logger.e(e.getMessage());
                                baseView.sendMsgToUnity("StepCount", GsonUtils.toJson(new com.lorrizo.tomobox.data.GetStepsCount()), 0);
                            }
                        });
            }else{
                // A denied permission gets the same reply as a read error.
                baseView.sendMsgToUnity("StepCount", GsonUtils.toJson(new com.lorrizo.tomobox.data.GetStepsCount()), 0);
            }
        });
    }
}
