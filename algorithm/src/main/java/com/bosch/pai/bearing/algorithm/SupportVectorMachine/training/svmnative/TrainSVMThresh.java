/*
 * Trains one-versus-rest libsvm classifiers, one per class of a RawLabeledData set, and wraps each
 * one in an SVMThresh. For each class, adjustLabels recodes the labels to 1 for that class and 0
 * for the rest. learnSVM then fits a weighted linear C-SVC after a cross-validated pick of C.
 * getSVMthresh scores the full data with the probability model to set the thresholds and the
 * likelihood sign. The returned list is indexed by class label.
 */
package com.bosch.pai.bearing.algorithm.SupportVectorMachine.training.svmnative;

import com.bosch.pai.bearing.algorithm.SupportVectorMachine.training.RawLabeledData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import libsvm.svm;
import libsvm.svm_model;
import libsvm.svm_node;
import libsvm.svm_parameter;
import libsvm.svm_problem;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/*
Train Support Vector Machine
 */
public class TrainSVMThresh {
    private final Logger logger = LoggerFactory.getLogger(TrainSVMThresh.class);

    private static final int FOLDS = 3;

    /**
     * Models are trained on trainRaw but scored on raw, and the class count comes from raw. If
     * either set has no rows, an empty list is returned instead of any models.
     */
    public List<SVMThresh> getSVMThreshModels(RawLabeledData trainRaw, RawLabeledData raw, double alpha) {
        RawLabeledData tempData;
        SVMThresh svmThreshTemp;

        ArrayList<SVMThresh> svmThreshModels = new ArrayList<SVMThresh>();
        int K = raw.getNumClasses();
        svm_model svmTemp;
        RawLabeledData tempFullData;

        for (int k = 0; k < K; k++) {
            tempData = adjustLabels(trainRaw, k);

            tempFullData = adjustLabels(raw, k);

            if (tempData.getLen() == 0 || tempFullData.getLen() == 0) {
                return new ArrayList<>();
            }

            // Train SVM
            svmTemp = learnSVM(tempData, true);

            // Get SVM threshold
            svmThreshTemp = getSVMthresh(svmTemp, tempFullData);
            svmThreshModels.add(svmThreshTemp);
        }
        return svmThreshModels;
    }

    /**
     * Builds a two-class view for one-versus-rest training: the row list and sizes carry over, and
     * labels become 1 where they equal k and 0 elsewhere; e.g. labels {0,1,2,1} with k = 1 become
     * {0,1,0,1}.
     */
    protected RawLabeledData adjustLabels(RawLabeledData trainRaw, int k) {
        RawLabeledData tempData = new RawLabeledData();
        int i;
        double[] labels;

        labels = new double[trainRaw.getLen()];
        tempData.setData(trainRaw.getData());
        tempData.setDim(trainRaw.getDim());
        tempData.setLen(trainRaw.getLen());
        tempData.setNumClasses(2);

        for (i = 0 ; i < tempData.getLen(); i++) {
            if (trainRaw.getLabels()[i] == k)
                labels[i] = 1;
            else
                labels[i] = 0;
        }
        tempData.setLabels(labels);

        return tempData;
    }

    /**
     * Scores every row with svm_predict_probability and splits the signed log ratios
     * log(prob[0]/prob[1]) by true label into like0 and like1. data must have at least one row,
     * and the model must have been trained with probability output.
     */
    protected SVMThresh getSVMthresh(svm_model svm1, RawLabeledData data) {
        int i, j;
        // Class 0 is negative samples and class 1 is positive samples
        int[] sampleCounts = new int[2];
        double[] thresh = new double[2];
        double[] labels = data.getLabels();
        double[] like0, like1;
        int l0 = 0, l1 = 0;
        List<double[]> rawData = data.getData();
        SVMThresh svmthresh = new SVMThresh();

        int correctLike = 1;
        // Labels index the counts array, so only 0 and 1 are valid here.
        for (double label : labels) sampleCounts[(int) label]++;

        // The sign becomes -1 when the first row is a positive sample; e.g. prob {0.8,0.2} gives
        // log 4 = 1.386, which is stored as -1.386 in that case.
        if (labels[0] == 1) correctLike = -1;
        like0 = new double[sampleCounts[0]];
        like1 = new double[sampleCounts[1]];

        int len = rawData.size();
        int dim = rawData.get(0).length;

        for (i = 0; i < len; i++) {
            svm_node[] testData = new svm_node[dim];
            double[] row = rawData.get(i);
            for (j = 0; j < dim; j++) {
                testData[j] = new svm_node();
                // libsvm feature indices are 1-based, so feature j is stored with index j+1.
                testData[j].index = j+1;
                testData[j].value = row[j];
            }
            double[] prob = new double[2];
            svm.svm_predict_probability(svm1, testData, prob);
            if (labels[i] == 0) {
                like0[l0] = correctLike * Math.log(prob[0]/prob[1]);
                l0++;
            }
            else {
                like1[l1] = correctLike * Math.log(prob[0]/prob[1]);
                l1++;
            }
        }

        // Both CDFs are computed and logged, and computeCDF throws if either class has no rows in
        // data.
        HistogramCDF cdf0 = new HistogramCDF().computeCDF(like0);
        logger.debug("Bins"+Arrays.toString(cdf0.getBins()));
        HistogramCDF cdf1 = new HistogramCDF().computeCDF(like1);
        logger.debug("Bins"+Arrays.toString(cdf1.getBins()));

        logger.debug("Inside SVM Train, CDF1 size: " + cdf1.getDensity().length);
        logger.debug("Inside SVM Train, CDF0 size: " + cdf0.getDensity().length);

        // Both thresholds are set to 0.5, whatever the histograms show.
        thresh[0] = 0.5;
        thresh[1] = 0.5;
        logger.debug("Corrected Thresh: " + Arrays.toString(thresh));

        svmthresh.setCorrectLikelihood(correctLike);
        svmthresh.setSvm1(svm1);
        svmthresh.setThresh(thresh);

        return svmthresh;
    }

