/*
 * Response holder whose package-private fields are never assigned inside this class. Code outside
 * the package sees them only through the getters, so it cannot change them. toString lists all six
 * fields for logging.
 */
package com.qualevel.solrebex.model.now.network;

import com.qualevel.solrebex.model.now.Asset;

public class LiveResp {


    @Override
    public String toString() {
        return "LiveResp{" +
                "asset=" + asset +
                ", serviceName='" + serviceName + '\'' +
                ", responseCode='" + responseCode + '\'' +
                ", callerReferenceNo='" + callerReferenceNo + '\'' +
                ", serverReferenceNo='" + serverReferenceNo + '\'' +
                ", elapsedTime=" + elapsedTime +
                '}';
    }

    public Asset getAsset() {
        return asset;
    }

    public String getServiceName() {
        return serviceName;
    }

    public String getResponseCode() {
        return responseCode;
    }

    public String getCallerReferenceNo() {
        return callerReferenceNo;
    }

    public String getServerReferenceNo() {
        return serverReferenceNo;
    }

    public int getElapsedTime() {
        return elapsedTime;
    }

    /**
     * There are no setters, so until code in the package assigns the fields, the object fields are
     * null and elapsedTime is 0.
     */
    Asset asset;

    String serviceName;

    String responseCode;

    String callerReferenceNo;

    String serverReferenceNo;

    int elapsedTime;


}
