/*
 * Booking upsert response wrapping one Result, which toString prints inside quotes.
 */
package com.qualevel.solrebex.model.solrebex.network;

import com.qualevel.solrebex.model.solrebex.Result;

public class UpsertBookingResp {

    public Result result;

    @Override
    public String toString() {
        return "UpsertBookingResp{" +
                "result='" + result + '\'' +
                '}';
    }
}
