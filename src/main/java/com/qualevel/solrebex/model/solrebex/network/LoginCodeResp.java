/*
 * Response carrying a login code and its expiry. expire is a boxed Integer, so it stays null when
 * absent, and unboxing it then throws.
 */
package com.qualevel.solrebex.model.solrebex.network;

public class LoginCodeResp{
    /** Login Code */
    public String code;

    /** Code expiration time */
    public Integer expire;

    @Override
    public String toString() {
        return "LoginCodeResp{" +
                "code='" + code + '\'' +
                ", expire=" + expire +
                '}';
    }
}
