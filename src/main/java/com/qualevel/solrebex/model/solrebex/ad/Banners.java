package com.qualevel.solrebex.model.solrebex.Ad;

/**
 * A distinct type only; every field comes from AbsAd.
 */
public class Banners extends AbsAd{
}
