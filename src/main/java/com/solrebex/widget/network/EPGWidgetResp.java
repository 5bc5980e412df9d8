/*
 * Holds a list of EPG widget items from a response and prints that list in toString.
 */
package com.solrebex.widget.network;

import com.solrebex.widget.Model.EPGWidgetItem;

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
