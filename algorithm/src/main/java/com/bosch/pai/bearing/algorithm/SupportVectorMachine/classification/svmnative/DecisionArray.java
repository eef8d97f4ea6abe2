package com.bosch.pai.bearing.algorithm.SupportVectorMachine.classification.svmnative;

/**
 * This class creates a new type of observation object called Decision Array
 * 
 *
 */
public class DecisionArray {

	/** Array of all past decisions and current decision */
	private double[][] decisions;
	/** Store the decision array */
	private static DecisionArray decisionArray;

	/**
	 * Rows index decision steps and columns index classes. Both indices must be in range, or the
	 * array access throws.
	 */
	public double getDecisionsAtLoc(int decision, int loc) {
		return decisions[decision][loc];
	}

	public void setDecisions(int decision, int loc, double value) {
		decisions[decision][loc] = value;
	}

	/**
	 * This returns the new Decision Array Object
	 * 
	 * @param numberOfDecisions
	 * @param numClasses
	 */
	public DecisionArray(int numberOfDecisions, int numClasses) {
		// Every cell starts at 0, so rows never written stay 0.
		decisions = new double[numberOfDecisions][numClasses];
		for (int i = 0; i < numberOfDecisions; i++) {
			for (int k = 0; k < numClasses; k++) {
				decisions[i][k] = 0;
			}
		}
	}

	public static void resetDecisionArray() {
		decisionArray = null;
	}
}
