/*
 * Photo upsert response with a Result and the resulting UserImage, both printed by toString.
 */
package com.qualevel.solrebex.model.solrebex.network;

import com.qualevel.solrebex.model.solrebex.Result;
import com.qualevel.solrebex.model.solrebex.user.UserImage;

public class UpsertUserPhotoResp {
    public Result result;
    public UserImage photo;

    @Override
    public String toString() {
        return "UpsertUserPhotoResp{" +
                "photo=" + photo +
                ", result=" + result +
                '}';
    }
}
