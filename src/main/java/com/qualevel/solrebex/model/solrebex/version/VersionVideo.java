/*
 * Plain holder of two URL strings, a wrapper URL and a nullable DRM flag.
 */
package com.qualevel.solrebex.model.solrebex.version;

public class VersionVideo {
    public String getLiveURL;
    public String getVodURL;
    public String wrapperWVURL;
    public Boolean enableDRM;
}
