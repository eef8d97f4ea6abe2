/*
 * Builds a cumulative histogram of log-likelihood values with fixed 0.1-wide bins that start at
 * the smallest value, and stores the edges, the counts and the counts normalised by the last bin.
 */
package com.bosch.pai.bearing.algorithm.SupportVectorMachine.training.svmnative;

import java.util.Arrays;

public class HistogramCDF {
    private double[] bins;
    private int[] counts;
    private double[] density;
    private double binSize;
    private int numBins;

    /* Computes the histogram and cdf from loglik */
    protected HistogramCDF computeCDF(double[] loglik)
    {
        // Sorts the caller's array in place; an empty array throws, and a range under 0.1 gives
        // zero bins.
        int i, last, numberOfBins, j;
        double binEdges[];
        int binCounts[];
        double binDensity[];
        HistogramCDF hist = new HistogramCDF();

        hist.setBinSize(0.1);

        Arrays.sort(loglik);
        last = loglik.length - 1;
        // e.g. values from -2.0 to -1.25 span 0.75, which gives 7 bins with edges from -2.0 to
        // -1.3; values above the last edge fall in no bin.
        numberOfBins = (int) Math.floor((loglik[last] - loglik[0]) / hist.getBinSize());

        hist.setNumBins(numberOfBins);

        binEdges = new double[numberOfBins + 1];
        binEdges[0] = loglik[0];
        for (i = 1; i <= numberOfBins; ++i) binEdges[i] = binEdges[i - 1] + hist.getBinSize();

        hist.setBins(binEdges);

        binCounts = new int[numberOfBins];
        for (j = 0; j < numberOfBins; ++j) {
            i = 0;
            // i restarts at 0 for each bin, so binCounts[j] counts every value below edge j+1,
            // which makes the counts cumulative. The sorted order lets the loop stop at the first
            // value at or above the edge.
            while (loglik[i] < binEdges[j+1]) {
                binCounts[j]++;
                i++;
            }
        }
        hist.setCounts(binCounts);

        binDensity = new double[numberOfBins];

        for (j = 0; j < numberOfBins; ++j)
            binDensity[j] = (double)binCounts[j] / binCounts[numberOfBins - 1];

        hist.setDensity(binDensity);

        return hist;
    }

    public double[] getBins() {return (bins != null) ? bins.clone() : null;}
    public void setBins(double[] bins) {this.bins = (bins != null) ? bins.clone() : null;}

    public int[] getCounts() {return (counts != null) ? counts.clone() : null;}
    public void setCounts(int[] counts) {this.counts = (counts != null) ? counts.clone() : null;}

    public double[] getDensity() {return (density != null) ? density.clone() : null;}
    public void setDensity(double[] density) {this.density = (density != null) ? density.clone() : null;}

    public double getBinSize() {
        return binSize;
    }
    public void setBinSize(double binSize) {
        this.binSize = binSize;
    }

    public int getNumBins() {
        return numBins;
    }

    public void setNumBins(int numBins) {
        this.numBins = numBins;
    }
}
