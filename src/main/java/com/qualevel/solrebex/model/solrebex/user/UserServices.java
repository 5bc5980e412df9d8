/*
 * Wraps the Facebook configuration flag in a nested Fb object; facebook stays null until assigned.
 */
package com.qualevel.solrebex.model.solrebex.user;

public class UserServices {
    public Fb facebook;

    /**
     * Non-static inner class, so creating one in code needs an enclosing UserServices instance.
     */
    public class Fb{
        public boolean isConfigured;

        @Override
        public String toString() {
            return "Fb{" +
                    "isConfigured=" + isConfigured +
                    '}';
        }
    }

    @Override
    public String toString() {
        return "UserServices{" +
                "facebook=" + facebook +
                '}';
    }
}
