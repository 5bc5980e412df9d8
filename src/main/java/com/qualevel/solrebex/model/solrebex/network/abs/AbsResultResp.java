/*
 * Base for response bodies that carry one Result; subclasses inherit the public result field and
 * its toString.
 */
package com.qualevel.solrebex.model.solrebex.network.abs;

import com.qualevel.solrebex.model.solrebex.Result;

public abstract class AbsResultResp {
    public Result result;

    @Override
    public String toString() {
        return "UpdateEdmResp{" +
                "result=" + result +
                '}';
    }
}
