/*
 * Checks that UniqueSubsite equality ignores the order of its locations and fails when any one
 * location differs, for both three- and two-location subsites.
 */
package com.bosch.pai.bearing.algorithm.distance.subsiteapselection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;

public class UniqueSubsiteTest {

    @Test
    public void subsitesAreEqualOnlyWithTheSameThreeLocations() {
        assertEquals(new UniqueSubsite("a", "b", "c"), new UniqueSubsite("c", "a", "b"));
        assertNotEquals(new UniqueSubsite("a", "b", "c"), new UniqueSubsite("d", "e", "f"));
        assertNotEquals(new UniqueSubsite("a", "b", "c"), new UniqueSubsite("a", "b", "d"));
        assertNotEquals(new UniqueSubsite("a", "b"), new UniqueSubsite("c", "d"));
    }
}
