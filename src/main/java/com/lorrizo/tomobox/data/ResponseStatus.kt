/*
 * Maps six named statuses to integer codes; declaration order isn't numeric code order.
 */
package com.lorrizo.tomobox.data

enum class ResponseStatus(val statusCode: Int) {

    Success(0),
    ExitPageStart(201),
    ExitPageEnd(300),
    IpBlock(401),
    InsufficientFund(102),
    IsTopUser(10115),
}
