/*
 * Public holder for the fields of a login response: location, status, messages, code, user id,
 * login flag and expiry. isSuccess is its only check.
 */
package com.qualevel.solrebex.model.solrebex.user;

public class LoginResult {
    public String location;
    public int status;
    public String msg;
    public String code;
    public String err;
    public String userid;
    public boolean isLogined;
    public int expire;

    @Override
    public String toString() {
        return "LoginResult{" +
                "location='" + location + '\'' +
                ", status=" + status +
                ", msg='" + msg + '\'' +
                ", code='" + code + '\'' +
                ", err='" + err + '\'' +
                ", isLogined='" + isLogined + '\'' +
                ", expire='" + expire + '\'' +
                ", userid" + userid + '\'' +
                '}';
    }

    /**
     * True only when code is non-null and expire is positive, so code "a" with expire 0 gives
     * false; status, err and isLogined are not consulted.
     */
    public boolean isSuccess(){
        return code != null && expire > 0;
    }
}
