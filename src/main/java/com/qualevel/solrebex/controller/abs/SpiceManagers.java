package com.qualevel.solrebex.controller.abs;

import android.content.Context;

import com.octo.android.robospice.SpiceManager;
import com.qualevel.solrebex.controller.network.now.NowSpiceService;
import com.qualevel.solrebex.controller.network.viu.SolreBexSpiceServiceV2;

/**
 * The two request managers of a screen, started and stopped with it: the API's (both API
 * interfaces run on SolreBexSpiceServiceV2) and the video host's.
 */
class SpiceManagers {
    final SpiceManager solreBex = new SpiceManager(SolreBexSpiceServiceV2.class);
    final SpiceManager now = new SpiceManager(NowSpiceService.class);

    void start(Context context) {
        solreBex.start(context);
        now.start(context);
    }

    void stop() {
        if (solreBex.isStarted()) solreBex.shouldStop();
        if (now.isStarted()) now.shouldStop();
    }
}
