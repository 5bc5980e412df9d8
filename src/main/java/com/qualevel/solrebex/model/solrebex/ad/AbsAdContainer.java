package com.qualevel.solrebex.model.solrebex.Ad;

import java.util.List;

/**
 * Ad slots shared by the phone and tablet containers. Each field is null unless set.
 */
public class AbsAdContainer {
    public Splash splash;
    public Preroll preroll;
    public List<AbsAd> prerolls;
    public List<AbsAd> midrolls;
    public List<AbsAd> postrolls;
}
