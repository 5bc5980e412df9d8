/*
 * Response wrapping a list of EPG widget items, which toString prints.
 */
package com.qualevel.solrebex.model.solrebex.network;

import com.qualevel.solrebex.model.solrebex.epgwidget.EPGWidgetItem;

import java.util.List;

public class EPGWidgetResp {

    public List<EPGWidgetItem> epgs;

    @Override
    public String toString() {
        return "EPGWidgetResp{" +
                "epgs=" + epgs +
                '}';
    }
}
