/*
 * Response to creating or updating watch history. It carries only a Result, which toString wraps
 * in quotes.
 */
package com.qualevel.solrebex.model.solrebex.network;

import com.qualevel.solrebex.model.solrebex.Result;

/**
 * Description: create/update recent watch history
 */
public class UpsertWatchResp {

    public Result result;

    @Override
    public String toString() {
        return "UpsertWatchResp{" +
                "result='" + result + '\'' +
                '}';
    }
}
