/*
 * Holds the state of a trained location classifier: the training file names, the required
 * access-point observations, the per-class SVMThresh models, the rolling weights and current
 * probabilities, the site and user names, and the class count. Lists passed in are copied. List
 * getters return unmodifiable views and array getters return clones, so callers change this state
 * only through the setters and the per-index methods. The TestSVMThresh instance is created once
 * with the object, and every caller of getTestsvm gets that same instance.
 */
package com.bosch.pai.bearing.algorithm.SupportVectorMachine.classification;

import com.bosch.pai.bearing.algorithm.SupportVectorMachine.classification.svmnative.SVMThresh;
import com.bosch.pai.bearing.algorithm.SupportVectorMachine.classification.svmnative.TestSVMThresh;
import com.bosch.pai.bearing.datamodel.bearingdatamodels.SnapshotObservation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * This class stores all the trained data
 * 
 *
 */
public class TrainedData {

	private List<String> trainDataFileNames;

	private List<SnapshotObservation> reqdAccessPoints;

	private List<SVMThresh> svmThreshModels;

	private double[] rollingWeights;

	private double[] probCurrent;

	private String siteName = "office";

	private String userName = "bob";

	private int numClasses;

	private TestSVMThresh testsvm = new TestSVMThresh();

	public void clearTrainingData() {
	    trainDataFileNames.clear();
	}

	public String getTrainDataFileNameAtLocation(int index) {
	    return trainDataFileNames.get(index);
	}

	public void addTrainDataFileName(String fileName) {
		trainDataFileNames.add(fileName);
	}

	public int getTrainDataFileNamesSize() {
		return trainDataFileNames.size();
	}

	/**
	 * Until this runs the file-name list is null, so clearTrainingData, addTrainDataFileName,
	 * getTrainDataFileNameAtLocation, getTrainDataFileNamesSize and getTrainDataFileNames fail
	 * with a NullPointerException; calling it again drops any earlier names.
	 */
	public void initializeTrainDataFileNames() {
		this.trainDataFileNames = new ArrayList<String>();
	}

	public List<String> getTrainDataFileNames() {
	    return Collections.unmodifiableList(this.trainDataFileNames);
	}

	public List<SnapshotObservation> getReqdAccessPoints() {
	    return Collections.unmodifiableList(this.reqdAccessPoints);
	}

	public void setReqdAccessPoints(List<SnapshotObservation> reqdAccessPoints) {
		this.reqdAccessPoints = new ArrayList<SnapshotObservation>(sortReqdAps(reqdAccessPoints));
	}

	/**
	 * Sorts a copy so the caller's list keeps its order; Collections.sort is stable, so
	 * observations with equal sensor types keep their input order.
	 */
	private List<SnapshotObservation> sortReqdAps(List<SnapshotObservation> reqdAccessPoints) {
	    List<SnapshotObservation> temp = new ArrayList<>(reqdAccessPoints);
	    Collections.sort(temp, new Comparator<SnapshotObservation>() {
			@Override
			public int compare(SnapshotObservation t1, SnapshotObservation t2) {
				return t1.getSensorType().compareTo(t2.getSensorType());
			}
		});
		return temp;
	}

	public List<SVMThresh> getSvmThreshModels() {
	    return Collections.unmodifiableList(this.svmThreshModels);
	}

	public void setSvmThreshModels(List<SVMThresh> svmThreshModels) {
		this.svmThreshModels = new ArrayList<SVMThresh>(svmThreshModels);
	}

	/**
	 * Fills the array with zeros, whereas TestSVMThresh.initRollingWeights returns ones;
	 * getRollingWeights fails until this method or setRollingWeights has run.
	 */
	public void initRollingWeights(int size) {
		rollingWeights = new double[size];
	}

	public double[] getRollingWeights() {
	    return rollingWeights.clone();
	}

	public void setRollingWeights(double[] rollingWeights) {
		this.rollingWeights = rollingWeights.clone();
	}

	public String getSiteName() {
		return siteName;
	}

	public void setSiteName(String siteName) {
		this.siteName = siteName;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public double getProbCurrentAtLocation(int index) {
		return probCurrent[index];
	}

	public void setProbCurrentAtLocation(int index, double value) {
		probCurrent[index] = value;
	}

	/**
	 * Starts every class at zero; the per-index get and set work only after this, for indices 0 to
	 * size minus one.
	 */
	public void initializeProbCurrent(int size) {
		probCurrent = new double[size];
	}

	public double[] getProbCurrent() {
		return probCurrent.clone();
	}

	public int getNumClasses() {
		return numClasses;
	}

	public void setNumClasses(int numClasses) {
		this.numClasses = numClasses;
	}

	public TestSVMThresh getTestsvm() {
		return testsvm;
	}

}
