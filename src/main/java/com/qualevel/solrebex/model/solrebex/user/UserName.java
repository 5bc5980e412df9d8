/*
 * Holds first and last name strings, either possibly null, and prints them in toString.
 */
package com.qualevel.solrebex.model.solrebex.user;

public class UserName {
    public String first;
    public String last;

    @Override
    public String toString() {
        return "UserName{" +
                "first='" + first + '\'' +
                ", last='" + last + '\'' +
                '}';
    }
}
