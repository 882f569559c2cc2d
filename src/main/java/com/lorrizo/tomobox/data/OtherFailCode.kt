/*
 * Fixed numeric failure codes for store, recharge, query and consume steps, numbered 10001 to
 * 10007.
 */
package com.lorrizo.tomobox.data

enum class OtherFailCode(val code: Int) {
    GooglePlayDisconnect(10001),
    InitRechargeOrderFail(10002),
    RechargeFail(10003),
    QueryResultNull(10004),
    QueryFail(10005),
    ConsumeFail(10006),
    GoogleCheckFail(10007)
}
