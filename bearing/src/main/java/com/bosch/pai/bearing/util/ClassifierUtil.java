/*
 * Holds a schema name constant and a version string built from it by appending ".1.0".
 */
package com.bosch.pai.bearing.util;

public class ClassifierUtil {

  public static final String schemaName = "svmt";
  public static final String schemaVersion = schemaName + ".1.0";
}
