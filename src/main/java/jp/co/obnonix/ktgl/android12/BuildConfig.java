package jp.co.obnonix.ktgl.android12;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    @Deprecated
    public static final String APPLICATION_ID = "jp.co.obnonix.ktgl.android12";
    public static final String BUILD_TYPE = "master";
    public static final String FLAVOR = "";
    public static final int VERSION_CODE = 1;
    public static final String VERSION_NAME = "00.00.01";
    public static final String LIBRARY_PACKAGE_NAME = "jp.co.obnonix.ktgl.android12";
}
