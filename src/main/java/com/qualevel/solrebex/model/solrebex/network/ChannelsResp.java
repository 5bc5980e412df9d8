/*
 * Response listing all channels plus the Facebook lives running now, both as lists that may be
 * null if absent.
 */
package com.qualevel.solrebex.model.solrebex.network;

import com.qualevel.solrebex.model.solrebex.channel.Channel;

import com.qualevel.solrebex.model.solrebex.fblive.FbLive;

import java.util.List;

/**
 * Description: Retrieve all channels
 */
public class ChannelsResp {

    /** All Channels */
    public List<Channel> channels;

    /** Facebook lives running now */
    public List<FbLive> fblives;

    /**
     * Prints only channels; fblives is left out of the output.
     */
    @Override
    public String toString() {
        return "ChannelsResp{" +
                "channels=" + channels +
                '}';
    }
}
