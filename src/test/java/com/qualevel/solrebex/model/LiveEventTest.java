/*
 * Parses channel lists with Gson into ChannelsResp and checks how LiveEvent turns them into
 * events. In the first test, getRawLiveEvents puts channel 99 first, the ad hoc channel next and
 * then one Facebook live, though the reply holds two. checkHasLiveEvent returns the first channel
 * other than 99, falls back to a Facebook live when 99 is the only channel, and gives null when
 * there is neither or the reply is null.
 */
package com.qualevel.solrebex.model;

import com.google.gson.Gson;
import com.qualevel.solrebex.model.solrebex.channel.LiveEvent;
import com.qualevel.solrebex.model.solrebex.network.ChannelsResp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/**
 * Which live events the channel list holds: channel 99 first, ad hoc channels after it in order,
 * then at most one Facebook live; the "live now" event is the first channel other than 99.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveEventTest {

    private static ChannelsResp channels(String json) {
        return new Gson().fromJson(json, ChannelsResp.class);
    }

    @Test
    public void channelListBecomesLiveEvents() {
        ChannelsResp resp = channels("{\"channels\":[{\"nodeId\":\"n1\",\"slug\":\"a1\",\"channelNo\":\"31\",\"name\":\"Event\"},"
                + "{\"nodeId\":\"n99\",\"slug\":\"99\",\"channelNo\":\"99\",\"name\":\"Main\"}],"
                + "\"fblives\":[{\"_id\":\"f1\",\"live_title\":\"FB one\"},{\"_id\":\"f2\",\"live_title\":\"FB two\"}]}");
        List<LiveEvent> events = LiveEvent.getRawLiveEvents(resp);
        // Two channels and two Facebook lives give three events: f1 is kept and f2 is not.
        assertEquals(3, events.size());
        assertEquals(LiveEvent.TYPE_CH_99, events.get(0).type);
        assertEquals("n99", events.get(0).id);
        assertEquals(LiveEvent.TYPE_CHANNEL_ADHOC_LIVE, events.get(1).type);
        // For an ad hoc channel the tracking title is its channelNo, 31, rather than its name.
        assertEquals("31", events.get(1).trackingTitle);
        assertEquals(LiveEvent.TYPE_FACEBOOK_LIVE, events.get(2).type);
        assertEquals("f1", events.get(2).id);

        // Channel n1 comes before 99 in the reply but after it in the event list; the live-now
        // pick is n1 either way.
        LiveEvent now = LiveEvent.checkHasLiveEvent(resp);
        assertEquals("Event", now.title);
        assertEquals("n1", now.id);
    }

    @Test
    public void onlyChannel99MeansFacebookLiveOrNothing() {
        assertEquals("f1", LiveEvent.checkHasLiveEvent(channels("{\"channels\":[{\"slug\":\"99\"}],"
                + "\"fblives\":[{\"_id\":\"f1\",\"live_title\":\"FB\"}]}")).id);
        assertNull(LiveEvent.checkHasLiveEvent(channels("{\"channels\":[{\"slug\":\"99\"}],\"fblives\":[]}")));
        assertNull(LiveEvent.checkHasLiveEvent(null));
    }
}
