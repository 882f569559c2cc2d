package com.lorrizo.tomobox.model.extend.billing.core;

import androidx.annotation.NonNull;

/**
 * 体验信息：BasePlan 中 Offer 的 pricing_phase 所表示的「多久免费体验」。
 */
public final class TrialInfo {
    /** 免费阶段时长，ISO 8601 周期，如 P1M(1月) P1Y(1年) P7D(7天)，来自 billingPeriod */
    @NonNull
    public final String billingPeriod;
    /** 免费阶段重复次数，来自 billingCycleCount */
    public final int billingCycleCount;

    public TrialInfo(@NonNull String billingPeriod, int billingCycleCount) {
        this.billingPeriod = billingPeriod;
        this.billingCycleCount = billingCycleCount;
    }
}
