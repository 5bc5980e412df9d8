/*
 * Password update response holding a Result, params with timestamp and nonce strings, and a query
 * of an empty type.
 */
package com.qualevel.solrebex.model.solrebex.network;

import com.qualevel.solrebex.model.solrebex.Result;

public class UpdatePwResp {

    public ParmResp params;
    public Result result;
    public QueryResp query;


    /**
     * Inner rather than static, so each instance is tied to an enclosing UpdatePwResp.
     */
    public class ParmResp {
        public String timestamp;
        public String nonce;

        @Override
        public String toString() {
            return "ParmResp{" +
                    "nonce='" + nonce + '\'' +
                    ", timestamp='" + timestamp + '\'' +
                    '}';
        }
    }

    /**
     * Declares no fields, so query carries no data.
     */
    public class QueryResp {
    }

    @Override
    public String toString() {
        return "UpdatePwResp{" +
                "params=" + params +
                ", result=" + result +
                ", query=" + query +
                '}';
    }
}
