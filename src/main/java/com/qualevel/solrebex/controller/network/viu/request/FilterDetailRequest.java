/*
 * Loads the programmes that match one filter value, choosing the query parameter from the filter's
 * runtime subtype.
 */
package com.qualevel.solrebex.controller.network.viu.request;

import com.qualevel.solrebex.controller.network.viu.ViuTVAPIInterface;
import com.qualevel.solrebex.model.solrebex.genre.Filter;
import com.qualevel.solrebex.model.solrebex.genre.Genre;
import com.qualevel.solrebex.model.solrebex.genre.Nature;
import com.qualevel.solrebex.model.solrebex.genre.Type;
import com.qualevel.solrebex.model.solrebex.network.FilterDetailResp;
import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;

public class FilterDetailRequest extends RetrofitSpiceRequest<FilterDetailResp, ViuTVAPIInterface> {

    Filter filter;



    public FilterDetailRequest(Filter filter) {
        super(FilterDetailResp.class, ViuTVAPIInterface.class);
        this.filter = filter;
    }

    @Override
    public FilterDetailResp loadDataFromNetwork() {
        // Type maps to progType, Genre to progGenre and Nature to progNature, each sending
        // filter.getId() as the value. Any other Filter subtype returns null without a network
        // call.
        if(filter instanceof Type)
            return getService().retrieveProgrammeTypes(filter.getId());
        else if(filter instanceof Genre)
            return getService().retrieveProgrammeGenres(filter.getId());
        else if(filter instanceof Nature)
            return getService().retrieveProgrammeNatures(filter.getId());
        else
            return null;
    }
}
