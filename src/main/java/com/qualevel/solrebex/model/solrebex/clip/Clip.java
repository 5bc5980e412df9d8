/*
 * Empty class with no fields or methods, so it carries no data.
 */
package com.qualevel.solrebex.model.solrebex.clip;

public class Clip {
}
