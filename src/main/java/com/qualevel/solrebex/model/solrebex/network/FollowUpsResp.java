/*
 * Response wrapping the user's follow-up list as History entries. toString prints it under the
 * label FollowUpEpisodeResp.
 */
package com.qualevel.solrebex.model.solrebex.network;

import com.qualevel.solrebex.model.solrebex.user.History;

import java.util.List;

/**
 * Description: Get user follow-up programmes list
 */
public class FollowUpsResp {

    /** Follow-up list */
    public List<History> followUps;

    @Override
    public String toString() {
        return "FollowUpEpisodeResp{" +
                "followUps=" + followUps +
                '}';
    }
}
