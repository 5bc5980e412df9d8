/*
 * Response with a list of Programmes and an ad specification; toString prints both.
 */
package com.qualevel.solrebex.model.solrebex.network;

import com.qualevel.solrebex.model.solrebex.ad.AdSpec;
import com.qualevel.solrebex.model.solrebex.program.Programmes;

import java.util.List;

public class ProgrammesResp {

    public List<Programmes> programmes;
    public AdSpec ad_spec;

    @Override
    public String toString() {
        return "ProgrammesResp{" +
                "programmes=" + programmes +
                "ad_spec=" + ad_spec +
                '}';
    }
}
