/*
 * Device registration response holding a Result in the field results, which toString quotes under
 * the label result.
 */
package com.qualevel.solrebex.model.solrebex.network;

import com.qualevel.solrebex.model.solrebex.Result;

public class RegisterDeviceResp {
    public Result results;

    @Override
    public String toString() {
        return "RegisterDeviceResp{" +
                "result='" + results + '\'' +
                '}';
    }
}
