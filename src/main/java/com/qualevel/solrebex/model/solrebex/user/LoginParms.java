/*
 * Holds a single public tvid string, null until set, and prints it in toString.
 */
package com.qualevel.solrebex.model.solrebex.user;

public class LoginParms {
    public String tvid;

    @Override
    public String toString() {
        return "LoginParms{" +
                "tvid='" + tvid + '\'' +
                '}';
    }
}
