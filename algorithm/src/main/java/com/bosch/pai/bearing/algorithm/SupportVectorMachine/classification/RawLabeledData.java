package com.bosch.pai.bearing.algorithm.SupportVectorMachine.classification;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * This class sets up class labels and data for training
 * 
 *
 */

public class RawLabeledData {

	/** (1 x ndata) */
	private double[] labels;
	/** (ndata of size dim) */
	private List<double[]> data;
	/** Number of samples */
	private int len;
	/** Number of features */
	private int dim;
	/** Number of classes */
	private int numClasses;

	/** Getters and Setters */

	public double[] getLabels() {
		// The labels array is copied on get and set, so callers never share it with this object.
		return labels != null ? labels.clone() : null;
	}

	public void setLabels(double[] labels) {
		this.labels = labels != null ? labels.clone() : null;
	}

	/**
	 * The list is copied on get and set, but the double[] rows inside it are shared.
	 */
	public List<double[]> getData() {
		return data != null ? new ArrayList<double[]>(data) : null;
	}

	public void setData(List<double[]> data) {
		this.data = data != null ? new ArrayList<double[]>(data) : null;
	}

	public int getLen() {
		return len;
	}

	public void setLen(int len) {
		this.len = len;
	}

	public int getDim() {
		return dim;
	}

	public void setDim(int dim) {
		this.dim = dim;
	}

	public int getNumClasses() {
		return numClasses;
	}

	public void setNumClasses(int numClasses) {
		this.numClasses = numClasses;
	}

	/**
	 * This function sets up the data for a particular location label
	 * 
	 * @param fingerPrintData
	 * @return
	 */
	public RawLabeledData loadDataForLocation(Map<String, double[]> fingerPrintData) {
		// Each map value holds one feature's readings and becomes one column. The result has one
		// row per reading and one column per key, so dim is the key count and len is the first
		// array's length. An empty map throws, and so does any value shorter than the first.
		RawLabeledData newData = new RawLabeledData();
		ArrayList<double[]> rawFingerPrintData = new ArrayList<double[]>();
		List<double[]> entryList = new LinkedList<double[]>(fingerPrintData.values());
		int rowCount = 0;
		int size = entryList.size();
		int numOfSamples = entryList.get(0).length;
		for (int columnCount = 0; columnCount < numOfSamples; columnCount++) {
			double[] tempDoubleArray = new double[size];
			int i = 0;
			// Scaling runs only when a key exactly equal to "X" exists; otherwise raw values are
			// copied.
			if (fingerPrintData.keySet().contains("X")) {
				for (double[] doubles : entryList) {
					tempDoubleArray[i] = doubles[rowCount];
					if ("X".equalsIgnoreCase(getKey(fingerPrintData, doubles))
							|| "Y".equalsIgnoreCase(getKey(fingerPrintData, doubles))
							|| "Z".equalsIgnoreCase(getKey(fingerPrintData, doubles))) {
						// Axis values map from [-100, 100] onto [0, 1], e.g. 20 becomes 0.6.
						tempDoubleArray[i] = (tempDoubleArray[i] - (-100)) / (+100 - (-100));
					} else {
						// Other keys are shifted by 100 and divided by 100, e.g. -60 becomes 0.4
						// and 0 becomes 1.
						tempDoubleArray[i] = (tempDoubleArray[i] - (-100)) / 100;
					}
					i++;
				}
			} else {
				for (double[] doubles : entryList) {
					tempDoubleArray[i] = doubles[rowCount];
					i++;
				}
			}
			rawFingerPrintData.add(tempDoubleArray);
			rowCount++;
		}
		newData.setDim(size);
		newData.setLen(numOfSamples);
		newData.setData(rawFingerPrintData);
		return newData;
	}

	/**
	 * The key is found by array content, not identity; if two keys hold equal arrays, the first in
	 * map iteration order wins.
	 */
	private String getKey(Map<String, double[]> stringMap, double[] doubles) {
		for (Map.Entry<String, double[]> stringEntry : stringMap.entrySet()) {
			if (Arrays.equals(doubles, stringEntry.getValue())) {
				return stringEntry.getKey();
			}
		}
		return "";
	}