    /**
     * Copies the rows into a dense svm_problem, chooses C either by cross-validation or from fixed
     * values, then trains with probability estimates on, so the model supports
     * svm_predict_probability. numClasses must be at least 2, because the weight arrays are sized
     * by it and filled at indices 0 and 1.
     */
    protected svm_model learnSVM(RawLabeledData data, boolean tuneSVMflag) {
        int i, j;
        svm_problem svmProblem;  /* Object of type svm_problem which will be passed to
                                    the svmTrain function */

        svmProblem = new svm_problem();
        List<double[]> rawData = data.getData();

        double[] labels = data.getLabels();
        int K = data.getNumClasses();
        int len = data.getLen();
        logger.debug("Len : "+ len);
        int dim = data.getDim();
        logger.debug("Dim : "+ dim);

        //K = number of classes
        //len = number of samples
        //dim = how many features
        svm_parameter svmParam = new svm_parameter();

        svmParam.svm_type = svm_parameter.C_SVC; // Softmargin SVM
        svmParam.kernel_type = svm_parameter.LINEAR; // Linear kernel
        svmParam.cache_size = 100; // Cache memory size in MB
        svmParam.shrinking = 1; // Whether to use the shrinking heuristics, 0 or 1
        svmParam.eps = 1e-3; // Tolerance of termination criterion

        // Setting weights for imbalanced data points
        svmParam.nr_weight = 2; //number of weights
        // Label 1 gets weight K-1, which is 1 for the two-class data from adjustLabels, so both
        // classes are weighted equally there.
        svmParam.weight_label = new int[K];
        svmParam.weight_label[0] = 0;
        svmParam.weight_label[1] = 1;

        svmParam.weight = new double[K];
        svmParam.weight[0] = 1;
        svmParam.weight[1] = K - 1;

        // Probability output is off during tuning and is switched on only for the final svm_train
        // call.
        svmParam.probability = 0;

        svmProblem.l = len;
        svmProblem.y = new double[len];
        svmProblem.x = new svm_node[len][dim];
        for(i = 0; i< len; i++) {
            svmProblem.y[i] = labels[i];
            double[] row = rawData.get(i);
            for(j = 0; j < dim; j++) {
                svmProblem.x[i][j] = new svm_node();
                svmProblem.x[i][j].index = j+1;
                svmProblem.x[i][j].value = row[j];
            }
        }

        /* Tuning the SVM - cross validation step */

        if (tuneSVMflag)
            svmParam = tuneSVM(svmProblem, K, svmParam);
        else {
            // libsvm's linear kernel ignores gamma, so only C affects the model.
            svmParam.gamma = 0.1;
            svmParam.C = 100;
        }

        svmParam.probability = 1;

        svm_model svmModel;
        svmModel = svm.svm_train(svmProblem, svmParam);

        return svmModel;
    }

    /**
     * Runs 3-fold cross-validation for each gamma and C pair in the grids, builds a confusion
     * matrix of true against predicted labels, and keeps the pair with the highest accuracy. With
     * one value in each grid this is a single run; if accuracy never rises above 0, the defaults C
     * = 1 and gamma = 0.1 are kept.
     */
    protected svm_parameter tuneSVM(svm_problem svmProblem, int K, svm_parameter svmParam) {
        int i, j, k;
        double[] listC = {1.0};
        double[] listGamma = {1.0};
        double[][] confMat;

        double bestAccuracy = 0;
        double bestC = 1;
        double bestGamma = 1e-1;
        double[][] bestConfMat = new double[2][2];

        double[] target;

        for (i = 0; i < listGamma.length; i++) {
            for (j = 0; j < listC.length; j++) {
                confMat = new double[K][K];

                svmParam.gamma = listGamma[i];
                svmParam.C = listC[j];

                target = new double[svmProblem.l];
                svm.svm_cross_validation(svmProblem, svmParam, FOLDS, target);
                for (k = 0; k < svmProblem.l; k++) {
                    // Rows are true labels and columns are predicted ones, so labels must be whole
                    // numbers below K.
                    confMat[(int) svmProblem.y[k]][(int) target[k]]++;
                }

                // The strict comparison keeps the first pair when accuracies tie.
                if (bestAccuracy < computeAccuracy(confMat)) {
                    bestGamma = listGamma[i];
                    bestC = listC[j];
                    bestAccuracy = computeAccuracy(confMat);
                    bestConfMat = confMat;
                }
            }
        }
        
        svmParam.gamma = bestGamma;
        svmParam.C = bestC;
        logger.debug("Gamma: " + bestGamma + ", C: " + bestC);
        logger.debug("CV result: " + Arrays.deepToString(bestConfMat));

        return svmParam;
    }

    /**
     * Fraction of the 2x2 confusion matrix on the diagonal; e.g. 40 true negatives, 5 false
     * positives, 10 false negatives and 45 true positives give 85 / 100 = 0.85. An all-zero matrix
     * gives NaN.
     */
    protected double computeAccuracy(double[][] confMat) {
        return (confMat[0][0] + confMat[1][1]) /
                (confMat[1][1] + confMat[1][0] + confMat[0][1] + confMat[0][0]);
    }
}
