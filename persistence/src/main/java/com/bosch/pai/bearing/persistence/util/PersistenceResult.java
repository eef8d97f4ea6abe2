/*
 * Three outcomes of a persistence operation: success, cancellation or denied permission.
 */
package com.bosch.pai.bearing.persistence.util;

/**
 * Persistence results.
 */
public enum PersistenceResult {
    RESULT_OK,
    RESULT_CANCEL,
    PERMISSION_DENIED
}
