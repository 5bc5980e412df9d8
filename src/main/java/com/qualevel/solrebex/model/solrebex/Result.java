/*
 * Holds a status code along with location and message text.
 */
package com.qualevel.solrebex.model.solrebex;

public class Result {
    public String location;
    public int status;
    public String msg;

    @Override
    public String toString() {
        return "Result{" +
            "location='" + location + '\'' +
            ", status=" + status +
            ", msg='" + msg + '\'' +
            '}';
    }

    /**
     * True only for status 0, which is also the default when status is never set.
     */
    public boolean isSuccess() {
        return status == 0;
    }
}
