/*
 * Holder for a list of AdaptationSet entries; the list is null until assigned.
 */
package com.qualevel.solrebex.controller.page.player.CaptionWorkaround;

import java.util.List;

public class Period {
    public List<AdaptationSet> adaptationSets;
}
