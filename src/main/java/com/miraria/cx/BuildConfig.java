package com.miraria.cx;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.miraria.cx";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "production";
  public static final int VERSION_CODE = 122;
  public static final String VERSION_NAME = "1.6.5";
  // Field from build type: release
  public static final String DEBUG_PROFILE = "PROFILE_DEFAULT";
  // Field from product flavor: production
  public static final String BASE_URL = "https://us.metercloud.example/panel/mpm/";
  public static final String URL_PRODUCTION_AP = "https://ap.metercloud.example/panel/mpm/";
  public static final String URL_PRODUCTION_EU = "https://eu.metercloud.example/panel/mpm/";
  public static final String URL_PRODUCTION_EU2 = "https://eu2.metercloud.example/panel/mpm/";
  public static final String URL_PRODUCTION_US = "https://us.metercloud.example/panel/mpm/";
  public static final String URL_PRODUCTION_US3 = "https://us3.metercloud.example/panel/mpm/";
  public static final String URL_QA_EXTERNAL = "https://qa.metercloud.example/panelqa/mpm/";
  public static final String USERNAME_ARG = "PANEL_ARG";
  public static final String USERNAME_CAN = "PANEL_CAN";
  public static final String USERNAME_DEU = "PANEL_DEU";
  public static final String USERNAME_ESP = "PANEL_ESP";
  public static final String USERNAME_FRA = "PANEL_FRA";
  public static final String USERNAME_GBR = "PANEL_GBR";
  public static final String USERNAME_IDN = "PANEL_IDN";
  public static final String USERNAME_MEX = "PANEL_MEX";
  public static final String USERNAME_MYS = "PANEL_MYS";
  public static final String USERNAME_NOR = "PANEL_NOR";
  public static final String USERNAME_QA = "PANEL_QA";
  public static final String USERNAME_USA = "PANEL";
}
