/*
 * Response with an ad spec and a list of hot programmes. toString prints these as Top20Resp,
 * adSpec and result rather than under the field names.
 */
package com.qualevel.solrebex.model.solrebex.network;

import com.qualevel.solrebex.model.solrebex.ad.AdSpec;
import com.qualevel.solrebex.model.solrebex.program.HotProgramme;

import java.util.List;

public class HotResp {

    public AdSpec ad_spec;

    /** Programme list */
    public List<HotProgramme> results;

    @Override
    public String toString() {
        return "Top20Resp{" +
                "adSpec=" + ad_spec +
                ", result=" + results +
                '}';
    }
}
