/*
 * Declares a public class with no fields, constructors or methods.
 */
package com.solrebex.widget.Model;

public class  Video {

}
