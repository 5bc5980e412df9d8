package com.qualevel.solrebex.model.solrebex.network;

import com.qualevel.solrebex.model.solrebex.topic.Topic;

import java.util.List;

/**
 * Description: Get topics
 */
public class TopicsResp {

    /** Topic list */
    public List<Topic> topics;

    @Override
    public String toString() {
        // A null topics list is printed as null rather than throwing.
        return "TopicsResp{" +
                "topics=" + topics +
                '}';
    }
}
