/*
 * Carries a single public string id and nothing else.
 */
package com.qualevel.solrebex.controller.page.player.CaptionWorkaround;

public class Representation {
    public String id;
}
