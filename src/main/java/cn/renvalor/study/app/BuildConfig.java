package cn.renvalor.study.app;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "cn.renvalor.study.teach";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "teachTeeyun";
  public static final int VERSION_CODE = 40200;
  public static final String VERSION_NAME = "4.2.0";
  // Fields from product flavor: teach
  public static final String FLAVOR_organ = "teach";
  // Fields from product flavor: teeyun
  public static final String FLAVOR_channel = "teeyun";
}
