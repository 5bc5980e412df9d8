/*
 * Response to removing a device association, wrapping a nested result with an int status and a
 * message.
 */
package com.qualevel.solrebex.model.solrebex.network;

public class RemoveDeviceAssociationResp {
    public ResultResp result;

    /**
     * Static nested class, so it can be created without an outer instance.
     */
    public static class ResultResp {
        public int status;
        public String msg;

        @Override
        public String toString() {
            return "ResultResp{" +
                    "msg='" + msg + '\'' +
                    ", status=" + status +
                    '}';
        }
    }

    @Override
    public String toString() {
        return "RemoveDeviceAssociationResp{" +
                "result=" + result +
                '}';
    }
}
