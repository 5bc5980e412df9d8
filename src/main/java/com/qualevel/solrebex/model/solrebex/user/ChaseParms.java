/*
 * Public holder for the nonce, programme slug and timestamp strings, all null until assigned;
 * toString prints them quoted.
 */
package com.qualevel.solrebex.model.solrebex.user;

public class ChaseParms {
    public String nonce;
    public String programme_slug;
    public String timestamp;

    @Override
    public String toString() {
        return "ChaseParms{" +
                "nonce='" + nonce + '\'' +
                ", programme_slug='" + programme_slug + '\'' +
                ", timestamp='" + timestamp + '\'' +
                '}';
    }
}
