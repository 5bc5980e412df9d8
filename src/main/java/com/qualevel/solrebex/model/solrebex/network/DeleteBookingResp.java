/*
 * Response for deleting a booking. Its only content is the Result object, which toString wraps in
 * quotes.
 */
package com.qualevel.solrebex.model.solrebex.network;

import com.qualevel.solrebex.model.solrebex.Result;

/**
 * Description: delete booking
 */
public class DeleteBookingResp {

    public Result result;

    @Override
    public String toString() {
        return "DeleteBookingResp{" +
                "result='" + result + '\'' +
                '}';
    }
}
