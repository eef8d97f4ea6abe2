/*
 * Defines two reason codes: app destroyed, or user disabled smart experience.
 */
package com.bosch.pai.retail.common.responses;

public enum REASON_CODE {
  APP_DESTROYED, USER_DISABLED_SMART_EXPERIENCE;
}
