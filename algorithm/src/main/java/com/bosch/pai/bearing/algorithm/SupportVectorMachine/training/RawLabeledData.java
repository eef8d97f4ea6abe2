/*
 * Turns per-location fingerprint maps into a labelled sample matrix for SVM training, and draws a
 * per-class random training subset from it. loadDataForLocation transposes one map of feature
 * arrays into sample rows. loadDataForMultipleLocations stacks the rows of every location and
 * labels them by the location's position. splitTraining then samples rows class by class from that
 * stacked result. The label array and the row list are copied on get and set, so callers always
 * work on copies of them.
 */
package com.bosch.pai.bearing.algorithm.SupportVectorMachine.training;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class RawLabeledData {
    private double[] labels;  // Labels starting from 0,1,2,3
    /**
     * Rows are samples and each row holds one value per feature; len counts the rows and dim gives
     * the row width.
     */
    private List<double[]> data;
    private int len;
    private int dim;
    private int numClasses;

    public double[] getLabels() { return (labels != null) ? labels.clone() : null;}
    public void setLabels(double[] labels) {this.labels = (labels != null) ? labels.clone() : null;}

    public List<double[]> getData() {return (data != null) ? new ArrayList<>(data) : null; }
    public void setData(List<double[]> data) {this.data = (data != null) ? new ArrayList<>(data) : null; }

    public int getLen() {return len;}
    public void setLen(int len) {this.len = len;}

    public int getDim() {return dim;}
    public void setDim(int dim) {this.dim = dim;}

    public int getNumClasses() {return numClasses;}
    public void setNumClasses(int numClasses) {this.numClasses = numClasses;}

    /**
     * Each map value is one feature's series of samples, and the result has one row per sample,
     * with features in the map's value order; e.g. {a:[1,2,3], b:[4,5,6]} gives rows [1,4], [2,5],
     * [3,6], with dim 2 and len 3. The first array fixes the sample count, so an empty map or a
     * shorter array throws. numClasses and labels are left unset.
     */
    public RawLabeledData loadDataForLocation(Map<String, double[]> fingerPrintData) {
        RawLabeledData newData = new RawLabeledData();
        ArrayList<double[]> rawFingerPrintData = new ArrayList<>();
        List<double[]> entryList = new LinkedList<>(fingerPrintData.values());
        double[] mdata;
        int size = entryList.size();
        int numOfSamples = (entryList.get(0)).length;
        int rowCount = 0;
        int i;
        // rowCount advances together with columnCount, so both always name the same sample index.
        for (int columnCount = 0; columnCount < numOfSamples; columnCount++) {
            mdata = new double[size];
            i = 0;
            // Scaling is applied only when the map has an "X" key; otherwise values are copied
            // unchanged.
            if (fingerPrintData.keySet().contains("X")) {
                for (double[] doubles : entryList) {
                    mdata[i] = doubles[rowCount];
                    // Shift by 100 and scale; the X, Y and Z axes use a range twice as wide
                    if (!"X".equalsIgnoreCase(getKey(fingerPrintData, doubles)) && !"Y".equalsIgnoreCase(getKey(fingerPrintData, doubles)) && !"Z".equalsIgnoreCase(getKey(fingerPrintData, doubles))) {
                        // e.g. -60 becomes 0.4 on this branch, while an X value of 20 becomes 0.6
                        // on the next one.
                        mdata[i] = (mdata[i] - (-100)) / 100;
                    } else {
                        mdata[i] = (mdata[i] - (-100)) / 200;
                    }
                    i++;
                }
            } else {
                for (double[] doubles : entryList) {
                    mdata[i] = doubles[rowCount];
                    i++;
                }
            }
            rawFingerPrintData.add(mdata);
            rowCount++;
        }
        newData.setDim(size);
        newData.setLen(numOfSamples);

        newData.setData(rawFingerPrintData);

        return newData;
    }

    /**
     * Matches by array contents and returns the first entry, in map iteration order, whose array
     * is equal. It returns an empty string when none matches, and the caller then scales that
     * feature as a non-axis one.
     */
    private String getKey(Map<String, double[]> stringMap, double[] dataVector) {
        for (Map.Entry<String, double[]> stringEntry : stringMap.entrySet()) {
            if (Arrays.equals(dataVector, stringEntry.getValue())) {
                return stringEntry.getKey();
            }
        }
        return "";
    }

    /**
     * Each location becomes one class whose label is its index in the key set's iteration order.
     * Its rows are appended after those of earlier locations, so rows stay grouped by ascending
     * label, as splitTraining needs. e.g. A with 3 samples, then B with 2, gives labels
     * {0,0,0,1,1} and len 5. dim is taken from the last location.
     */
    public RawLabeledData loadDataForMultipleLocations(Map<String, Map<String, double[]>> locationToFingerPrintDataMap) {
        RawLabeledData trainingData = new RawLabeledData();
        RawLabeledData loadData;
        List<double[]> combined;
        double[] dataLabels;

        List<String> locationNames = new LinkedList<>(locationToFingerPrintDataMap.keySet());
        // Assign the numClasses variable here
        trainingData.setNumClasses(locationNames.size());
        for (int i = 0; i < locationNames.size(); i++) {
            String locationName = locationNames.get(i);
            loadData = new RawLabeledData().loadDataForLocation(locationToFingerPrintDataMap.get(locationName));
            combined = new ArrayList<>();
            if (0 != i) {
                // getData returns a fresh list, so appending to it and setting it back replaces
                // the stored rows.
                combined = trainingData.getData();
            }

            combined.addAll(loadData.getData());
            trainingData.setData(combined);
            trainingData.setLen(trainingData.getLen() + loadData.getLen());
            trainingData.setDim(loadData.getDim());

            dataLabels = new double[loadData.getLen()];
            for (int j = 0; j < loadData.getLen(); j++) {
                dataLabels[j] = i;
            }

            if (i == 0) {
                trainingData.setLabels(dataLabels);
            } else {
                trainingData.setLabels(concat(trainingData.getLabels(), dataLabels));
            }
        }
        return trainingData;
    }

    private double[] concat(double[] arrayOne, double[] arrayTwo) {
        int arrayOneLength = arrayOne.length;
        int arrayTwoLength = arrayTwo.length;

        double[] resultingArray = new double[arrayOneLength + arrayTwoLength];
        System.arraycopy(arrayOne, 0, resultingArray, 0, arrayOneLength);
        System.arraycopy(arrayTwo, 0, resultingArray, arrayOneLength, arrayTwoLength);

        return resultingArray;
    }

    /**
     * For each class k, draws floor(frac * count_k) row indices at random, with replacement, from
     * that class's contiguous block of rows, so raw must have its rows grouped by ascending label.
     * e.g. counts {4,6} with frac 0.5 give 2 picks from rows 0-3 and 3 picks from rows 4-9, so n =
     * 5. Duplicates are possible, and labels must be whole numbers below numClasses.
     */
    public RawLabeledData splitTraining(RawLabeledData raw, double frac) {
        RawLabeledData trainRaw = new RawLabeledData();
        ArrayList<double[]> selectedData;
        double[] dataLabels;
        int numberOfClasses = raw.getNumClasses();
        int[] numData = new int[numberOfClasses];

        for (int n = 0 ; n < raw.getLen() ; ++n) {
            numData[(int)raw.getLabels()[n]]++;
        }

        SecureRandom ran = new SecureRandom();
        ran.setSeed(numberOfClasses);

        int n, k, num, sample;
        int [] indices = new int[(int)Math.floor(frac * raw.getLen())];
        dataLabels = new double[(int)Math.floor(frac * raw.getLen())];
        num = 0; n = 0;
        for (k = 0 ; k < numberOfClasses ; ++k) {
            for (sample = 0 ; sample < (int)Math.floor(frac * numData[k]) ; sample++) {
                indices[n] = num + ran.nextInt(numData[k]);
                dataLabels[n] = k;
                n++;
            }
            // num becomes the start row of the next class's block.
            num += numData[k];
        }
        // The per-class floors can add up to fewer than floor(frac * len), so only the n picks
        // are kept.
        indices = Arrays.copyOf(indices, n);
        dataLabels = Arrays.copyOf(dataLabels, n);
        // Sorting keeps the labels aligned, because each class's picks lie inside its own block
        // and the blocks follow label order.
        Arrays.sort(indices);
        trainRaw.setLabels(dataLabels);
        trainRaw.setLen(n);
        trainRaw.setDim(raw.getDim());
        trainRaw.setNumClasses(numberOfClasses);

        selectedData = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            selectedData.add(raw.getData().get(indices[i]));
        }
        trainRaw.setData(selectedData);

        return trainRaw;
    }
}
