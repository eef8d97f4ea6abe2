/*
 * Checks that splitTraining with fraction 0.5, on ten one-dimensional rows in two classes of five,
 * returns four rows whose labels still match their data.
 */
package com.bosch.pai.bearing.algorithm.SupportVectorMachine.training;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class RawLabeledDataTest {

    @Test
    public void splitRowsKeepTheirLabelsWhenClassFloorsFallShort() {
        List<double[]> rows = new ArrayList<>();
        double[] labels = new double[10];
        for (int i = 0; i < 10; i++) {
            // i / 5 is integer division, so rows 0 to 4 get label 0 and rows 5 to 9 label 1. Each
            // row's only value equals its label, which lets the loop compare the two directly.
            labels[i] = i / 5;
            rows.add(new double[]{i / 5});
        }
        RawLabeledData raw = new RawLabeledData();
        raw.setData(rows);
        raw.setLabels(labels);
        raw.setLen(10);
        raw.setDim(1);
        raw.setNumClasses(2);

        RawLabeledData split = raw.splitTraining(raw, 0.5);
        // The assertion expects 4 of the 10 rows, fewer than half, with as many labels as rows.
        assertEquals(4, split.getLen());
        assertEquals(4, split.getLabels().length);
        for (int i = 0; i < split.getLen(); i++) {
            assertEquals(split.getLabels()[i], split.getData().get(i)[0], 0);
        }
    }
}
