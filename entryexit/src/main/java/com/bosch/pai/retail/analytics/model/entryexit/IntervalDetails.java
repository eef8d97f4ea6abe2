/*
 * Names four time granularities, declared from coarsest (YEARLY) to finest (HOURLY), which fixes
 * their ordinal order.
 */
package com.bosch.pai.retail.analytics.model.entryexit;

public enum IntervalDetails {
    YEARLY, MONTHLY, DAILY, HOURLY;
}
