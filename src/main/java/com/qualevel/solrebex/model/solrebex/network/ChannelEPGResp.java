/*
 * Response body carrying one channel with its EPG and the ad spec shown with it. toString prints
 * both under the label ChannelResp.
 */
package com.qualevel.solrebex.model.solrebex.network;

import com.qualevel.solrebex.model.solrebex.ad.AdSpec;
import com.qualevel.solrebex.model.solrebex.channel.Channel;

public class ChannelEPGResp {

    /** EPG */
    public Channel channel;

    /** AD */
    public AdSpec ad_spec;

    @Override
    public String toString() {
        return "ChannelResp{" +
                "channel=" + channel +
                "ad_spec=" + ad_spec +
                '}';
    }
}
