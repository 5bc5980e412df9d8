/*
 * Response pairing a single Channel with an ad specification; toString prints both.
 */
package com.qualevel.solrebex.model.solrebex.network;

import com.qualevel.solrebex.model.solrebex.ad.AdSpec;
import com.qualevel.solrebex.model.solrebex.channel.Channel;

public class ChannelResp {
    public Channel channel;
    public AdSpec ad_spec;

    @Override
    public String toString() {
        return "ChannelResp{" +
                "channel=" + channel +
                "ad_spec=" + ad_spec +
                '}';
    }
}
