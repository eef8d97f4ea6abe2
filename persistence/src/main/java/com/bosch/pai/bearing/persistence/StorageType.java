/*
 * Declares three storage choices: DEVICE, SERVER and BOTH.
 */
package com.bosch.pai.bearing.persistence;

public enum  StorageType {
  DEVICE,
  SERVER,
  BOTH
}
