package com.bosch.pai.bearing.algorithm.SupportVectorMachine.classification.svmnative;

import com.google.gson.annotations.SerializedName;

import libsvm.svm_model;

/**
 * This class stores data related to trained model, such as svm model data
 * and threshold limits.
 */
public class SVMThresh {

	/**
	 * Threshold limits
	 */
	@SerializedName("thresh")
	private double[] thresh = new double[2];

	/**
	 * Which are numerical values that are the result of training an SVM model on
	 * some data.
	 */
	@SerializedName("svmModel")
	private svm_model svmModel;

	/**
	 * Gson reads and writes these fields under the SerializedName keys. The fields can be renamed
	 * without changing stored JSON, but the keys cannot.
	 */
	@SerializedName("correctLikelihood")
	private int correctLikelihood;

	public double[] getThresh() {
	    return this.thresh.clone();
	}

	public void setThresh(double[] thresh) {
		this.thresh = thresh != null ? thresh.clone() : null;
	}

	/**
	 * The accessors named Svm1 read and write svmModel.
	 */
	public svm_model getSvm1() {
		return svmModel;
	}

	public void setSvm1(svm_model svm1) {
		this.svmModel = svm1;
	}

	public int getCorrectLikelihood() {
		return correctLikelihood;
	}

	public void setCorrectLikelihood(int correctLikelihood) {
		this.correctLikelihood = correctLikelihood;
	}

}
