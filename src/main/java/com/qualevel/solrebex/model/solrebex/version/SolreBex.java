package com.qualevel.solrebex.model.solrebex.version;

/**
 * The app's own block of the version reply: default channels, the video host, web links and the
 * sign-in page paths. Getters return "Null" for an unset string, like Weblink's.
 */
public class SolreBex {
	String default_channel_no;
	String default_epg_no;
	String epgs;
	String video_endpoint;
	Weblink weblink;
	Url url;

	public String getDefault_channel_no() {
		return default_channel_no == null ? "Null" : default_channel_no;
	}

	public String getDefault_epg_no() {
		return default_epg_no == null ? "Null" : default_epg_no;
	}

	/**
	 * Channel numbers of the EPG pages, comma separated, e.g. "99,96".
	 */
	public String getEpgsString() {
		return epgs == null ? "Null" : epgs;
	}

	public String getVideo_endpoint() {
		return video_endpoint == null ? "Null" : video_endpoint;
	}

	public Weblink getWeblink() {
		return weblink;
	}

	public Url getUrl() {
		return url;
	}

	@Override
	public String toString() {
		return "SolreBex{default_channel_no='" + default_channel_no + "', default_epg_no='" + default_epg_no
				+ "', epgs='" + epgs + "', video_endpoint='" + video_endpoint + "', weblink=" + weblink + "}";
	}

	/**
	 * Paths of the sign-in web pages.
	 */
	public static class Url {
		String user_signin_attempt;
		String user_facebook_app_token_callback;
		String user_signin_success_as_visitor;
		String user_signin_success_but_not_verified;
		String user_signin_attempt_via_facebook;
		String user_signin_success_as_admin;

		public String getUser_signin_attempt() {
			return user_signin_attempt;
		}

		public String getUser_facebook_app_token_callback() {
			return user_facebook_app_token_callback;
		}

		public String getUser_signin_success_as_visitor() {
			return user_signin_success_as_visitor;
		}

		public String getUser_signin_success_but_not_verified() {
			return user_signin_success_but_not_verified;
		}

		public String getUser_signin_attempt_via_facebook() {
			return user_signin_attempt_via_facebook;
		}

		public String getUser_signin_success_as_admin() {
			return user_signin_success_as_admin;
		}
	}
}
