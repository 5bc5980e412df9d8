/*
 * Response holding the programme list for a filter. toString labels itself "FIlterResp", so search
 * logs for that spelling.
 */
package com.qualevel.solrebex.model.solrebex.network;

import com.qualevel.solrebex.model.solrebex.program.Programme;

import java.util.List;

public class FilterDetailResp {
    /** Programme list*/
    public List<Programme> programmes;

    @Override
    public String toString() {
        return "FIlterResp{" +
                "programmes=" + programmes +
                '}';
    }
}
