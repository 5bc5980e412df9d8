/*
 * Holds the AdaptationSet list under a Dash; null until something assigns it.
 */
package com.solrebex.CaptionWorkaround;

import java.util.List;

public class Period {
  public List<AdaptationSet> adaptationSets;
}
