package com.qualevel.solrebex.model.solrebex.Ad;

import java.util.List;

/**
 * Phone container: adds sponsor and banner slots to the shared ones.
 */
public class Ad_android extends AbsAdContainer{
    public Sponsor sponsor;
    public List<Banners> banners;
}
