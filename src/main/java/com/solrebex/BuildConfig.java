package com.solrebex;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.qualevel.solrebex";
  public static final String BUILD_TYPE = "release";
  public static final String ENV = "production";
  public static final String IOS_PODFILE_BUILD_CONFIG = "Production";
  public static final String CONTENT_PROVIDER_AUTHORITY = "com.qualevel.solrebex.stickerPack.whatsapp.stickercontentprovider";
  public static final int VERSION_CODE = 215030335;
  public static final String VERSION_NAME = "2.15.3";
}
