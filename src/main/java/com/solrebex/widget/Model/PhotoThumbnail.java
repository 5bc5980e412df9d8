/*
 * Holds one image URL; Gson reads it when the field is marked exposed.
 */
package com.solrebex.widget.Model;

import com.google.gson.annotations.Expose;

public class PhotoThumbnail {

	@Expose
	public String url;
}
