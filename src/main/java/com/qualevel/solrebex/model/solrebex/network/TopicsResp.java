package com.qualevel.solrebex.model.solrebex.network;

import com.qualevel.solrebex.model.solrebex.ad.AdSpec;
import com.qualevel.solrebex.model.solrebex.topic.Topic;

import java.util.List;

/**
 * Description: Get topics
 */
public class TopicsResp {

    /** Topic list */
    public List<Topic> topics;

    /** Ad spec of the topics page (the tablet bottom banner) */
    public AdSpec ad_spec;

    @Override
    public String toString() {
        // A null topics list is printed as null rather than throwing.
        return "TopicsResp{" +
                "topics=" + topics +
                '}';
    }
}
