/*
 * Checks how GeoTrackFilter(1.0) tracks the first coordinate of get_lat_long when
 * update_velocity2d is fed values with a zero third argument.
 */
package com.bosch.pai.bearing.algorithm.filter.geo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class GeoTrackFilterTest {

    @Test
    public void trackFollowsAMoveAfterALongStayWithoutIMUReading() {
        GeoTrackFilter filter = new GeoTrackFilter(1.0);
        // 500 updates at (2, 80) and then three at (0, 60) must bring the first coordinate within
        // 0.5 of 0.
        for (int i = 0; i < 500; i++) {
            filter.update_velocity2d(2, 80, 0.0);
        }
        for (int i = 0; i < 3; i++) {
            filter.update_velocity2d(0, 60, 0.0);
        }
        assertEquals(0, filter.get_lat_long()[0], 0.5);
    }

    @Test
    public void oneDeviatingUpdateMovesTheTrackLessThanHalfWay() {
        GeoTrackFilter filter = new GeoTrackFilter(1.0);
        // After 20 updates at 2, one update at 0 must leave the first coordinate above 1, less
        // than halfway toward 0.
        for (int i = 0; i < 20; i++) {
            filter.update_velocity2d(2, 80, 0.0);
        }
        filter.update_velocity2d(0, 80, 0.0);
        assertTrue(filter.get_lat_long()[0] > 1);
    }
}
