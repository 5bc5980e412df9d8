/*
 * Response bundling the ad spec, Android TV and app version info, and the video config. The fields
 * are package-private, so code outside this package reads them only through the getters.
 */
package com.qualevel.solrebex.model.solrebex.network;

import com.qualevel.solrebex.model.solrebex.ad.AdSpec;
import com.qualevel.solrebex.model.solrebex.version.AndroidTV;
import com.qualevel.solrebex.model.solrebex.version.VersionVideo;
import com.qualevel.solrebex.model.solrebex.version.SolreBex;

public class VersionResp{

	AdSpec ad_spec;
	AndroidTV androidtv;
	SolreBex solrebex;
	VersionVideo video;

	@Override
	public String toString() {
		return "VersionResp{" +
				"ad_spec=" + ad_spec +
				", solrebex=" + solrebex +
				", androidtv=" + androidtv +
				", video=" + video +
				'}';
	}

	public AdSpec getAd_spec() {
		return ad_spec;
	}

	/**
	 * The getter name does not match the field name androidtv; the same holds for getVideoConfig,
	 * which returns video.
	 */
	public AndroidTV getAndroidTV(){return androidtv;}

	public SolreBex getSolrebex() {
		return solrebex;
	}

	public VersionVideo getVideoConfig() {
		return video;
	}
}
