/*
 * Loads one programme's details by id through the blocking retrieveProgramme call.
 */
package com.qualevel.solrebex.controller.network.viu.request;

import com.qualevel.solrebex.controller.network.viu.ViuTVAPIInterface;
import com.qualevel.solrebex.model.solrebex.network.ProgrammeResp;
import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;

public class ProgrammeRequest extends RetrofitSpiceRequest<ProgrammeResp, ViuTVAPIInterface> {

    String mId;
    private static String TAG="ProgrammeRequest";


    /**
     * Joins the tag and the id; for example, id "42" gives "ProgrammeRequest42", so each programme
     * gets its own key.
     */
    public String cacheKey() {
        return TAG+mId ;
    }

    public ProgrammeRequest(String id) {
        super(ProgrammeResp.class, ViuTVAPIInterface.class);
        this.mId=id;
    }

    @Override
    public ProgrammeResp loadDataFromNetwork() throws Exception {
        return getService().retrieveProgramme(mId);
    }
}
