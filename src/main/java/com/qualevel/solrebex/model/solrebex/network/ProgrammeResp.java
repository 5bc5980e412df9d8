/*
 * Response pairing one programme with the ad spec shown alongside it.
 */
package com.qualevel.solrebex.model.solrebex.network;

import com.qualevel.solrebex.model.solrebex.ad.AdSpec;
import com.qualevel.solrebex.model.solrebex.program.Programme;

public class ProgrammeResp {

    /** AD */
    public AdSpec ad_spec;

    /** Programme */
    public Programme programme;

    /**
     * Prints the ad spec first, then the programme.
     */
    @Override
    public String toString() {
        return "ProgrammeResp{" +
                "ad_spec=" + ad_spec +
                ", programme=" + programme +
                '}';
    }
}
