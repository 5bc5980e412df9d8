/*
 * Response to creating or updating a chase. It holds the resulting ChaseParms and the Result
 * status, and toString prints both.
 */
package com.qualevel.solrebex.model.solrebex.network;

import com.qualevel.solrebex.model.solrebex.Result;
import com.qualevel.solrebex.model.solrebex.user.ChaseParms;

/**
 * Description: create/update chase
 */
public class UpsertChaseResp {

    public ChaseParms chaseParms;

    public Result result;

    @Override
    public String toString() {
        return "UpsertChaseResp{" +
                "chaseParms=" + chaseParms +
                ", result=" + result +
                '}';
    }
}
