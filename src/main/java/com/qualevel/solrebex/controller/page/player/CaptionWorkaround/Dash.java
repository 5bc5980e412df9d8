/*
 * Root holder that wraps exactly one Period through a public field.
 */
package com.qualevel.solrebex.controller.page.player.CaptionWorkaround;

public class Dash {
    public Period period;
}
