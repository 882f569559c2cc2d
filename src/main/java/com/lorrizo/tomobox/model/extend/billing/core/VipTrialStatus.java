/*
 * Mutable holder for one base plan's trial state: two int flags, start and end times as longs, and
 * the base plan id. Setters perform no validation.
 */
package com.lorrizo.tomobox.model.extend.billing.core;

/**
 * VIP试用状态类
 * 封装试用相关的状态信息
 */
public final class VipTrialStatus {
    
    /**
     * Stored as ints rather than booleans, so any int can be set.
     */
    private int hasTrial;           // 是否有试用期
    private int inTrial;            // 是否在试用期
    private long trialStartTime;    // 试用开始时间
    private long trialEndTime;      // 试用结束时间
    /**
     * Starts as an empty string, so the getter returns non-null until a setter passes null.
     */
    private String basePlanId = "";
    
    public int getHasTrial() { return hasTrial; }
    public void setHasTrial(int hasTrial) { this.hasTrial = hasTrial; }
    
    public int getInTrial() { return inTrial; }
    public void setInTrial(int inTrial) { this.inTrial = inTrial; }
    
    public long getTrialStartTime() { return trialStartTime; }
    public void setTrialStartTime(long trialStartTime) { this.trialStartTime = trialStartTime; }
    
    public long getTrialEndTime() { return trialEndTime; }
    public void setTrialEndTime(long trialEndTime) { this.trialEndTime = trialEndTime; }

    public String getBasePlanId() {
        return basePlanId;
    }

    public void setBasePlanId(String basePlanId) {
        this.basePlanId = basePlanId;
    }
}
