/*
 * Root of a small data tree, holding one Period of adaptation sets.
 */
package com.solrebex.CaptionWorkaround;

public class Dash {
  public Period period;
}
