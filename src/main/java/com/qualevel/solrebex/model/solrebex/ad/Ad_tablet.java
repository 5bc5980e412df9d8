package com.qualevel.solrebex.model.solrebex.Ad;

/**
 * Tablet container: adds a single bottom banner slot to the shared ones.
 */
public class Ad_tablet extends AbsAdContainer{
    public BottomBanner bottomBanner;
}
