/*
 * Maps the JSON keys "1" and "2" to two string lists through Gson's SerializedName, since those
 * keys are not valid Java field names.
 */
package com.qualevel.solrebex.model.now;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class AssetHLSFix {
    @SerializedName("1")
    List<String> fix1;
    @SerializedName("2")
    List<String> fix2;

    @Override
    public String toString() {
        return "AssetHLSFix{" +
                "fix1=" + fix1 +
                ", fix2=" + fix2 +
                '}';
    }

    public List<String> getFix1() {
        return fix1;
    }

    public List<String> getFix2() {
        return fix2;
    }
}
