/*
 * Defines the lowercase string values that name the iOS and Android platforms.
 */
package com.bosch.pai.retail.common;

public class Constants {
  public static final String PLATFORM_IOS = "ios";
  public static final String PLATFORM_ANDROID = "android";
}
