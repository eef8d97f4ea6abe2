package com.bosch.pai.bearing.logger.automated;

import com.bosch.pai.bearing.logger.LoggerUtil;
import com.opencsv.CSVReader;
import com.opencsv.CSVWriter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The single-constant enum provides one shared instance.
 */
public enum Util {
    INSTANCE;
    private final Logger logger = LoggerFactory.getLogger (Util.class);

    /**
     * @param csv1 - finger print file
     * @param csv2 - detection log file
     * @return name of the generated report file, or null if nothing was merged or written
     */
    public String generateFingerprintToDetectionLogReport (String csv1, String csv2) {
        // Both names resolve under LOG_REPORT_FOLDER with ".csv" added, so pass bare names such as
        // those from retrieveLogFiles.
        List<String[]> fileOneData = readFile (csv1);
        List<String[]> fileTwoData = readFile (csv2);
        if (!fileOneData.isEmpty () && !fileTwoData.isEmpty ()) {
            List<String[]> mergedDataList = new LinkedList<> ();
            // For each fingerprint row, only the first detection row with the same first cell is
            // used. Fingerprint rows without a match are dropped, and two header rows with equal
            // first cells merge like data.
            for (String[] dataArrayOne : fileOneData) {
                for (String[] dataArrayTwo : fileTwoData) {
                    // Columns 1 and 2 are read before the key compare, so a detection row with
                    // fewer than three cells, such as a blank line, is passed over.
                    if (dataArrayTwo.length < 3) {
                        continue;
                    }
                    LinkedList<String> mergedData = new LinkedList<> ();
                    mergedData.add (dataArrayTwo[1]);
                    mergedData.add (dataArrayTwo[2]);
                    // A merged row holds detection columns 1 and 2, followed by the whole
                    // fingerprint row, including its key.
                    if (dataArrayOne[0].equals (dataArrayTwo[0])) {
                        mergeData (mergedData, dataArrayOne);
                        mergedDataList.add (mergedData.toArray (new String[0]));
                        break;
                    }
                }
            }
            // Null is returned when either file is empty or unreadable, when no row matched, or
            // when the report could not be written.
            return saveReport (mergedDataList);
        }
        return null;
    }

    /**
     * @param mergedDataList - List which contains an entire incoming data
     * @return name of the generated report file, or null if it could not be written
     */
    private String saveReport (List<String[]> mergedDataList) {
        if (mergedDataList.isEmpty ()) {
            return null;
        }
        LoggerUtil loggerUtil = new LoggerUtil ();
        // The name carries only the day stamp, so a second run on the same day overwrites the
        // report.
        File file = new File (com.bosch.pai.bearing.logger.Logger.LOG_REPORT_FOLDER + "FingerPrintToDetectionLogs" + loggerUtil.getDateStamp () + com.bosch.pai.bearing.logger.Logger.Extension.CSV);
        CSVWriter csvWriter = null;
        FileWriter fileWriter = null;
        Character delimiter = ',';
        try {
            fileWriter = new FileWriter (file);
            csvWriter = new CSVWriter (fileWriter, delimiter);
            csvWriter.writeAll (mergedDataList);
            csvWriter.flush ();
        }
        catch (IOException e) {
            logger.error ("Err writing to file", e);
            return null;
        }
        finally {
            try {
                if (csvWriter != null)
                    csvWriter.close ();
                if (fileWriter != null)
                    fileWriter.close ();
            }
            catch (IOException e) {
                logger.error ("Error closing writer", e);
            }
        }
        return file.getName ();
    }

    /**
     * @param mergedData   - list which is going to hold the data & which to be written in the target file
     * @param dataArrayOne - fingerprint row, passed in an array format
     */
    private void mergeData (List<String> mergedData, String[] dataArrayOne) {
        Collections.addAll (mergedData, dataArrayOne);
    }

    /**
     * This method reads the data values which is been used for matching the time stamp to merge fingerprint & detection log data
     *
     * @param fileName - path of the file name which is going to be read
     * @return data return as a List<String[]> format
     */
    private List<String[]> readFile (final String fileName) {
        final List<String[]> csvDataArrayList = new LinkedList<> ();
        FileInputStream fileInputStream = null;
        InputStreamReader inputStreamReader = null;
        CSVReader csvReader = null;
        // The extension is added here, so fileName must not already include ".csv".
        final File file = new File (com.bosch.pai.bearing.logger.Logger.LOG_REPORT_FOLDER + fileName + com.bosch.pai.bearing.logger.Logger.Extension.CSV);
        try {
            fileInputStream = new FileInputStream (file);
            inputStreamReader = new InputStreamReader (fileInputStream);
            // Default CSVReader settings use a comma separator, matching how the logs are written.
            csvReader = new CSVReader (inputStreamReader);
            final List<String[]> csvDataAsArray = csvReader.readAll ();
            csvDataArrayList.addAll (csvDataAsArray);
        }
        catch (IOException e) {
            logger.error ("IOException", e);
        }
        finally {
            try {
                if (csvReader != null)
                    csvReader.close ();
                if (inputStreamReader != null)
                    inputStreamReader.close ();
                if (fileInputStream != null)
                    fileInputStream.close ();
            }
            catch (final IOException e) {
                logger.error ("Error closing reader", e);
            }
        }
        return csvDataArrayList;
    }
}
