/*
 * Checks that SnapshotItem equality and hash code follow sourceId alone.
 */
package com.bosch.pai.bearing.datamodel.bearingdatamodels;

import static org.junit.Assert.assertEquals;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

public class SnapshotItemTest {

    @Test
    public void itemsOfOneSourceAreOneSetEntry() {
        SnapshotItem first = new SnapshotItem();
        first.setSourceId("ap1");
        first.setMeasuredValues(new double[]{-50});
        SnapshotItem second = new SnapshotItem();
        second.setSourceId("ap1");
        second.setMeasuredValues(new double[]{-70});

        Set<SnapshotItem> items = new HashSet<>();
        items.add(first);
        // Same id, different values (-50 and -70): the set treats the second item as a duplicate
        // and keeps the first, so its size is 1.
        items.add(second);
        assertEquals(1, items.size());
    }
}
