package com.bosch.pai.bearing.algorithm.filter.geo;

public class KalmanFilter {
	private int timestep = 0;
	
	private int state_dimension;
	private int observation_dimension;
	
	/** A model of how the state evolves from one time step to the next */
	protected Matrix stateTransition;
	/** A model of how the measurement relates to the state */
	protected Matrix observationModel;
	/** The covariance matrix for the process noise */
	protected Matrix processNoiseCovariance;
	/** The covariance matrix for the measurement noise */
	protected Matrix observationNoiseCovariance;
	
	/** The measurement vector for the current time step */
	protected Matrix observation;
	
	private Matrix predictedState;
	private Matrix predictedEstimateCovariance;
	
	private Matrix innovation;
	private Matrix innovationCovariance;
	private Matrix inverseInnovationCovariance;
	
	private Matrix optimalGain;

	/** The state estimate */
	protected Matrix stateEstimate;
	
	/** The state covariance matrix */
	protected Matrix estimateCovariance;

	
	// various scratch matrices to avoid so many allocations
	private Matrix verticalScratch;
	private Matrix smallSquareScratch;
	private Matrix bigSquareScratch;
	
	/**
	 * Construct a new Kalman filter instance with vectors of the provided size.
	 * Note that matrices still need to be filled in.
	 * 
	 * @param state_dimension the number of elements in the state vector
	 * @param observation_dimension the number of elements in the observation (measurement) vector
	 */
	public KalmanFilter(int state_dimension, int observation_dimension) {
		this.state_dimension = state_dimension;
		this.observation_dimension = observation_dimension;
		
		stateTransition = new Matrix(state_dimension, state_dimension);
		observationModel = new Matrix(observation_dimension, state_dimension);
		processNoiseCovariance = new Matrix(state_dimension, state_dimension);
		observationNoiseCovariance = new Matrix(observation_dimension, observation_dimension);
		observation = new Matrix(observation_dimension, 1);
		
		predictedState = new Matrix(state_dimension, 1);
		predictedEstimateCovariance = new Matrix(state_dimension, state_dimension);
		
		innovation = new Matrix(observation_dimension, 1);
		innovationCovariance = new Matrix(observation_dimension, observation_dimension);
		inverseInnovationCovariance = new Matrix(observation_dimension, observation_dimension);
		
		optimalGain = new Matrix(state_dimension, observation_dimension);
		
		stateEstimate = new Matrix(state_dimension, 1);
		estimateCovariance = new Matrix(state_dimension, state_dimension);
		
		// Scratch shapes follow the products stored in them. With 4 state and 2 observation
		// elements, verticalScratch is 4x2 for P*H^T, smallSquareScratch is 2x2 and
		// bigSquareScratch is 4x4.
		verticalScratch = new Matrix(state_dimension, observation_dimension);
		smallSquareScratch = new Matrix(observation_dimension, observation_dimension);
		bigSquareScratch = new Matrix(state_dimension, state_dimension);
	}
	
	/**
	 * Updates the state and estimate variables
	 * All the matrices that need to be filled in before calling this method are protected
	 */
	void update() {
		// Order matters: estimate reads predictedState and predictedEstimateCovariance, which only
		// predict writes for this step.
		predict();
		estimate();
	}
	

	void predict() {
		timestep++;
		//predict the state x_k|k-1 = F_k * x_k-1|k-1
		Matrix.multiply_matrix(stateTransition, stateEstimate, predictedState);

		//predict the estimate covariance P_k|k-1 = F_k * P_k-1|k-1 * F_k^T + Q_k
		Matrix.multiply_matrix(stateTransition, estimateCovariance, bigSquareScratch);
		// The F*P product is held in bigSquareScratch so the transposed multiply writes into a
		// matrix other than its inputs.
		Matrix.multiply_by_transpose_matrix(bigSquareScratch, stateTransition, predictedEstimateCovariance);
		Matrix.add_matrix(predictedEstimateCovariance, processNoiseCovariance, predictedEstimateCovariance);

	}
	

	void estimate() {
		//calculate innovation i_k = z_k - H_k*x_k|k-1
		Matrix.multiply_matrix(observationModel, predictedState, innovation);
		// innovation first holds H*x and is then overwritten with z minus that value.
		Matrix.subtract_matrix(observation, innovation, innovation);
		
		
		//calculate innovation covariance S_k = H_k*P_k|k-1*H_k^T + R_k
		Matrix.multiply_by_transpose_matrix(predictedEstimateCovariance, observationModel, verticalScratch);
		Matrix.multiply_matrix(observationModel, verticalScratch, innovationCovariance);
		Matrix.add_matrix(innovationCovariance, observationNoiseCovariance, innovationCovariance);
		
		//calculate the optimal Kalman gain K_k = P_k|k-1*H_k^T*S_k^-1
		Matrix.destructive_invert_matrix(innovationCovariance, inverseInnovationCovariance);
		Matrix.multiply_matrix(verticalScratch, inverseInnovationCovariance, optimalGain);

		//update the estimate state x_k|k = x_k|k-1 + K_k*i_k
		Matrix.multiply_matrix(optimalGain, innovation, stateEstimate);
		Matrix.add_matrix(stateEstimate, predictedState, stateEstimate);
		
		//update the estimate covariance P_k|k = (I - K_k * H_k) * P_k|k-1
		Matrix.multiply_matrix(optimalGain, observationModel, bigSquareScratch);
		Matrix.subtract_from_identity_matrix(bigSquareScratch);
		Matrix.multiply_matrix(bigSquareScratch, predictedEstimateCovariance, estimateCovariance);
	}
}
