/*
 * Exposes a pair of counts, entries and exits, as boxed Long values.
 */
package com.bosch.pai.retail.analytics.model.entryexit;

public interface EntryExit {
    Long entryCount();
    Long exitCount();
}
