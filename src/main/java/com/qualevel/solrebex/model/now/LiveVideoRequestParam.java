/*
 * Request bundle whose constructor fills all eight string fields; with no getters or setters, the
 * fields can be read only from this package or by reflection.
 */
package com.qualevel.solrebex.model.now;

public class LiveVideoRequestParam {
    String callerReferenceNo;
    String channelno;
    String mode;
    String PIN;
    String deviceType;
    String cookie;
    String deviceId;
    String format;

    public LiveVideoRequestParam(String callerReferenceNo, String channelno, String mode, String PIN, String deviceType, String cookie, String deviceId, String format) {
        this.callerReferenceNo = callerReferenceNo;
        this.channelno = channelno;
        this.mode = mode;
        this.PIN = PIN;
        this.deviceType = deviceType;
        this.cookie = cookie;
        this.deviceId = deviceId;
        this.format = format;
    }
}
