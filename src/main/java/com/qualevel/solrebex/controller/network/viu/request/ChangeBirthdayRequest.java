/*
 * Sends a birthday update to /me through the spice service. The raw birthday string is wrapped in
 * a Birthday body only when the request runs.
 */
package com.qualevel.solrebex.controller.network.viu.request;

import com.qualevel.solrebex.controller.network.viu.ViuTVAPIInterface;
import com.qualevel.solrebex.model.solrebex.Birthday;
import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;

public class ChangeBirthdayRequest extends RetrofitSpiceRequest<Object, ViuTVAPIInterface> {

    /**
     * Sent unchanged as the whole Authorization value, because no "Bearer " prefix is added here.
     */
    String header;
    String mBirthday;
    public ChangeBirthdayRequest(String header,String birthday) {
        super(Object.class, ViuTVAPIInterface.class);
        this.header = header;
        this.mBirthday=birthday;
    }

    @Override
    public Object loadDataFromNetwork() throws Exception {
        return getService().retrieveBirthday(header,new Birthday(mBirthday));
    }
}
