package com.qualevel.solrebex.model.solrebex.epgwidget;

/**
 * Pair of target strings, api and web. Either may be null.
 */
public class Target {
    public String api;
    public String web;
}
