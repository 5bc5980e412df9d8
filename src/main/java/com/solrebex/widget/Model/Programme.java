/*
 * Plain data holder for two exposed string fields, slug and avatar.
 */
package com.solrebex.widget.Model;

import com.google.gson.annotations.Expose;

public class Programme {

	@Expose
	public String slug;
	
	@Expose
	public String avatar;
}
