/*
 * Ranks access points by how differently each one's signal readings are spread across locations,
 * lowest spread-overlap first. prepareTheBestListofAPs loads each location's CSV grid and groups
 * readings per location and AP. It then keeps mean and standard deviation only where the median is
 * above -90 and the deviation is positive. Next it scores each AP by the overlap of its normal
 * curves between locations, and returns the lowest-scoring APs followed by "X", "Y" and "Z". The
 * three static maps are shared by every instance and rebuilt on each call, so concurrent calls
 * would overwrite each other's statistics.
 */
package com.bosch.pai.bearing.algorithm.distance.subsiteapselection;

import com.bosch.pai.bearing.algorithm.Util;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.apache.commons.math3.distribution.NormalDistribution;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class APSelection {


  private static final Logger LOGGER = LoggerFactory.getLogger(APSelection.class);
  /**
   * AP name, then location name, then the population standard deviation of that AP's readings
   * there; filled only together with apToLocationMean, so both hold the same AP and location keys.
   */
  private static Map<String, Map<String, Double>> apToLocationToStandardDeviation = new HashMap<>();
  private static Map<String, Map<String, Double>> apToLocationMean = new HashMap<>();
  /**
   * Sorted ascending by average overlap, so iteration yields the least-overlapping AP first; an AP
   * whose score equals an earlier one replaces it under that key.
   */
  private static Map<Double, String> averageOverlapAreaToAP = new TreeMap<>();

  /**
   * Builds every order-preserving subset of the given size by taking the first element either in
   * or out and recursing on the rest; e.g. [a,b,c] with size 2 gives [a,b], [a,c], [b,c]. Size 0
   * yields one empty list, and an empty input with a positive size yields none.
   */
  private <T> List<List<T>> combination(List<T> values, int size) {

    if (0 == size) {
      return Collections.singletonList(Collections.<T>emptyList());
    }

    if (values.isEmpty()) {
      return Collections.emptyList();
    }

    List<List<T>> combination = new LinkedList<>();

    T actual = values.iterator().next();

    List<T> subSet = new LinkedList<>(values);
    subSet.remove(actual);

    List<List<T>> subSetCombination = combination(subSet, size - 1);

    for (List<T> set : subSetCombination) {
      List<T> newSet = new LinkedList<>(set);
      newSet.add(0, actual);
      combination.add(newSet);
    }

    // Combinations that leave out the first element come after those that include it, which gives
    // the lexicographic order of the result.
    combination.addAll(combination(subSet, size));

    return combination;
  }

  /**
   * Returns at most sizeOfEachRow + 1 ranked AP names plus the three fixed names. Each location's
   * data comes from Util with the given company, site and cluster. An empty location list leaves
   * the ranking empty and returns only "X", "Y", "Z".
   */
  public List<String> prepareTheBestListofAPs(String companyId, String siteName, String clusterName,
                                              List<String> locationNames) throws IOException {

    Map<String, List<Double>> apsToValuesForAllLocation = new HashMap<>();
    Map<String, Map<String, Double>> locationToAP = new HashMap<>();
    Map<String, Map<String, List<Double>>> locationToAPToAllValues = new HashMap<>();
    int sizeOfEachRow = 0;
    // The statistics and ranking are built anew for each call.
    apToLocationToStandardDeviation.clear();
    apToLocationMean.clear();
    averageOverlapAreaToAP.clear();

    for (String locationName : locationNames) {

      List<String[]> eachRow = Util.INSTANCE.getLocationDataInCSVFormat(companyId, siteName, clusterName, locationName);
      // Row 0 is the header holding AP names; this throws if a location returns no rows. Only the
      // last location's header width survives the loop and sets the result size.
      sizeOfEachRow = eachRow.get(0).length;
      // Column 0 is skipped, so only columns 1 onward are treated as APs.
      for (int h = 1; h < eachRow.get(0).length; h++) {
        List<Double> rssiValues = new ArrayList<>();
        int count = 0;

        for (String[] eachColumn : eachRow) {

          // The first row is the header and has no numeric values to parse.
          if (count == 0) {
            count++;
            continue;
          }

          count++;
          // A non-numeric cell makes Double.valueOf throw NumberFormatException and ends the whole
          // call.
          rssiValues.add(Double.valueOf(eachColumn[h]));

          if (apsToValuesForAllLocation.containsKey(eachRow.get(0)[h])) {
            List<Double> rssiValue = apsToValuesForAllLocation.get(eachRow.get(0)[h]);
            rssiValue.add(Double.valueOf(eachColumn[h]));
            apsToValuesForAllLocation.put(eachRow.get(0)[h], rssiValue);
          } else {
            List<Double> rssiValue = new ArrayList<>();
            rssiValue.add(Double.valueOf(eachColumn[h]));
            apsToValuesForAllLocation.put(eachRow.get(0)[h], rssiValue);
          }


          // Per-location, per-AP value lists gathered here are the only input to the overlap stage
          // below.
          if (locationToAPToAllValues.containsKey(locationName)) {
            Map<String, List<Double>> apToRSSIValues = locationToAPToAllValues.get(locationName);
            if (apToRSSIValues.containsKey(eachRow.get(0)[h])) {
              List<Double> rssiValuesDoubleList = apToRSSIValues.get(eachRow.get(0)[h]);
              rssiValuesDoubleList.add(Double.valueOf(eachColumn[h]));
              apToRSSIValues.put(eachRow.get(0)[h], rssiValuesDoubleList);

            } else {
              List<Double> rssiValuesDoubleList = new ArrayList<>();
              rssiValuesDoubleList.add(Double.valueOf(eachColumn[h]));
              apToRSSIValues.put(eachRow.get(0)[h], rssiValuesDoubleList);
            }

          } else {
            Map<String, List<Double>> apToRSSIValues = new HashMap<>();
            List<Double> rssiValuesDoubleList = new ArrayList<>();
            rssiValuesDoubleList.add(Double.valueOf(eachColumn[h]));
            apToRSSIValues.put(eachRow.get(0)[h], rssiValuesDoubleList);
            locationToAPToAllValues.put(locationName, apToRSSIValues);
          }

        }

        //use median to get dBm per AP on each location
        Double[] rssiValuesDoubleArray = new Double[rssiValues.size()];
        rssiValuesDoubleArray = rssiValues.toArray(rssiValuesDoubleArray);
        Double medianValue = getMedian(rssiValuesDoubleArray);

        // Only APs whose median reading at this location is above -90 are recorded; e.g. a median
        // of -92 is dropped.
        if (medianValue > -90) {
          if (locationToAP.containsKey(locationName)) {
            Map<String, Double> apToMedian = locationToAP.get(locationName);
            apToMedian.put(eachRow.get(0)[h], medianValue);
            locationToAP.put(locationName, apToMedian);
          } else {
            Map<String, Double> apToMedian = new HashMap<>();
            apToMedian.put(eachRow.get(0)[h], medianValue);
            locationToAP.put(locationName, apToMedian);
          }
        }
      }
    }

    //#################################################---Sorting based on overlap area ---############################################################
    LOGGER.debug("*******************Sorting based on overlap area starts **********************************");

    // Second pass over the grouped readings, computing the statistics the overlap ranking needs.
    for (Map.Entry<String, Map<String, List<Double>>> s : locationToAPToAllValues.entrySet()) {
      String location = s.getKey();
      Map<String, List<Double>> apToRSSIValues = s.getValue();

      for (Map.Entry<String, List<Double>> hs : apToRSSIValues.entrySet()) {
        String apName = hs.getKey();
        List<Double> rssiValues = hs.getValue();

        //use median to get dBm per AP on each location
        Double[] rssiValuesDoubleArray = new Double[rssiValues.size()];
        rssiValuesDoubleArray = rssiValues.toArray(rssiValuesDoubleArray);
        Double medianValue = getMedian(rssiValuesDoubleArray);

        if (medianValue > -90) {

          Double mean = getMean(rssiValues);
          Double stdDV = getStdDev(rssiValues);
          // NormalDistribution rejects a non-positive deviation, so an AP with identical readings
          // at a location, such as all -70, is left out for that location.
          if (stdDV > 0) {
            //store mean for each location
            if (apToLocationMean.containsKey(apName)) {
              Map<String, Double> locationToMean = apToLocationMean.get(apName);
              locationToMean.put(location, mean);
              apToLocationMean.put(apName, locationToMean);
            } else {
              Map<String, Double> locationToMean = new HashMap<>();
              locationToMean.put(location, mean);
              apToLocationMean.put(apName, locationToMean);
            }

            //store standard deviation for each location
            if (apToLocationToStandardDeviation.containsKey(apName)) {
              Map<String, Double> locationToStdDev = apToLocationToStandardDeviation.get(apName);
              locationToStdDev.put(location, stdDV);
              apToLocationToStandardDeviation.put(apName, locationToStdDev);

            } else {
              Map<String, Double> locationToStdDev = new HashMap<>();
              locationToStdDev.put(location, stdDV);
              apToLocationToStandardDeviation.put(apName, locationToStdDev);
            }

          }
        }
      }
    }

    for (Map.Entry<String, Map<String, Double>> s : apToLocationMean.entrySet()) {
      String ap = s.getKey();
      Map<String, Double> locationToMean = s.getValue();
      Map<String, Double> locationToStdDev = apToLocationToStandardDeviation.get(ap);
      Set<String> locationSet = locationToMean.keySet();
      // The list follows HashMap key order, so with more than three locations, the three that get
      // compared depend on that order, not on locationNames.
      List<String> locationList = new ArrayList<>(locationSet);

      // when an AP contains mean and stddev for minimum of three locations
      if (locationList.size() >= 3) {
        Double overlapArea01 = overlapArea(locationToMean.get(locationList.get(0)).doubleValue(),
                locationToStdDev.get(locationList.get(0)).doubleValue(),
                locationToMean.get(locationList.get(1)).doubleValue(),
                locationToStdDev.get(locationList.get(1)).doubleValue());

        Double overlapArea12 = overlapArea(locationToMean.get(locationList.get(1)).doubleValue(),
                locationToStdDev.get(locationList.get(1)).doubleValue(),
                locationToMean.get(locationList.get(2)).doubleValue(),
                locationToStdDev.get(locationList.get(2)).doubleValue());

        Double overlapArea02 = overlapArea(locationToMean.get(locationList.get(0)).doubleValue(),
                locationToStdDev.get(locationList.get(0)).doubleValue(),
                locationToMean.get(locationList.get(2)).doubleValue(),
                locationToStdDev.get(locationList.get(2)).doubleValue());

        // Mean of the three pairwise overlaps; e.g. 0.2, 0.4 and 0.0 average to 0.2.
        Double averageOverlapArea = (overlapArea01 + overlapArea12 + overlapArea02) / 3;

        //rank with overlap area in ascending order and stored in Map
        averageOverlapAreaToAP.put(averageOverlapArea, ap);

      } else if (locationList.size() < 3 && locationList.size() >= 2) {

        Double overlapArea01 = overlapArea(locationToMean.get(locationList.get(0)).doubleValue(),
                locationToStdDev.get(locationList.get(0)).doubleValue(),
                locationToMean.get(locationList.get(1)).doubleValue(),
                locationToStdDev.get(locationList.get(1)).doubleValue());

        Double averageOverlapArea = overlapArea01;

        //rank with overlap area in ascending order and stored in Map
        averageOverlapAreaToAP.put(averageOverlapArea, ap);

      }
    }


    Set<String> apsSortedWithOverlapArea = new LinkedHashSet<>();
    for (Map.Entry<Double, String> s : averageOverlapAreaToAP.entrySet()) {
      apsSortedWithOverlapArea.add(s.getValue());
      // Stops once sizeOfEachRow + 1 APs are taken; with a 6-column header, at most 7 APs precede
      // the fixed names.
      if (apsSortedWithOverlapArea.size() >= sizeOfEachRow + 1) {
        break;
      }
    }

    // The three fixed names always follow the ranked APs, and the set keeps each name only once.
    apsSortedWithOverlapArea.add("X");
    apsSortedWithOverlapArea.add("Y");
    apsSortedWithOverlapArea.add("Z");

    return new ArrayList<>(apsSortedWithOverlapArea);
  }

  /**
   * calculate mean for each AP
   *
   * @param data
   * @return
   */
  public double getMean(List<Double> data) {
    // An empty list gives 0/0, which is NaN.
    double sum = 0.0;
    for (double a : data)
      sum += a;
    return sum / data.size();
  }

  /**
   * calculate mean for each AP
   *
   * @param data
   * @return
   */
  public double getMean(Double data[]) {
    double sum = 0.0;
    for (double a : data)
      sum += a;
    return sum / data.length;
  }

  /**
   * calculate variance for each ap
   *
   * @param data
   * @return
   */
  public double getVariance(List<Double> data) {
    // Population variance, dividing by n; e.g. [-60, -62] has mean -61 and variance 1, giving a
    // deviation of 1.
    double mean = getMean(data);
    double temp = 0;
    for (double a : data)
      temp += (a - mean) * (a - mean);
    return temp / data.size();
  }

  /**
   * calculate std deviation for each ap
   *
   * @param data
   * @return
   */

  public double getStdDev(List<Double> data) {
    return Math.sqrt(getVariance(data));
  }

  /**
   * overlap calculation
   *
   * @param mean1, sd1, mean2, sd2
   * @return
   */

  private double overlapArea(
          final double mean1, final double sd1,
          final double mean2, final double sd2) {

    // Both deviations must be positive or the constructor throws; the caller ensures this for its
    // own data.
    final NormalDistribution normalDistribution1 = new NormalDistribution(mean1, sd1);
    final NormalDistribution normalDistribution2 = new NormalDistribution(mean2, sd2);


    // Integration span covers six deviations either side of both means.
    double min = Math.min(mean1 - 6 * sd1, mean2 - 6 * sd2);
    double max = Math.max(mean1 + 6 * sd1, mean2 + 6 * sd2);

    double range = max - min;
    // Bins are about one smaller deviation wide; e.g. means -60 and -70 with deviations 2 give min
    // -82, max -48, range 34, 17 bins of width 2.
    int resolution = (int) (range / Math.min(sd1, sd2));
    double partwidth = range / resolution;

    double intersectionArea = 0;
    // Only bins inside both curves' six-deviation spans are summed; in that example, begin = (-72
    // + 82) / 2 = 5 and end = (-58 + 82) / 2 = 12.
    int begin = (int) ((Math.max(mean1 - 6 * sd1, mean2 - 6 * sd2) - min) / partwidth);
    int end = (int) ((Math.min(mean1 + 6 * sd1, mean2 + 6 * sd2) - min) / partwidth);
    for (int ii = begin; ii < end; ii++) {
      double partMin = min + partwidth * ii;
      double partMax = min + partwidth * (ii + 1);
      double areaOfDist1 = normalDistribution1.probability(partMin, partMax);
      double areaOfDist2 = normalDistribution2.probability(partMin, partMax);
      // Each bin adds the smaller of the two probabilities, so the result approaches 1 for
      // matching curves and 0 for separated ones.
      intersectionArea += Math.min(areaOfDist1, areaOfDist2);
    }

    return intersectionArea;

  }


  /**
   * calculate Median on collected set
   *
   * @param rssiValuesDoubleArray
   * @return
   */
  public Double getMedian(Double[] rssiValuesDoubleArray) {
    // Sorts the caller's array in place; an empty array throws ArrayIndexOutOfBoundsException
    // below.
    Arrays.sort(rssiValuesDoubleArray);
    double median;
    // Even length averages the two middle values; e.g. [-70, -65, -60, -50] gives -62.5.
    if (rssiValuesDoubleArray.length % 2 == 0)
      median = (rssiValuesDoubleArray[rssiValuesDoubleArray.length / 2] + rssiValuesDoubleArray[rssiValuesDoubleArray.length / 2 - 1]) / 2;
    else
      median = rssiValuesDoubleArray[rssiValuesDoubleArray.length / 2];
    return median;
  }

  /**
   * calculate Median on collected set
   *
   * @param rssiValuesDoubleArray
   * @return
   */
  public Double getMedian(List<Double> rssiValuesDoubleArray) {
    // Sorts the caller's list in place; an empty list throws IndexOutOfBoundsException.
    Collections.sort(rssiValuesDoubleArray);
    double median;
    if (rssiValuesDoubleArray.size() % 2 == 0)
      median = (rssiValuesDoubleArray.get(rssiValuesDoubleArray.size() / 2) + rssiValuesDoubleArray.get(rssiValuesDoubleArray.size() / 2 - 1)) / 2;
    else
      median = rssiValuesDoubleArray.get(rssiValuesDoubleArray.size() / 2);
    return median;
  }


}
