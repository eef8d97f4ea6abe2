package com.bosch.pai.bearing.algorithm.Thresholding.training;

import com.bosch.pai.bearing.datamodel.apimodels.configuration.BearingConfiguration;

import java.util.UUID;

/**
 * Receives the outcome of persisting threshold training data for one request, with its request ID
 * and approach.
 */
public interface ThreshTrainListener {
    /**
     * Method invoked when Threshold data persistence success
     *
     * @param approach BearingConfiguration.Approach
     * @param reqId    request ID
     * @param messages success message
     */
    void onDataPersistSuccess(UUID reqId, BearingConfiguration.Approach approach, String messages);

    /**
     * Method invoked on Error while data persistence
     *
     * @param reqId      request ID
     * @param approach   BearingConfiguration.Approach
     * @param eventError error message
     */
    void onDataPersistError(UUID reqId, BearingConfiguration.Approach approach, String eventError);

}
