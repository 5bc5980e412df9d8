/*
 * User name update response that extends AbsResultResp with params holding a nonce and a
 * timestamp.
 */
package com.qualevel.solrebex.model.solrebex.network;

import com.qualevel.solrebex.model.solrebex.network.abs.AbsResultResp;

public class UpdateUserNameResp extends AbsResultResp {

    public Parms params;

    /**
     * Inner class, so each instance needs an enclosing UpdateUserNameResp.
     */
    public class Parms {
        public String nonce;
        public String timestamp;

        @Override
        public String toString() {
            return "Parms{" +
                    "nonce='" + nonce + '\'' +
                    ", timestamp='" + timestamp + '\'' +
                    '}';
        }
    }

    /**
     * Prints only params; fields from the superclass are left out.
     */
    @Override
    public String toString() {
        return "UpdateUserNameResp{" +
                "params=" + params +
                '}';
    }
}