	/**
	 * This function sets up a complete trainer for a list of location labels
	 * 
	 * @param locationToFingerPrintDataMap
	 * @return
	 */
	public RawLabeledData loadDataForMultipleLocations(Map<String, Map<String, double[]>> locationToFingerPrintDataMap) {

		// Locations are numbered in keySet iteration order, and that index becomes the class label
		// of all their rows. Rows are appended location by location, so each class forms one
		// contiguous block, which splitTraining relies on.
		RawLabeledData trainingData = new RawLabeledData();
		List<String> locationNames = new LinkedList<String>(locationToFingerPrintDataMap.keySet());

		trainingData.setNumClasses(locationNames.size());
		for (int i = 0; i < locationNames.size(); i++) {
			String locationName = locationNames.get(i);
			RawLabeledData loadData = new RawLabeledData().loadDataForLocation(locationToFingerPrintDataMap.get(locationName));
			List<double[]> combined = new ArrayList<double[]>();
			if (i != 0) {
				combined = trainingData.getData();
			}
			combined.addAll(loadData.getData());
			trainingData.setData(combined);
			trainingData.setLen(trainingData.getLen() + loadData.getLen());
			// dim is overwritten for every location, so the last one wins; all locations need the
			// same key count.
			trainingData.setDim(loadData.getDim());
			/** Setting up the labels */
			double[] dataLabels = new double[loadData.getLen()];
			for (int j = 0; j < loadData.getLen(); j++) {
				dataLabels[j] = i;
			}
			if (i == 0)
				trainingData.setLabels(dataLabels);
			else
				trainingData.setLabels(concat(trainingData.getLabels(), dataLabels));
		}
		return trainingData;
	}

	/**
	 * Helper function to conact two arrays
	 * 
	 * @param A
	 * @param B
	 * @return
	 */
	private double[] concat(double[] A, double[] B) {
		int aLen = A.length;
		int bLen = B.length;
		double[] C = new double[aLen + bLen];
		System.arraycopy(A, 0, C, 0, aLen);
		System.arraycopy(B, 0, C, aLen, bLen);
		return C;
	}

	/**
	 * This function splits the complete training data into training and validation
	 * parts given fraction of complete data to be used in training
	 * 
	 * @param raw
	 * @param frac
	 * @return
	 */
	public RawLabeledData splitTraining(RawLabeledData raw, double frac) {

		// Labels must be integers in [0, numClasses), and rows must be grouped by class in label
		// order, as loadDataForMultipleLocations builds them.
		RawLabeledData trainRaw = new RawLabeledData();
		int numberOfClasses = raw.getNumClasses();
		int[] numData = new int[numberOfClasses];

		for (int n = 0; n < raw.getLen(); n++)
			numData[(int) raw.getLabels()[n]]++;

		SecureRandom ran = new SecureRandom();
		ran.setSeed(numberOfClasses);
		// E.g. frac 0.8 with class sizes 5 and 3 gives 4 + 2 = 6 picks and arrays of length
		// floor(6.4) = 6.
		int[] indices = new int[(int) Math.floor(frac * raw.getLen())];
		double[] dataLabels = new double[(int) Math.floor(frac * raw.getLen())];
		int num = 0;
		int n = 0;

		for (int k = 0; k < numberOfClasses; k++) {
			for (int k1 = 0; k1 < (int) Math.floor(frac * numData[k]); k1++) {
				// Picks are drawn with replacement from this class's own index range, so one row
				// can be selected more than once.
				indices[n] = num + ran.nextInt(numData[k]);
				dataLabels[n] = k;
				n++;
			}
			num += numData[k];
		}
		// The per-class floors can add up to fewer than floor(frac * len), so only the n picks are
		// kept. Each class's picks lie in their own range, so sorting only reorders indices within
		// a class block.
		indices = Arrays.copyOf(indices, n);
		dataLabels = Arrays.copyOf(dataLabels, n);
		Arrays.sort(indices);
		trainRaw.setLabels(dataLabels);
		trainRaw.setLen(n);
		trainRaw.setDim(raw.getDim());
		trainRaw.setNumClasses(numberOfClasses);

		ArrayList<double[]> selectedData = new ArrayList<double[]>();
		for (int i = 0; i < n; i++)
			selectedData.add(raw.getData().get(indices[i]));

		trainRaw.setData(selectedData);
		return trainRaw;

	}
}
