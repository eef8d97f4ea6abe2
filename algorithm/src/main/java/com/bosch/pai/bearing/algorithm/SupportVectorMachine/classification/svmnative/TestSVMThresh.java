package com.bosch.pai.bearing.algorithm.SupportVectorMachine.classification.svmnative;

import java.util.List;
import java.util.Map;

import libsvm.svm;
import libsvm.svm_node;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TestSVMThresh {

	/**
	 * SVM logging
	 */
	private final Logger logger = LoggerFactory.getLogger(TestSVMThresh.class);

	/**
	 * This function makes probability predictions based on trained data
	 * models
	 *
	 * @param svmthresh
	 * @param test
	 * @return
	 */
	protected double predictSVMThresh(SVMThresh svmthresh, svm_node[] test) {
		double lambda = 0.5;
		double[] prob = new double[2];
		// prob has room for two entries, so the model must be a two-class libsvm model with
		// probability estimates; entries follow the model's label order.
		svm.svm_predict_probability(svmthresh.getSvm1(), test, prob);
		double loglik = svmthresh.getCorrectLikelihood() * Math.log(prob[0] / prob[1]);
		// This gives (prob[1]/prob[0]) raised to lambda * correctLikelihood. E.g. 0.8 and 0.2 with
		// correctLikelihood 1 give exp(-0.5 * ln 4) = 0.5. A prob[1] of 0 with a positive
		// correctLikelihood yields 0.
		double observation = Math.exp(-1.0 * lambda * loglik);
		logger.info("Likelihood Ratio is: " + observation);
		return observation;
	}

	/**
	 * This function makes a new observation based upon the current SVM
	 * output.
	 * Creates the Observation Array
	 *
	 * @param svmThreshModels
	 * @param testData
	 * @param numberOfDecisions
	 * @return
	 */
	public SVMObservation observationPredictSVMThresh(List<SVMThresh> svmThreshModels, double[] testData,
			int numberOfDecisions) {

		double[] observations = new double[svmThreshModels.size()];
		svm_node[] test = new svm_node[testData.length];
		for (int j = 0; j < testData.length; j++) {
			test[j] = new svm_node();
			// libsvm feature indices start at 1, and every feature is passed, zeros included.
			test[j].index = j + 1;
			test[j].value = testData[j];
		}
		double sumObs = 0.0;
		for (int k = 0; k < svmThreshModels.size(); k++) {
			observations[k] = predictSVMThresh(svmThreshModels.get(k), test);
			sumObs = sumObs + observations[k];
		}
		DecisionArray decisionArray = new DecisionArray(numberOfDecisions, svmThreshModels.size());
		// Filling rows from last to first lets row j copy row j-1 before that row is written. Row
		// 0 holds the observations scaled to sum to 1, e.g. 0.5 and 1.5 become 0.25 and 0.75.
		for (int j = numberOfDecisions - 1; j >= 0; j--) {
			for (int k = 0; k < svmThreshModels.size(); k++) {
				if (j == 0 && sumObs != 0) {
					decisionArray.setDecisions(j, k, observations[k] / sumObs);
				} else if (j > 0) {
					decisionArray.setDecisions(j, k, decisionArray.getDecisionsAtLoc(j - 1, k));
				}
			}
		}
		return new SVMObservation(observations, decisionArray);
	}

	/**
	 * This function initializes K rolling weights to 1.0
	 *
	 * @param K
	 * @return
	 */
	public double[] initRollingWeights(int K) {
		double[] rollingWeights = new double[K];
		for (int k = 0; k < K; k++) {
			rollingWeights[k] = 1.0;
		}
		return rollingWeights;
	}

	/**
	 * This function returns the new user state estimation by update of
	 * weights
	 *
	 * @param observations
	 * @param rollingWeights
	 * @param numberOfDecisions
	 * @param currentIMUReading
	 * @param mapOfIntegerToWeight
	 * @return
	 *
	 */
	public double[] updateRollingWeights(SVMObservation observations, double[] rollingWeights, int numberOfDecisions,
			double currentIMUReading, Map<Integer, Double> mapOfIntegerToWeight) {
		/**
		 * Each weight is the weighted sum of the decisions. For a zero IMU
		 * reading the current decision is weighted with the weight of index 1.
		 */

		if (currentIMUReading != 0) {
			// The map needs keys 0 to numberOfDecisions - 1, and a missing key throws on unboxing.
			// rollingWeights is overwritten in place and returned, so it must be at least as long
			// as the observations.
			for (int k = 0; k < observations.getObservations().length; k++) {
				rollingWeights[k] = 0;
				for (int j = 0; j < numberOfDecisions; j++) {
					DecisionArray decisionArray = observations.getDecisionArray();
					rollingWeights[k] = rollingWeights[k] + mapOfIntegerToWeight.get(j)
							* decisionArray.getDecisionsAtLoc(j, k);
				}
			}
		} else {
			for (int k = 0; k < observations.getObservations().length; k++) {
				rollingWeights[k] = 0;
				for (int j = 0; j < numberOfDecisions; j++) {
					DecisionArray decisionArray = observations.getDecisionArray();
					if (j == 0) {
						rollingWeights[k] = rollingWeights[k] + mapOfIntegerToWeight.get(j + 1)
								* decisionArray.getDecisionsAtLoc(j, k);
					} else {
						rollingWeights[k] = rollingWeights[k] + mapOfIntegerToWeight.get(j)
								* decisionArray.getDecisionsAtLoc(j, k);
					}
				}
			}
		}
		return rollingWeights;
	}

	/**
	 * It outputs the multinomial probability distribution from the input Dirichlet
	 * parameters (rolling weights). Sum of the multinomial probability will be = 1.
	 *
	 * @param rollingWeights
	 * @return
	 */
	public double[] getMultinomialProbabilities(double[] rollingWeights) {
		double[] prob = new double[rollingWeights.length];
		double sumParams = 0.0;
		for (double dirichletParam : rollingWeights) {
			sumParams += dirichletParam;
		}
		for (int k = 0; k < rollingWeights.length; k++) {
			// If the weights sum to 0, every probability stays 0; weights 1 and 3 give 0.25 and
			// 0.75.
			if (sumParams != 0) {
				prob[k] = rollingWeights[k] / sumParams;
			}
			logger.info("Rolling legth is: " + rollingWeights.length);
		}
		return prob;
	}

}
