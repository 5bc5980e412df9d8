/*
 * Login response wrapping a UserResult, which toString prints.
 */
package com.qualevel.solrebex.model.solrebex.network;

import com.qualevel.solrebex.model.solrebex.user.UserResult;

public class LoginResp {
    public UserResult result;

    @Override
    public String toString() {
        return "LoginResp{" +
                "result=" + result +
                '}';
    }
}
