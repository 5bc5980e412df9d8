package com.qualevel.solrebex.controller.page;

/**
 * What a row of a programme list page holds; it picks the row's card presenter.
 */
public enum AdapterType {
    /** Programme cards */
    PROGRAMME,
    /** Hot programme cards */
    HOT_PROGRAMME,
    /** Episode cards */
    EPISODE,
    /** Live channel cards */
    CHANNEL,
    /** Filter tiles (programme types, natures, genres) */
    FILTER
}
