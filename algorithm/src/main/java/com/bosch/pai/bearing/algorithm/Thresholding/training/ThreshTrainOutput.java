package com.bosch.pai.bearing.algorithm.Thresholding.training;

import com.google.gson.annotations.SerializedName;

/**
 * Gson maps this threshold training result: a code naming the outcome and whether it succeeded.
 */
public class ThreshTrainOutput {

    @SerializedName("code")
    private final String code;

    @SerializedName("success")
    private final boolean success;

    public ThreshTrainOutput(String code, boolean success) {
        this.code = code;
        this.success = success;
    }
}
