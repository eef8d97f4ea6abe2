package com.bosch.pai.bearing.logger.automated;

import com.opencsv.CSVReader;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CSVOperations {

    private final Logger logger = LoggerFactory.getLogger(CSVOperations.class);
    private static final String NEW_LINE = "\n";

    //Type of confidence level. AVG, MAX, MIN
    private enum ConfidenceLevel {MAX, MIN, AVG}

    /**
     * Read the log file to extract Benchmarking metrics data
     *
     * @param selectedFileToAnalise - file name
     * @return - metrics stored in BenchmarkData Entity is stored in list grouped by session as Map values
     */
    private Map<String, List<BenchmarkData>> readCSV(String selectedFileToAnalise) {

        // The folder constant, the file name and the CSV extension are joined as they are, with no
        // separator added here.
        File file = new File(com.bosch.pai.bearing.logger.Logger.LOG_REPORT_FOLDER + selectedFileToAnalise
                + com.bosch.pai.bearing.logger.Logger.Extension.CSV);

        Map<String, List<BenchmarkData>> sessionToBenchmarkDataMap = new LinkedHashMap<>();

        FileInputStream fileInputStream = null;
        InputStreamReader inputStreamReader = null;
        CSVReader csvReader = null;

        try {

            fileInputStream = new FileInputStream(file);
            inputStreamReader = new InputStreamReader(fileInputStream);
            csvReader = new CSVReader(inputStreamReader);
            List<String[]> csvDataAsArray = csvReader.readAll();

            //Remove header
            if (!csvDataAsArray.isEmpty()) {
                // The first row is always dropped as the header, whatever it holds. A file with no
                // rows gives an empty map.
                csvDataAsArray.remove(0);
            }

            long temp = 0, latency;
            short count = 0;
            // 30 min = 1,800,000 ms. A gap larger than this between consecutive rows opens the
            // next session, and so does a previous row time of 0 (the first row, or a timestamp
            // that failed to parse). A step backwards in time never opens a session.
            long thresholdLatency = 30 * 60 * 1000;
            String session = "Session";
            // Traverse through each line and group them based on session
            for (String[] record : csvDataAsArray) {

                //Latency time
                latency = getTimeInMilliseconds(record[0]);

                // If latency between two session is more than 30 min, start a new session
                if (temp == 0 || (latency - temp) > thresholdLatency) {
                    count++;
                }

                temp = latency;

                // Keys run Session1, Session2 and so on in file order, and the LinkedHashMap keeps
                // that order. Every list is created holding one record, so a session is never
                // empty.
                String sessionKey = session + count;

                BenchmarkData benchmarkData = getBenchmarkData(record);

                if (sessionToBenchmarkDataMap.get(sessionKey) == null) {

                    List<BenchmarkData> benchmarkDataList = new LinkedList<>();
                    benchmarkDataList.add(benchmarkData);
                    sessionToBenchmarkDataMap.put(sessionKey, benchmarkDataList);

                } else {

                    sessionToBenchmarkDataMap.get(sessionKey).add(benchmarkData);
                }

            }

            // Return the map
            return sessionToBenchmarkDataMap;

        } catch (IOException e) {

            logger.error("Error reading CSV", e);

            // Only opening the file and readAll can throw IOException, and both happen before any
            // grouping. So this path always returns an empty map, which analyzeData reports as "No
            // Log Data Found !!".
            return sessionToBenchmarkDataMap;

        } finally {

            try {

                // Each reader is null-checked because a failed constructor leaves the ones after
                // it unset.
                if (csvReader != null) csvReader.close();
                if (inputStreamReader != null) inputStreamReader.close();
                if (fileInputStream != null) fileInputStream.close();

            } catch (IOException e) {

                logger.error("Error closing IOStream", e);

            }
        }

    }

    /**
     * Convert String array of record to BenchmarkData model
     *
     * @param record - String array
     * @return - BenchmarkData model
     */
    private BenchmarkData getBenchmarkData(String[] record) {

        BenchmarkData benchmarkData = new BenchmarkData();

        try {

            // Columns are 0 timestamp, 1 detected, 2 expected, 3 location-to-confidence text, 4
            // distance. A short row stops at the first missing column, and the fields after it
            // keep whatever a new BenchmarkData holds.
            benchmarkData.setTimeStamp(record[0]);
            benchmarkData.setDetectedLocation(record[1]);
            benchmarkData.setExpectedLocation(record[2]);
            benchmarkData.setLocationsToConfidenceLvl(record[3]);
            benchmarkData.setDistanceFromIncorrectDetectedLocation(record[4]);

        } catch (ArrayIndexOutOfBoundsException e) {

            logger.error("Index out of bound", e);

        }

        return benchmarkData;
    }

    /**
     * Update the analysed report data in LogReport folder
     *
     * @param report - formatted string of the analysed report
     */
    private void updateAnalysisReport(String report) {

        // Each call writes one entry, prefixed with a newline, to the AnalysisReport text log.
        com.bosch.pai.bearing.logger.Logger reportLogger = new com.bosch.pai.bearing.logger.Logger("AnalysisReport",
                com.bosch.pai.bearing.logger.Logger.Extension.TXT);
        String[] analysisReport = new String[1];
        analysisReport[0] = "\n" + report;
        reportLogger.log(analysisReport);
    }

    /**
     * Retrieve expected locations or detected locations from the session object
     *
     * @param data       - session data object
     * @param isExpected - true if physical user locations expected, false if detected user locations expected
     * @return - set of unique expected or detected location names
     */
    private Set<String> expectedAndDetectedLocations(List<BenchmarkData> data, boolean isExpected) {

        Set<String> locations = new HashSet<>();

        for (BenchmarkData benchmarkData : data) {

            //Locations where subject was expected to be present
            if (isExpected) {

                locations.add(benchmarkData.getExpectedLocation().trim());

            } else {

                //Locations by the detection algorithm
                locations.add(benchmarkData.getDetectedLocation().trim());
            }
        }

        return locations;

    }

    /**
     * Calculate the count of location switch made during the session
     *
     * @param csvData         - session data object
     * @param bearingDetected - true if detected locations are counted, false if expected locations are counted
     * @return - switch count value
     */
    private int locationSwitchCount(List<BenchmarkData> csvData, boolean bearingDetected) {

        int counter = 0;
        // Starting from "" means the first record always counts as a switch, unless its location
        // trims to empty. Comparison ignores case, so "a" after "A" is not a switch. Example: A,
        // A, B, A gives 3.
        String temp = "";

        for (BenchmarkData benchmarkData : csvData) {

            String currentLocation = bearingDetected ? benchmarkData.getDetectedLocation().trim() : benchmarkData.getExpectedLocation().trim();

            if (!currentLocation.equalsIgnoreCase(temp)) {
                counter++;
                temp = currentLocation;
            }

        }

        return counter;

    }

    /**
     * Calculate the count of switch to each location made during the session
     *
     * @param csvData         - session data object
     * @param bearingDetected - true if detected locations are counted, false if expected locations are counted
     * @return - Map of each location to its switch count
     */
    private Map<String, Integer> locationSwitchCountPerLocation(List<BenchmarkData> csvData, boolean bearingDetected) {

        Map<String, Integer> locationSwitches = new HashMap<>();
        int counter = 0;
        String temp = "";

        //Init count for each location
        for (BenchmarkData benchmarkData : csvData) {

            String currentLocation = bearingDetected ? benchmarkData.getDetectedLocation().trim() : benchmarkData.getExpectedLocation().trim();
            // Every trimmed name is seeded with 0, so the get below never returns null.
            locationSwitches.put(currentLocation, 0);

        }


        for (BenchmarkData benchmarkData : csvData) {

            String currentLocation = bearingDetected ? benchmarkData.getDetectedLocation().trim() : benchmarkData.getExpectedLocation().trim();

            if (!currentLocation.equalsIgnoreCase(temp)) {
                counter++;
                temp = currentLocation;
                if (counter > 0) {
                    // Credits the location switched to, under the spelling of the record that
                    // caused the switch. Example: A, A, B, A gives {A=2, B=1}.
                    locationSwitches.put(temp, locationSwitches.get(temp) + 1);
                }
            }
        }

        return locationSwitches;

    }

    /**
     * Calculate stay duration of subject at different expected locations while the detected location is correct
     *
     * @param csvData        - session data object
     * @param computeAverage - true if Average of the stay is to be computed
     * @return - Map having location as key and stay-duration as value
     */
    private Map<String, Double> bearingCorrectLocationStayDuration(List<BenchmarkData> csvData, boolean computeAverage) {

        //Map value in long
        Map<String, Long> bearingCorrectLocationStayDurationMap = new HashMap<>();

        // Keys are expected locations. A stay counts only on records where the detected location
        // equals the expected one. A location never correctly detected still appears with 0.0.
        Set<String> expectedLocations = expectedAndDetectedLocations(csvData, true);

        for (String currentLocation : expectedLocations) {

            int count = computeCorrectLocationStayDuration(currentLocation, csvData, bearingCorrectLocationStayDurationMap, true);

            //If average needs to be calculated
            if (computeAverage && count != 0) {
                // Integer division of the summed milliseconds by the number of runs, so remainders
                // are dropped. Example: 300,000 ms over 2 runs is 150,000 ms, shown as 2.5.
                long avgCorrectLocationStayDuration = (bearingCorrectLocationStayDurationMap.get(currentLocation) / count);
                bearingCorrectLocationStayDurationMap.put(currentLocation, avgCorrectLocationStayDuration);
            }

        }

        //Map value in double. Substitute with the given conversion method.
        return convertMillisecondsToMinute(bearingCorrectLocationStayDurationMap);

    }

    /**
     * Calculate stay duration of subject at different expected locations
     *
     * @param csvData        - session data object
     * @param computeAverage - true if average stay-duration to be computed
     * @return - Map having location as key and stay-duration as value
     */
    private Map<String, Double> physicalCorrectLocationStayDuration(List<BenchmarkData> csvData, boolean computeAverage) {

        //Map value in long
        Map<String, Long> physicalLocationToStayDurationMap = new HashMap<>();

        // Here a stay depends only on the expected location, and the detected column is ignored.
        Set<String> expectedLocations = expectedAndDetectedLocations(csvData, true);

        for (String currentLocation : expectedLocations) {

            int count = computeCorrectLocationStayDuration(currentLocation, csvData, physicalLocationToStayDurationMap, false);

            //If average needs to be calculated
            if (computeAverage && count != 0) {
                // Same truncating per-run average as in bearingCorrectLocationStayDuration.
                long avgCorrectLocationStayDuration = (physicalLocationToStayDurationMap.get(currentLocation) / count);
                physicalLocationToStayDurationMap.put(currentLocation, avgCorrectLocationStayDuration);
            }

        }

        //Map value in double. Substitute with the given conversion method.
        return convertMillisecondsToMinute(physicalLocationToStayDurationMap);

    }

    /**
     * Compute the stay duration of the subject at different correct location in a session
     *
     * @param currentLocation                 - correct expected or detected location
     * @param csvData                         - session data object
     * @param correctLocationStayDurationMap  - map of location to stay duration value
     * @param bearingDetected - true if the stay counts only while the detected location matches the expected location, false if only the expected location is considered
     * @return - number of times stayed at each location
     */
    private int computeCorrectLocationStayDuration(String currentLocation, List<BenchmarkData> csvData, Map<String, Long> correctLocationStayDurationMap, boolean bearingDetected) {

        //Stay time for correct location detection
        long startTime, endTime;
        // A run is a stretch of consecutive records that pass the check, and startTime == 0 means
        // no run is open. Each run adds its last record time minus its first, so a one-record run
        // adds 0 ms. Example: A at 10:00, A at 10:05, B at 10:10, A at 10:15 (last) gives A two
        // runs, 5 min and 0 min, returning count 2 and 300,000 ms. A timestamp that parsed to 0
        // looks like no open run, so the next matching record opens and counts another run.
        startTime = endTime = 0;
        int index = 0;
        int count = 0;

        //Init value 0 for each detected location
        correctLocationStayDurationMap.put(currentLocation, 0L);

        for (BenchmarkData benchmarkData : csvData) {

            String physicalLocation = benchmarkData.getExpectedLocation().trim();
            String detectedLocation = benchmarkData.getDetectedLocation().trim();

            //Computation based on time axis
            boolean isChecked = bearingDetected ? detectedLocation.equals(physicalLocation) && detectedLocation.equals(currentLocation) : physicalLocation.equals(currentLocation);

            if (isChecked) {

                //Initiate start time if currentLocation matches with detected location
                if (startTime == 0) {
                    count++;
                    startTime = getTimeInMilliseconds(benchmarkData.getTimeStamp());
                }

            } else {

                //End time is previous record has same location and current record has a different location
                endTime = (endTime == 0 && startTime > 0) ? getTimeInMilliseconds(csvData.get(index - 1).getTimeStamp()) : 0;

                // With no open run both times are 0 and nothing is added. With an open run, index
                // is at least 1 because an earlier record started it, and the run ends at that
                // previous record's time.
                long stayDuration = correctLocationStayDurationMap.get(currentLocation) + (endTime - startTime);
                correctLocationStayDurationMap.put(currentLocation, stayDuration);

                //init time
                startTime = 0;
                endTime = 0;

            }

            //End time is the last record of the session data
            if (index == csvData.size() - 1) {

                // Closes a run still open at the last record, using that record's time. If the
                // else branch already closed it, both times are 0 and this adds nothing.
                endTime = (endTime == 0 && startTime != 0) ? getTimeInMilliseconds(benchmarkData.getTimeStamp()) : 0;

                long stayDuration = correctLocationStayDurationMap.get(currentLocation) + (endTime - startTime);
                correctLocationStayDurationMap.put(currentLocation, stayDuration);

            }

            index++;

        }

        return count;

    }

    /**
     * Calculate duration of the first correct detection stay at each expected location
     *
     * @param csvData - session data object
     * @return - Map having location as key and stay-duration as value
     */
    private Map<String, Double> firstCorrectLocationDetectionStayDuration(List<BenchmarkData> csvData) {

        //Map value in long
        Map<String, Long> firstCorrectLocationStayToDurationMap = new HashMap<>();

        Set<String> expectedLocations = expectedAndDetectedLocations(csvData, true);

        for (String currentLocation : expectedLocations) {

            firstStayDurationComputationMetrics(firstCorrectLocationStayToDurationMap, currentLocation, csvData, true);

        }

        return convertMillisecondsToMinute(firstCorrectLocationStayToDurationMap);

    }

    /**
     * Calculate latency in location detection on first correct location detection
     *
     * @param csvData - session data object
     * @return - Map having location as key and latency duration as value
     */
    private Map<String, Double> firstCorrectLocationDetectionLatency(List<BenchmarkData> csvData) {

        //Map value in long
        Map<String, Long> firstCorrectLocationDetectionLatency = new HashMap<>();

        Set<String> expectedLocations = expectedAndDetectedLocations(csvData, true);

        for (String currentLocation : expectedLocations) {

            firstStayDurationComputationMetrics(firstCorrectLocationDetectionLatency, currentLocation, csvData, false);

        }

        return convertMillisecondsToMinute(firstCorrectLocationDetectionLatency);

    }

    /**
     * Common method to compute stay duration of subject at different location in the session
     *
     * @param stringLongMap    -  location to stay-duration map reference
     * @param currentLocation  - location where the subject stay duration is computed
     * @param csvData          - session data object
     * @param isCorrectDetected - true if physical location and detected location are same, false if the physical location is incorrectly detected
     */
    private void firstStayDurationComputationMetrics(Map<String, Long> stringLongMap, String currentLocation, List<BenchmarkData> csvData, boolean isCorrectDetected) {

        //Stay time for correct location detection
        long startTime, endTime;
        // Only the first run with a non-zero duration is kept. Once the stored value is non-zero,
        // later runs leave it unchanged. A one-record run stores 0 and lets the next run replace
        // it. In latency mode a run is a stretch where the location is expected but something else
        // is detected, timed from its first to its last record. Example: expected A, detected B at
        // 10:00, B at 10:02, then A at 10:03 stores 120,000 ms (2.0) for A.
        startTime = endTime = 0;
        int index = 0;

        stringLongMap.put(currentLocation, 0L);
        for (BenchmarkData benchmarkData : csvData) {

            String physicalLocation = benchmarkData.getExpectedLocation().trim();
            String detectedLocation = benchmarkData.getDetectedLocation().trim();

            //Check for correct location detection
            boolean isChecked = isCorrectDetected ? detectedLocation.equals(physicalLocation) && detectedLocation.equals(currentLocation) :
                    //Using expected
                    !detectedLocation.equals(physicalLocation) && physicalLocation.equals(currentLocation);

            if (isChecked) {

                //Initiate start time if currentLocation matches with expected/correct location
                startTime = (startTime == 0) ? getTimeInMilliseconds(benchmarkData.getTimeStamp()) : startTime;

            } else {

                //End time is previous record has same location and current record has a different location or vice-versa
                endTime = (endTime == 0 && startTime > 0) ? getTimeInMilliseconds(csvData.get(index - 1).getTimeStamp()) : 0;

                //Following code is aim to restrict stay duration computation until first correct location detection
                long stayDuration = (stringLongMap.get(currentLocation) == 0) ?
                        //first stay duration computation
                        stringLongMap.get(currentLocation) + (endTime - startTime)
                        //else consider the pre-computed stay duration value
                        : stringLongMap.get(currentLocation);

                stringLongMap.put(currentLocation, stayDuration);

                //init time
                endTime = 0;
                startTime = 0;

            }

            //End time is the last record of the session data
            if (index == csvData.size() - 1) {

                endTime = (endTime == 0 && startTime != 0) ? getTimeInMilliseconds(benchmarkData.getTimeStamp()) : 0;

                long stayDuration = (stringLongMap.get(currentLocation) == 0) ?
                        //first stay duration computation
                        stringLongMap.get(currentLocation) + (endTime - startTime)
                        //else consider the pre-computed stay duration value
                        : stringLongMap.get(currentLocation);

                stringLongMap.put(currentLocation, stayDuration);

            }

            index++;

        }

    }

    /**
     * Calculate stay duration of subject at different expected locations while they are incorrectly detected
     *
     * @param csvData        - session data object
     * @param computeAverage - true if average stay-duration to be computed
     * @return - Map having location as key and incorrect stay-duration as value
     */
    private Map<String, Double> incorrectLocationStayDurationMap(List<BenchmarkData> csvData, boolean computeAverage) {

        //Map value in long
        Map<String, Long> inCorrectStayDurationMap = new HashMap<>();

        Set<String> expectedLocations = expectedAndDetectedLocations(csvData, true);

        for (String currentLocation : expectedLocations) {

            int count = computeIncorrectLocationDetectionMetrics(inCorrectStayDurationMap, currentLocation, csvData);

            //If average needs to be calculated
            if (computeAverage && count != 0) {
                // Same truncating per-run average as in bearingCorrectLocationStayDuration.
                long avgIncorrectLocationStayDuration = (inCorrectStayDurationMap.get(currentLocation) / count);
                inCorrectStayDurationMap.put(currentLocation, avgIncorrectLocationStayDuration);
            }

        }

        //Map value in double. Substitute with the given conversion method.
        return convertMillisecondsToMinute(inCorrectStayDurationMap);

    }

    /**
     * Common method to compute metrics for incorrect location detection
     *
     * @param stringValueMap  map of location value to stay-duration reference
     * @param currentLocation - location where the subject stay duration is computed
     * @param csvData         - CSV session data object
     * @return - number of incorrect detection runs for current location in the session
     */
    private int computeIncorrectLocationDetectionMetrics(Map<String, Long> stringValueMap, String currentLocation, List<BenchmarkData> csvData) {

        // Same run logic as computeCorrectLocationStayDuration. A run here is a stretch of records
        // where currentLocation is expected but another location is detected. count grows only
        // when a run opens.
        int index = 0, count = 0;
        long startTime, endTime;
        startTime = endTime = 0;

        //Init value 0 for each detected location
        stringValueMap.put(currentLocation, 0L);

        for (BenchmarkData benchmarkData : csvData) {

            String physicalLocation = benchmarkData.getExpectedLocation().trim();
            String detectedLocation = benchmarkData.getDetectedLocation().trim();

            if (physicalLocation.equals(currentLocation) && !physicalLocation.equals(detectedLocation)) {

                //Count each new run of incorrect detection
                count = startTime == 0 ? count + 1 : count;
                startTime = (startTime == 0) ? getTimeInMilliseconds(benchmarkData.getTimeStamp()) : startTime;

            } else {

                //End time is previous record has same location and current record has a different location
                endTime = startTime > 0 ? getTimeInMilliseconds(csvData.get(index - 1).getTimeStamp()) : 0;

                long stayDuration = (stringValueMap.get(currentLocation)) + (endTime - startTime);
                stringValueMap.put(currentLocation, stayDuration);

                startTime = 0;
                endTime = 0;

            }

            // index advances only before the last record. So whenever the else branch reads
            // csvData.get(index - 1), it is the previous record.
            if (index == csvData.size() - 1) {

                endTime = (endTime == 0 && startTime != 0) ? getTimeInMilliseconds(benchmarkData.getTimeStamp()) : 0;

                long stayDuration = (stringValueMap.get(currentLocation)) + (endTime - startTime);
                stringValueMap.put(currentLocation, stayDuration);

            } else index++;

        }

        return count;

    }

    /**
     * Convert the long value in Map to double value in minutes
     *
     * @param locationToStayDurationMap - Map of stay-duration of subject
     * @return Converted map of stay-duration of subject
     */
    private Map<String, Double> convertMillisecondsToMinute(Map<String, Long> locationToStayDurationMap) {

        Map<String, Double> stringDoubleMap = new HashMap<>();

        if (locationToStayDurationMap != null && !locationToStayDurationMap.isEmpty()) {

            for (Map.Entry<String, Long> entry : locationToStayDurationMap.entrySet()) {

                // Dividing by 60,000 gives minutes, so 4,500,000 ms is reported as 75.0, and
                // 90,500 ms becomes 1.508 after rounding to three places. A null or empty map gives
                // an empty map.
                double millisInMins = entry.getValue() / (double) (60 * 1000);
                //Round of value to three decimal places
                stringDoubleMap.put(entry.getKey(), ((double) (Math.round(millisInMins * 1000)) / 1000));
            }

        }

        return stringDoubleMap;

    }

    /**
     * Convert the dateTime to milliseconds
     *
     * @param dateTime - String value of date timestamp
     * @return - long value in form of milliseconds
     */
    private long getTimeInMilliseconds(String dateTime) {

        // 0 is the failure value. Callers read 0 as "no time set", so an unparseable timestamp can
        // open a new session or restart a run.
        long timeInMillis = 0;

        try {

            //Date format parser
            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.US);
            // Expects dd/MM/yyyy HH:mm:ss in the JVM's default time zone. parse reads from the
            // start of the text and ignores anything after a match. A new formatter is built on
            // every call, so no SimpleDateFormat state is shared between calls.
            Date date = sdf.parse(dateTime);
            timeInMillis = date.getTime();

        } catch (ParseException e) {

            logger.error("Error", e);

        }

        return timeInMillis;
    }

    /**
     * Compute confidence level of each location from the records where it is the expected location
     *
     * @param detectedLocations - set of detected location name
     * @param csvData           - session data object
     * @return - Map having location name and its MAX, MIN and AVG confidence value
     */
    private Map<String, Map<String, Double>> getConfidenceLevelOfDetectedLocations(Set<String> detectedLocations, List<BenchmarkData> csvData) {

        // Keys are detected location names, but samples come from records where that name is the
        // expected location, whatever was detected. A location with no samples is left out,
        // because getConfidenceLevelForLocationList returns an empty map for it.
        Map<String, Map<String, Double>> confidenceLevelOfLocations = new HashMap<>();

        //func to get the locs with conf lvl and getthe lowest and highest conf lvl factor
        for (String detectedLocation : detectedLocations) {

            List<Double> detectedConfidenceLevelList = new ArrayList<>();

            //Ignore surrounding spaces
            detectedLocation = detectedLocation.trim();

            for (BenchmarkData benchmarkData : csvData) {

                if ((detectedLocation.equals(benchmarkData.getExpectedLocation().trim())) && (!benchmarkData.getLocationsToConfidenceLvl().isEmpty())) {

                    String logData = benchmarkData.getLocationsToConfidenceLvl();

                    // indexOf finds the first occurrence as a substring, so a name that is part of
                    // a longer name matches wherever it first appears.
                    int start = logData.indexOf(detectedLocation);
                    //Set end as pipe symbol
                    int end = logData.indexOf('|', start);
                    // indexOf('|', -1) searches from 0 and does not throw, so end can be computed
                    // before this skip.
                    if (start == -1) continue;

                    //If only one location is reported as confidence level
                    end = end == -1 ? logData.length() - 1 : end;

                    double detectedConfidenceLevel = 0;
                    String locationWithConfidenceLogData;

                    try {
                        locationWithConfidenceLogData = logData.substring(start, end);
                        //Remove string from the left
                        locationWithConfidenceLogData = locationWithConfidenceLogData.replace(detectedLocation, "");
                        // Removing the name first keeps any digits in it out of the number. The
                        // filter also drops signs, so "-0.3" parses as 0.3. Text with two dots or
                        // no digits fails to parse.
                        detectedConfidenceLevel = Double.parseDouble(locationWithConfidenceLogData.replaceAll("[^0-9.]", ""));
                    } catch (NumberFormatException e) {
                        logger.error("NumberFormatException", e);
                    }

                    // After a parse failure the sample is still added, as 0, which lowers MIN and
                    // AVG.
                    detectedConfidenceLevelList.add(detectedConfidenceLevel);

                }
            }

            confidenceLevelOfLocations.putAll(getConfidenceLevelForLocationList(detectedLocation, detectedConfidenceLevelList));

        }

        return confidenceLevelOfLocations;
    }

    /**
     * Sum of the values in the list
     *
     * @param detectedConfidenceLevelList - list of double values
     * @return - sum of values
     */
    private double getSumOfValues(List<Double> detectedConfidenceLevelList) {

        double sumOfValues = 0;

        for (Double aDouble : detectedConfidenceLevelList) {
            sumOfValues = sumOfValues + aDouble;
        }

        return sumOfValues;
    }

    /**
     * Compute average distance between current location and the incorrect detected location
     *
     * @param csvData - session data object
     * @return - Map of current location and average distance value
     */
    private Map<String, Double> computeAverageDistanceOnIncorrectLocationDetection(List<BenchmarkData> csvData) {

        Map<String, Double> locationToDistanceMap = new HashMap<>();

        Set<String> expectedLocations = expectedAndDetectedLocations(csvData, true);

        for (String currentLocation : expectedLocations) {

            double sumValues = 0;
            int count = 0;

            for (BenchmarkData benchmarkData : csvData) {

                String physicalLocation = benchmarkData.getExpectedLocation().trim();
                String detectedLocation = benchmarkData.getDetectedLocation().trim();

                if (physicalLocation.equals(currentLocation) && !physicalLocation.equals(detectedLocation)) {

                    //Increment count every time the physical location and detected location differ
                    count++;

                    try {

                        // Distances are whole numbers. ">50" counts as 50 and any other
                        // unparseable text counts as 0, but each such record still adds to count.
                        // Example: "10", ">50" and "n/a" average to 20.0.
                        sumValues += Integer.parseInt(benchmarkData.getDistanceFromIncorrectDetectedLocation().trim());

                    } catch (NumberFormatException e) {

                        //Convert '>' to number
                        String value = ">50".equals(benchmarkData.getDistanceFromIncorrectDetectedLocation().trim()) ? "50" : "0";
                        sumValues += Integer.parseInt(value);

                    }

                }

            }

            //Metrics computation
            if (count != 0) {

                // A location with no misdetection gets no entry, which also keeps count from being
                // 0 here. The average is rounded to three decimals.
                locationToDistanceMap.put(currentLocation, (double) Math.round(((sumValues / count)) * 1000) / 1000);

            }

        }

        return locationToDistanceMap;
    }

    /**
     * Find the top two locations when expected location and detected location are same in a session
     *
     * @param csvData          - session data object
     * @param bearingLocations - set of locations
     * @param findRanking      - true if ranking needs to be computed, false if probability/confidence value needs to be computed for top two locations
     * @return - Map of location, top two locations and confidence level / Map of location, top two location - ranking and value
     */
    private Map<String, Map<String, Map<String, Double>>> computeTopTwoLocations(List<BenchmarkData> csvData, Set<String> bearingLocations, boolean findRanking) {

        Map<String, Map<String, Map<String, Double>>> correctDetectedToTopTwoLocationsMap = new LinkedHashMap<>();

        // The set passed in is the session's expected locations. With fewer than two of them, no
        // top-two entry is computed at all.
        if (bearingLocations == null || bearingLocations.size() <= 1) {
            return correctDetectedToTopTwoLocationsMap;
        }

        List<String> probStringList = new LinkedList<>();

        for (String currentLocation : bearingLocations) {

            for (BenchmarkData benchmarkData : csvData) {

                String detectedLocation = benchmarkData.getDetectedLocation().trim();
                String expectedLocation = benchmarkData.getExpectedLocation().trim();

                if (currentLocation.equals(detectedLocation) && currentLocation.equals(expectedLocation)
                        && benchmarkData.getLocationsToConfidenceLvl().indexOf('|') >= 0) {

                    // Only records where the location was both expected and detected, and whose
                    // confidence text has a pipe, contribute confidence strings.
                    probStringList.add(benchmarkData.getLocationsToConfidenceLvl().trim());

                }

            }

            if (findRanking) {

                //If top two locations ranking computation is required for currentLocation
                correctDetectedToTopTwoLocationsMap.put(currentLocation, findRankingOfTopTwoLocationsOccurred(probStringList));

            } else {

                //If top two locations and confidence level computation is required for currentLocation
                correctDetectedToTopTwoLocationsMap.put(currentLocation, findLocationToConfidenceLvl(probStringList));

            }

            // The list is shared across locations and must be cleared, so each location's result
            // uses only its own records.
            probStringList.clear();

        }

        return correctDetectedToTopTwoLocationsMap;
    }

    /**
     * Get top two locations and their ranking from correct detection of expected location
     *
     * @param probStringList - list of probability for detection
     * @return - Map having ranking and value as key, value pair
     */
    private Map<String, Map<String, Double>> findRankingOfTopTwoLocationsOccurred(List<String> probStringList) {

        Map<String, Map<String, Double>> locationToRankingOccurrenceMap = new LinkedHashMap<>();

        if (probStringList == null || probStringList.isEmpty()) return locationToRankingOccurrenceMap;

        List<String> rankOneLocations = new LinkedList<>();
        List<String> rankTwoLocations = new LinkedList<>();

        // Each string contains a pipe, as computeTopTwoLocations passes no other. Each
        // kept entry needs its separator found, or a StringIndexOutOfBoundsException leaves this
        // method.
        for (String probabilityString : probStringList) {

            //Split the location=confidence entries after the first pipe
            String[] locationsToProbabilityArray = probabilityString.replaceAll("[{} ]", "").substring(probabilityString.indexOf('|')).split("\\|");

            //To fix the array index out of bound
            String[] topTwoElementsArray = locationsToProbabilityArray.length == 1 ? Arrays.copyOfRange(locationsToProbabilityArray, 0, 1) : Arrays.copyOfRange(locationsToProbabilityArray, 0, 2);

            // copyOfRange keeps the first one or two entries after the split. The first is counted
            // as rank one, the second as rank two.
            if (topTwoElementsArray.length == 2) {

                rankOneLocations.add(topTwoElementsArray[0].substring(0, topTwoElementsArray[0].indexOf('=')).trim());
                rankTwoLocations.add(topTwoElementsArray[1].substring(0, topTwoElementsArray[1].indexOf('=')).trim());

            } else rankOneLocations.add(topTwoElementsArray[0].substring(0, topTwoElementsArray[0].indexOf('=')).trim());

        }

        // Once any string is given, the result always has TOP1: and TOP2: keys, in that order.
        // TOP2: stays empty when no string had a second entry.
        String top1 = "TOP1:";
        String top2 = "TOP2:";

        //Init
        locationToRankingOccurrenceMap.put(top1, new HashMap<>());
        locationToRankingOccurrenceMap.put(top2, new HashMap<>());

        for (String location : rankOneLocations) {

            if (locationToRankingOccurrenceMap.get(top1).keySet().contains(location)) {

                continue;

            }

            // Each distinct location is stored once, with the number of strings that ranked it
            // first, as a double. Example: rank-one names A, A, B give TOP1: {A=2.0, B=1.0}.
            locationToRankingOccurrenceMap.get(top1).put(location, Collections.frequency(rankOneLocations, location) * 1.0);

        }

        for (String location : rankTwoLocations) {

            if (locationToRankingOccurrenceMap.get(top2).keySet().contains(location)) {

                continue;

            }

            locationToRankingOccurrenceMap.get(top2).put(location, Collections.frequency(rankTwoLocations, location) * 1.0);

        }

        return locationToRankingOccurrenceMap;

    }

    /**
     * Get top two locations and their confidence level and occurrence from correct detection of expected location
     *
     * @param probStringList - list of probability text
     * @return - Map having top two locations confidence level
     */
    private Map<String, Map<String, Double>> findLocationToConfidenceLvl(List<String> probStringList) {

        Map<String, Map<String, Double>> topDetectedLocToConfidenceLvlMap = new LinkedHashMap<>();

        if (probStringList == null || probStringList.isEmpty()) return topDetectedLocToConfidenceLvlMap;


        // Both top entries of every string go into one list per location. So a location's MAX, MIN
        // and AVG mix its rank-one and rank-two values.
        Map<String, List<Double>> locToConfidenceLvlListMap = new HashMap<>();

        //Locations
        for (String probabilityString : probStringList) {

            //Split the location=confidence entries after the first pipe
            String[] locationsToProbabilityArray = probabilityString.replaceAll("[{} ]", "").substring(probabilityString.indexOf('|')).split("\\|");

            //To fix the array index out of bound
            String[] topTwoElementsArray = locationsToProbabilityArray.length == 1 ? Arrays.copyOfRange(locationsToProbabilityArray, 0, 1) : Arrays.copyOfRange(locationsToProbabilityArray, 0, 2);

            //For each top two locations
            for (String locationToProbability : topTwoElementsArray) {

                //Top one location and confidence lvl
                String location = locationToProbability.substring(0, locationToProbability.indexOf('='));
                // A confidence that is not a number throws NumberFormatException, which is not
                // caught here.
                Double confidenceLvl = Double.parseDouble(locationToProbability.substring(locationToProbability.indexOf('=') + 1));

                if (locToConfidenceLvlListMap.containsKey(location)) {

                    locToConfidenceLvlListMap.get(location).add(confidenceLvl);

                } else {

                    locToConfidenceLvlListMap.put(location, new ArrayList<Double>());
                    locToConfidenceLvlListMap.get(location).add(confidenceLvl);

                }

            }

        }

        for (Map.Entry<String, List<Double>> entrySet : locToConfidenceLvlListMap.entrySet()) {

            List<Double> probabilityList = entrySet.getValue();
            topDetectedLocToConfidenceLvlMap.putAll(getConfidenceLevelForLocationList(entrySet.getKey(), probabilityList));

        }

        return topDetectedLocToConfidenceLvlMap;

    }

    /**
     * Get AVG, MAX, MIN Confidence level from detected location and its confidence levels list
     *
     * @param detectedLocation     - location detected
     * @param probabilityList - computed confidence level list of detected location
     * @return - Map having confidence level value
     */
    private Map<String, Map<String, Double>> getConfidenceLevelForLocationList(String detectedLocation, List<Double> probabilityList) {

        // Values are rounded to three decimals. The keys MAX, MIN and AVG come from the enum
        // names, in that insertion order. Example: [0.8, 0.6, 0.7] gives MAX=0.8, MIN=0.6,
        // AVG=0.7.
        Map<String, Map<String, Double>> detectedLocationToConfidenceLevelMap;

        if (probabilityList != null && !probabilityList.isEmpty()) {

            detectedLocationToConfidenceLevelMap = new LinkedHashMap<>();
            detectedLocationToConfidenceLevelMap.put(detectedLocation, new LinkedHashMap<>());
            double maxValue = probabilityList.isEmpty() ? 0 : (double) Math.round(Collections.max(probabilityList) * 1000) / 1000;
            double minValue = probabilityList.isEmpty() ? 0 : (double) Math.round(Collections.min(probabilityList) * 1000) / 1000;
            int size = probabilityList.size();
            double avgValue = probabilityList.isEmpty() ? 0 : (double) Math.round((getSumOfValues(probabilityList) / size) * 1000) / 1000;

            detectedLocationToConfidenceLevelMap.get(detectedLocation).put(ConfidenceLevel.MAX.toString(), maxValue);
            detectedLocationToConfidenceLevelMap.get(detectedLocation).put(ConfidenceLevel.MIN.toString(), minValue);
            detectedLocationToConfidenceLevelMap.get(detectedLocation).put(ConfidenceLevel.AVG.toString(), avgValue);

            return detectedLocationToConfidenceLevelMap;
        }

        // A null or empty list yields Collections.emptyMap(), which is immutable. Callers only
        // putAll it, so the location is simply absent from their result.
        return Collections.emptyMap();

    }

    /**
     * Analyse and compute log metrics and store in LogReports folder
     *
     * @param fileName - name of CSV file in LogReports folder which needs to analysed
     */
    public String analyzeData(String fileName) {

        // The report is returned and also written through updateAnalysisReport. For an empty map
        // only "No Log Data Found !!" is returned, and nothing is written.
        Map<String, List<BenchmarkData>> sessionToBenchMarkDataMap = readCSV(fileName);

        StringBuilder stringBuilder = new StringBuilder();

        // If file is empty
        if (sessionToBenchMarkDataMap.isEmpty()) {

            stringBuilder.append("No Log Data Found !!");
            return stringBuilder.toString();

        }

        // Sessions are numbered from 1 in map order, which matches the SessionN keys.
        short count = 0;
        stringBuilder.append(":: File Analysed :: ").append(fileName).append(NEW_LINE).append(NEW_LINE);

        for (Map.Entry<String, List<BenchmarkData>> stringListEntry : sessionToBenchMarkDataMap.entrySet()) {

            count++;
            List<BenchmarkData> csvData = stringListEntry.getValue();

            stringBuilder.append("Session :: ").append(count).append(NEW_LINE).append(NEW_LINE);

            // These are trimmed expected names and drive sections 17 to 20. The detected names
            // below drive section 14.
            Set<String> physicalLocations = expectedAndDetectedLocations(csvData, true);
            stringBuilder.append("1. USER_LOCATIONS :: ").append(physicalLocations).append(NEW_LINE).append(NEW_LINE);

            Set<String> bearingLocations = expectedAndDetectedLocations(csvData, false);
            stringBuilder.append("2. BEARING_LOCATIONS :: ").append(bearingLocations).append(NEW_LINE).append(NEW_LINE);

            //Moving among locations
            int physicalLocationSwitchCount = locationSwitchCount(csvData, false);
            stringBuilder.append("3. USER_LOCATION_SWITCH_COUNT :: ").append(physicalLocationSwitchCount).append(NEW_LINE).append(NEW_LINE);

            int bearingLocationSwitchCount = locationSwitchCount(csvData, true);
            stringBuilder.append("4. BEARING_LOCATION_SWITCH_COUNT :: ").append(bearingLocationSwitchCount).append(NEW_LINE).append(NEW_LINE);

            //Location switch made to each location
            Map<String, Integer> physicalLocationSwitchMap = locationSwitchCountPerLocation(csvData, false);
            stringBuilder.append("5. USER_SWITCH_COUNT_PER_LOCATION :: ").append(physicalLocationSwitchMap.toString()).append(NEW_LINE).append(NEW_LINE);

            //Location switch made to each location
            Map<String, Integer> bearingLocationSwitchCountMap = locationSwitchCountPerLocation(csvData, true);
            stringBuilder.append("6. BEARING_SWITCH_COUNT_PER_LOCATION :: ").append(bearingLocationSwitchCountMap.toString()).append(NEW_LINE).append(NEW_LINE);


            //Correct location stay duration only concerning expected location
            Map<String, Double> physicalLocationToStayDurationMap = physicalCorrectLocationStayDuration(csvData, false);
            stringBuilder.append("7. USER_CORRECT_LOCATION_STAY_DURATION(minutes) :: ").append(physicalLocationToStayDurationMap.toString()).append(NEW_LINE).append(NEW_LINE);

            Map<String, Double> averagePhysicalLocationToStayDurationMap = physicalCorrectLocationStayDuration(csvData, true);
            stringBuilder.append("8. AVG_USER_CORRECT_LOCATION_STAY_DURATION(minutes) :: ").append(averagePhysicalLocationToStayDurationMap.toString()).append(NEW_LINE).append(NEW_LINE);

            //Correct location stay duration concerning expected and detected location
            Map<String, Double> bearingLocationToStayDurationMap = bearingCorrectLocationStayDuration(csvData, false);
            stringBuilder.append("9. BEARING_CORRECT_LOCATION_STAY_DURATION(minutes) :: ").append(bearingLocationToStayDurationMap.toString()).append(NEW_LINE).append(NEW_LINE);

            Map<String, Double> averageCorrectLocationToStayDurationMap = bearingCorrectLocationStayDuration(csvData, true);
            stringBuilder.append("10. AVG_CORRECT_LOCATION_STAY_DURATION(minutes) :: ").append(averageCorrectLocationToStayDurationMap.toString()).append(NEW_LINE).append(NEW_LINE);

            Map<String, Double> inCorrectLocationStayDurationMap = incorrectLocationStayDurationMap(csvData, false);
            stringBuilder.append("11. INCORRECT_LOCATION_STAY_DURATION(minutes) :: ").append(inCorrectLocationStayDurationMap.toString()).append(NEW_LINE).append(NEW_LINE);

            Map<String, Double> averageInCorrectLocationStayDurationMap = incorrectLocationStayDurationMap(csvData, true);
            stringBuilder.append("12. AVG_INCORRECT_LOCATION_STAY_DURATION(minutes) :: ").append(averageInCorrectLocationStayDurationMap.toString()).append(NEW_LINE).append(NEW_LINE);

            Map<String, Double> firstCorrectLocationStayToDurationMap = firstCorrectLocationDetectionStayDuration(csvData);
            stringBuilder.append("13. FIRST_CORRECT_LOCATION_STAY_DURATION(minutes) :: ").append(firstCorrectLocationStayToDurationMap.toString()).append(NEW_LINE).append(NEW_LINE);

            Map<String, Map<String, Double>> confidenceLevelOfLocations = getConfidenceLevelOfDetectedLocations(bearingLocations, csvData);
            stringBuilder.append("14. CONFIDENCE_LEVEL_OF_CORRECT_DETECTED_LOCATIONS :: ").append(confidenceLevelOfLocations.toString()).append(NEW_LINE).append(NEW_LINE);

            Map<String, Double> firstCorrectLocationDetectionLatency = firstCorrectLocationDetectionLatency(csvData);
            stringBuilder.append("15. FIRST_CORRECT_LOCATION_DETECTION_LATENCY(minutes) :: ").append(firstCorrectLocationDetectionLatency.toString()).append(NEW_LINE).append(NEW_LINE);

            Map<String, Double> averageDistanceOnIncorrectLocationDetection = computeAverageDistanceOnIncorrectLocationDetection(csvData);
            stringBuilder.append("16. AVG_DISTANCE_ON_INCORRECT_LOCATION_DETECTION(mtr) :: ").append(averageDistanceOnIncorrectLocationDetection.toString()).append(NEW_LINE).append(NEW_LINE);

            Map<String, Map<String, Map<String, Double>>> correctDetectedToTopTwoLocationsMap = computeTopTwoLocations(csvData, physicalLocations, false);
            stringBuilder.append("17. TOP_TWO_LOCATIONS_DURING_CORRECT_LOCATION_DETECTION :: ").append(correctDetectedToTopTwoLocationsMap).append(NEW_LINE).append(NEW_LINE);

            Map<String, Map<String, Map<String, Double>>> correctDetectedToTopTwoLocationsRankingMap = computeTopTwoLocations(csvData, physicalLocations, true);
            stringBuilder.append("18. TOP_TWO_LOCATIONS_RANKING_DURING_CORRECT_LOCATION_DETECTION :: ").append(correctDetectedToTopTwoLocationsRankingMap).append(NEW_LINE).append(NEW_LINE);

            double subsiteDetectionPercentage = computeSubSiteOrLocationDetectionPercentage(csvData, physicalLocations, true);
            stringBuilder.append("19. SUB_SITE_DETECTION_PERCENTAGE :: ").append(subsiteDetectionPercentage).append(NEW_LINE).append(NEW_LINE);

            double correctLocationDetectionPercentage = computeSubSiteOrLocationDetectionPercentage(csvData, physicalLocations, false);
            stringBuilder.append("20. CORRECT_LOCATION_DETECTION_PERCENTAGE :: ").append(correctLocationDetectionPercentage).append(NEW_LINE).append(NEW_LINE);

        }

        String analysisReport = String.valueOf(stringBuilder);

        // Update the report in a file
        updateAnalysisReport(analysisReport);

        return analysisReport;
    }

    /**
     * Compute subsite or correct location detection percentage
     *
     * @param csvData                  - session data object
     * @param physicalLocations        - set of locations where subject was present in the session
     * @param isSubSitePercentageComputation - true if subsite percentage is to be computed, false if correct location detection percentage to be computed
     * @return - percentage of metrics computed
     */
    private double computeSubSiteOrLocationDetectionPercentage(List<BenchmarkData> csvData, Set<String> physicalLocations, boolean isSubSitePercentageComputation) {

        double matchCount = 0;
        int totalCount = csvData.size();

        for (String physicalLocation : physicalLocations) {

            matchCount = matchCount + computeMatchCount(physicalLocation, csvData, isSubSitePercentageComputation);

        }

        // totalCount is never 0, because readCSV creates a session only together with its first
        // record. The result is not rounded. Example: 8 matches in 10 records gives 80.0.
        return (matchCount / totalCount) * 100;

    }

    /**
     * Compute match count concerning subsite or correct location detection metrics
     *
     * @param physicalLocation         - correct physical location
     * @param csvData                  - session data object
     * @param isSubSitePercentageComputation - true if subsite percentage is to be computed, false if correct location detection percentage to be computed
     * @return - sum of matched metric value in the session
     */
    private double computeMatchCount(String physicalLocation, List<BenchmarkData> csvData, boolean isSubSitePercentageComputation) {

        double matchCount = 0;

        // For the subsite count, a record matches when its expected location is this one and its
        // confidence text contains the name anywhere. For the correct-location count, expected and
        // detected must both equal it.
        for (BenchmarkData benchmarkData : csvData) {

            if (isSubSitePercentageComputation) {

                //For subsite
                if (physicalLocation.trim().equals(benchmarkData.getExpectedLocation().trim()) && benchmarkData.getLocationsToConfidenceLvl().contains(physicalLocation.trim())) {
                    matchCount++;
                }

            } else {

                //For correct location
                if (physicalLocation.trim().equals(benchmarkData.getDetectedLocation().trim()) && physicalLocation.trim().equals(benchmarkData.getExpectedLocation().trim()))
                    matchCount++;

            }
        }

        return matchCount;

    }

}
