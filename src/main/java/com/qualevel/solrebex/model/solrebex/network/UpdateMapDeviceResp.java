/*
 * Device mapping update response wrapping a single Result, which toString prints.
 */
package com.qualevel.solrebex.model.solrebex.network;

import com.qualevel.solrebex.model.solrebex.Result;

public class UpdateMapDeviceResp {

    public Result result;

    @Override
    public String toString() {
        return "UpdateMapDeviceResp{" +
                "result=" + result +
                '}';
    }
}
