/*
 * Response carrying a list of Slates, whose date strings Slates.getTimestamp can convert.
 */
package com.qualevel.solrebex.model.solrebex.network;

import com.qualevel.solrebex.model.solrebex.live.Slates;

import java.util.List;

public class SlatesResp{

    public List<Slates> slates;

    @Override
    public String toString() {
        return "SlatesResp{" +
                "slates=" + slates +
                '}';
    }
}
