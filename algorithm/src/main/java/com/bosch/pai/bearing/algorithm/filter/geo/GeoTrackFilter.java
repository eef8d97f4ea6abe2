package com.bosch.pai.bearing.algorithm.filter.geo;

/**
 * Smooths a track of 2-D observations (for the classifier: the detected location's index and its
 * probability) with a constant-velocity Kalman filter: state x, y, vx, vy; observation x, y; one
 * time step per update.
 */
public class GeoTrackFilter {

	/**
	 * Share of the observation noise by which the velocity may always change per step, so that the
	 * gain never decays to zero and the track follows a move even without an IMU reading.
	 */
	private static final double TRACK_NOISE = 0.02;

	private final KalmanFilter filter = new KalmanFilter(4, 2);
	private final double noise;
	private boolean started;

	/**
	 * @param noise variance of the observation noise; the velocity may change by a small share of
	 *              it per step, and by this much more per unit of IMU reading
	 */
	public GeoTrackFilter(double noise) {
		this.noise = noise;
		filter.stateTransition.set_identity(1.0);
		filter.stateTransition.set(0, 2, 1.0);
		filter.stateTransition.set(1, 3, 1.0);
		filter.observationModel.set(0, 0, 1.0);
		filter.observationModel.set(1, 1, 1.0);
		filter.observationNoiseCovariance.set_identity(noise);
	}

	/**
	 * Feeds one observation. imu is the latest movement reading; the velocity may change more
	 * with it.
	 */
	public void update_velocity2d(double x, double y, double imu) {
		if (!started) {
			filter.stateEstimate.set(0, 0, x);
			filter.stateEstimate.set(1, 0, y);
			filter.estimateCovariance.set_identity(noise);
			started = true;
			return;
		}
		double velocityNoise = noise * (TRACK_NOISE + Math.abs(imu));
		filter.processNoiseCovariance.set(2, 2, velocityNoise);
		filter.processNoiseCovariance.set(3, 3, velocityNoise);
		filter.observation.set(0, 0, x);
		filter.observation.set(1, 0, y);
		filter.update();
	}

	/**
	 * The filtered observation: [x, y].
	 */
	public double[] get_lat_long() {
		return new double[]{filter.stateEstimate.get(0, 0), filter.stateEstimate.get(1, 0)};
	}
}
