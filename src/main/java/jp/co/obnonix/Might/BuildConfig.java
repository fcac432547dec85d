package jp.co.obnonix.Might;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "jp.co.obnonix.Mighttc.huawei";
  public static final String BUILD_TYPE = "master";
  public static final String FLAVOR = "prodhuawei";
  public static final int VERSION_CODE = 1070000;
  public static final String VERSION_NAME = "1.7.00_ag";
  public static final String SVN_REVISION = "146822";
}
