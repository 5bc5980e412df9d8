/*
 * Wraps the HLS stream data, read through getHls and printed by toString.
 */
package com.qualevel.solrebex.model.now;

public class Asset {

    AssetHLS hls;

    @Override
    public String toString() {
        return "Asset{" +
                "hls=" + hls +
                '}';
    }

    public AssetHLS getHls() {
        return hls;
    }
}
