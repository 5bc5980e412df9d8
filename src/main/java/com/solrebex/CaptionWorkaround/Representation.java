/*
 * Leaf of the Dash data tree, carrying only a string id.
 */
package com.solrebex.CaptionWorkaround;

public class Representation {
  public String id;
}
