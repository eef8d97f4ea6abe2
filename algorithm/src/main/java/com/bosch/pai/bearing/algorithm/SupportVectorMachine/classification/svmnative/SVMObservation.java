package com.bosch.pai.bearing.algorithm.SupportVectorMachine.classification.svmnative;

/**
 * This class stores new observations made from SVM
 * 
 *
 */
public class SVMObservation {

	/** Array of observations generated */
	private double[] observations;
	/** The decision Array */
	private DecisionArray decisionArray;

	public SVMObservation(double[] observations, DecisionArray decisionArray) {
		this.observations = observations != null ? observations.clone() : null;
		// The observations array is copied, but the decision array is kept by reference and shared
		// with the caller.
		this.decisionArray = decisionArray;
	}

	public double[] getObservations() {
		return observations != null ? observations.clone() : null;
	}

	public DecisionArray getDecisionArray() {
		return decisionArray;
	}

}
