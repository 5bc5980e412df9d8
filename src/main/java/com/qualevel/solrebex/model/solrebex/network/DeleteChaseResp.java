/*
 * Response for deleting a chase. Its only content is the Result object, which toString wraps in
 * quotes.
 */
package com.qualevel.solrebex.model.solrebex.network;

import com.qualevel.solrebex.model.solrebex.Result;

/**
 * Description: delete chase
 */
public class DeleteChaseResp {

    public Result result;

    @Override
    public String toString() {
        return "DeleteChaseResp{" +
                "result='" + result + '\'' +
                '}';
    }
}
