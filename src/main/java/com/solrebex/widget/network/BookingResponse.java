/*
 * Declares a public class with no fields, constructors or methods.
 */
package com.solrebex.widget.network;

public class BookingResponse {
	
}
