package com.bosch.pai.bearing.algorithm.filter.geo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Random;

import org.junit.Test;

public class GeoTrackFilterTest {

    @Test
    public void noisyConstantTrackIsSmoothedTowardItsTrueValue() {
        GeoTrackFilter filter = new GeoTrackFilter(1.0);
        Random random = new Random(7);
        double rawError = 0;
        double filteredError = 0;
        for (int i = 0; i < 200; i++) {
            double x = 3 + random.nextGaussian();
            double y = 60 + 5 * random.nextGaussian();
            filter.update_velocity2d(x, y, 0.0);
            if (i >= 100) {
                double[] filtered = filter.get_lat_long();
                rawError += Math.abs(x - 3) + Math.abs(y - 60);
                filteredError += Math.abs(filtered[0] - 3) + Math.abs(filtered[1] - 60);
            }
        }
        double[] last = filter.get_lat_long();
        assertEquals(3, last[0], 0.5);
        assertEquals(60, last[1], 2.0);
        assertTrue(filteredError < rawError / 3);
    }

    @Test
    public void trackFollowsAMoveWhileTheDeviceMoves() {
        GeoTrackFilter filter = new GeoTrackFilter(1.0);
        for (int i = 0; i < 20; i++) {
            filter.update_velocity2d(1, 50, 1.0);
        }
        for (int i = 0; i < 20; i++) {
            filter.update_velocity2d(4, 80, 1.0);
        }
        assertEquals(4, filter.get_lat_long()[0], 0.5);
        assertEquals(80, filter.get_lat_long()[1], 3.0);
    }
}
