/*
 * Response wrapping the user detail in user. toString prints it under the label result.
 */
package com.qualevel.solrebex.model.solrebex.network;

import com.qualevel.solrebex.model.solrebex.user.UserResult;

/**
 * Description: Get user detail
 */
public class UserProfileResp {

    public UserResult user;

    @Override
    public String toString() {
        return "UserProfileResp{" +
                "result=" + user +
                '}';
    }
}
