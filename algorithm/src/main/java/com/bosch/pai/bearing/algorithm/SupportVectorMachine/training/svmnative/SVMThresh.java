/*
 * Gson-serialisable holder that pairs a trained libsvm model with its two decision thresholds and
 * the sign applied to its log probability ratio.
 */
package com.bosch.pai.bearing.algorithm.SupportVectorMachine.training.svmnative;

import com.google.gson.annotations.SerializedName;

import libsvm.svm_model;

/**
 * Class SVM Thresh
 * Holds an SVM model together with its thresholds and likelihood sign
 * */
public class SVMThresh {
    @SerializedName("thresh")
    private double[] thresh = new double[2];

    @SerializedName("svmModel")
    private svm_model svmModel;

    /**
     * The sign, 1 or -1, that TrainSVMThresh multiplies into log(prob[0]/prob[1]) when scoring
     * with this model.
     */
    @SerializedName("correctLikelihood")
    private int correctLikelihood;

    public double[] getThresh() {
        return thresh.clone();
    }
    public void setThresh(double[] thresh) {
        this.thresh = (thresh != null) ? thresh.clone() : null;
    }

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
