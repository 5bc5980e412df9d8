/*
 * Groups a tagline string with a nested PhotoThumbnail object, both exposed.
 */
package com.solrebex.widget.Model;

import com.google.gson.annotations.Expose;

public class VideoMeta {

	@Expose
	public String tagline;
	
	@Expose
	public PhotoThumbnail photoThumbnail;
}
