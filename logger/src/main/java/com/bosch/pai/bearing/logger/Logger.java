package com.bosch.pai.bearing.logger;

import com.bosch.pai.bearing.logger.datamodel.DetectionLog;
import com.bosch.pai.bearing.logger.datamodel.TrainingLog;
import com.opencsv.CSVReader;
import com.opencsv.CSVWriter;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.slf4j.LoggerFactory;

/**
 * <p>This Logger class is implemented as to listen for all the log update could be DB updations, services operations, UI operations</p>
 *
 */
public final class Logger {
    private final org.slf4j.Logger logger = LoggerFactory.getLogger (Logger.class);
    private final LoggerUtil loggerUtil;
    private final File file;

    // Root folder for log report storage
    public static final String LOG_REPORT_FOLDER = File.separator + "sdcard" + File.separator + "BearingData" + File.separator + "LogReports" + File.separator;

    /**
     * Acceptable extensions
     */
    public enum Extension {
        /**
         * toString returns the suffix with its leading dot, so a value can be concatenated
         * straight onto a file name.
         */
        CSV (".csv"),
        TXT (".txt"),
        LOG (".log");

        private String name;

        Extension (String name) {
            this.name = name;
        }

        @Override
        public String toString () {
            return name;
        }
    }

    /**
     * Note : This constructor is to be used while storing log files
     * This constructor facilitates to choose the file Extension with the file name String object
     *
     * @param logPath   filepath, where the logs to be stored. ex - <'/home/pai/repo/debug/> /'log'/2018/07/11/
     * @param fileName  name of the file to be stored
     *                  Note : 'fileName' is to be embedded with appropriate package
     */
    public Logger (String logPath, String fileName) {
        loggerUtil = new LoggerUtil ();
        Date currentDate = new Date ();
        SimpleDateFormat dateFormat = new SimpleDateFormat ("MM-dd-yyyy");
        String strDate = dateFormat.format (currentDate);
        // The MM-dd-yyyy string is split on '-', so index 0 is the month, 1 the day and 2 the
        // year. Change the pattern and these indexes together.
        String strDateArr[] = strDate.split ("-");
        String month = strDateArr[0];
        String year = strDateArr[2];
        String dayOfMonth = strDateArr[1];
        // Path is logPath, then year/month/day folders, then fileName, date stamp and ".log". For
        // example, logPath "/logs/" and fileName "scan" on day 5 give
        // "/logs/<yyyy>/<MM>/05/scan5-<MonthName>-<yyyy>.log". Nothing is inserted after logPath,
        // so it must end with a separator.
        final String filePath = logPath + year + File.separator + month + File.separator + dayOfMonth + File.separator + fileName + loggerUtil.getDateStamp () + Extension.LOG;
        file = new File (filePath);
        // The file is only created when missing, so a log already made the same day is reused, not
        // truncated.
        if (!file.exists ()) {
            if (!file.getParentFile ().exists ()) {
                // The mkdirs result is not checked. If it fails, createNewFile throws and the
                // IOException below is logged, not rethrown.
                file.getParentFile ().mkdirs ();
            }
            try {
                boolean isCreated = file.createNewFile ();
                logger.debug ("File created :: {}", isCreated);
            }
            catch (IOException e) {
                logger.error ("Error creating file", e);
            }
        }
    }

    /**
     * Note : This constructor use only csv to be used while updating data values
     * <p>
     *
     * @param fileName Note : 'fileName' is to be embedded with appropriate package
     */
    public Logger (final String fileName) {
        loggerUtil = new LoggerUtil ();
        // The file sits directly in LOG_REPORT_FOLDER. Its name carries the day stamp, so calls
        // with the same name on the same day share one file.
        final String filePath = LOG_REPORT_FOLDER + fileName + loggerUtil.getDateStamp () + Extension.CSV;
        file = new File (filePath);
    }

    /**
     * Note : This constructor facilitates to choose the file Extension with the file name String object
     *
     * @param fileName  - name of the file to be stored
     * @param extension - acceptable extensions are csv and txt
     *                  Note : 'fileName' is to be embedded with appropriate package
     */
    public Logger (final String fileName, final Extension extension) {
        loggerUtil = new LoggerUtil ();
        // The extension's toString is the dotted suffix, e.g. ".txt", so it is appended as is.
        final String filePath = LOG_REPORT_FOLDER + fileName + loggerUtil.getDateStamp () + extension;
        file = new File (filePath);
    }

    /**
     * This method used to logs which are generated during detection
     *
     * @param detectionLog log object of a detection process
     */
    public void log (final DetectionLog detectionLog) {
        // writeHeader only writes when the file does not exist yet, so the header goes in once and
        // later calls just append rows.
        loggerUtil.writeHeader (file, detectionLog.getHeader ());
        // Unlike log(String[]), no comma is put after the time here, so any separator has to come
        // from getLogData.
        loggerUtil.writeToFile (file, loggerUtil.getLocalTime () + detectionLog.getLogData (), true);
    }

    /**
     * This method used to logs which are generated during training
     *
     * @param trainingLog TrainingLog object of a training process
     */
    public void log (final TrainingLog.At at, final TrainingLog trainingLog) {
        loggerUtil.writeHeader (file, trainingLog.getHeader ());
        loggerUtil.writeToFile (file, loggerUtil.getLocalTime () + trainingLog.getLogData (at), true);
    }

    /**
     * Note : Commonly used to log entire service running details by default the logs timestamp would append in the first column of the row
     *
     * @param logData - All data flow to be written get concatenated with comma, each passing data to be preprocessed with a comma prior to log
     *                ex - data1: 12, data2: 128,76
     *                here expected input is '12,128,76'
     */
    public void log (final String[] logData) {
        loggerUtil.isLogDataStoreExists ();
        // Arrays.toString gives "[a, b]". Stripping the brackets makes the row "<time>,a, b", with
        // a space after every comma but the first. Any '[' or ']' inside a value is removed as
        // well.
        loggerUtil.writeToFile (file, loggerUtil.getLocalTime () + ',' + Arrays.toString (logData).replace ("[", "").replace ("]", ""), true);
    }

    public void log (String[] logData, Boolean isServerTriggered) {
        // Rows are written only when the flag is true. A null flag throws NullPointerException on
        // unboxing.
        if (isServerTriggered) {
            loggerUtil.writeToFile (file, loggerUtil.getLocalTime () + ',' + Arrays.toString (logData).replace ("[", "").replace ("]", ""), true);
        }
    }


    /**
     * Note : This method facilitates to read all record files
     *
     * @param prefix file name prefix to distinguish the different fingerprint in same folder
     * @return names of the matching record files, without extension
     */
    public static Set<String> retrieveLogFiles (final String prefix) {
        // LinkedHashSet keeps listing order and collapses names that map to the same stem.
        final Set<String> recordSet = new LinkedHashSet<> ();
        final File dir = new File (LOG_REPORT_FOLDER);
        return LoggerUtil.readFolder (dir, recordSet, prefix);
    }

    /**
     * The method is been used to notify the Logger about the updated column header
     *
     * @param newHeader to update logger about the newly added columns
     */
    public void updateHeader (final String[] newHeader) {
        CSVReader csvReader = null;
        FileReader fileReader = null;
        Character delimiter = ',';
        final List<String[]> csvBody = new ArrayList<String[]> ();
        try {
            fileReader = new FileReader (file);
            csvReader = new CSVReader (fileReader, delimiter);
            csvBody.addAll (csvReader.readAll ());
            // Existing columns keep their order, new names are appended and duplicates are
            // dropped. For example, [TIME_STAMP,A,B] plus [B,C] gives [TIME_STAMP,A,B,C]. Data
            // rows are not widened.
            if (!csvBody.isEmpty ()) {
                Set<String> stringSet = new LinkedHashSet<String> (Arrays.asList (csvBody.get (0)));
                Collections.addAll (stringSet, newHeader);
                csvBody.remove (0);
                String[] headerArray = new String[stringSet.size ()];
                stringSet.toArray (headerArray);
                csvBody.add (0, headerArray);
            }
        }
        catch (IOException e) {
            // An unreadable or missing file gets a header-only body with TIME_STAMP first, the
            // same first column writeHeader uses.
            logger.error ("File does not exist to read", e);
            final List<String> headerList = new LinkedList<String> (Arrays.asList (newHeader));
            headerList.add (0, "TIME_STAMP");
            csvBody.add (0, headerList.toArray (new String[headerList.size ()]));
        }
        finally {
            try {
                if (csvReader != null)
                    csvReader.close ();
                if (fileReader != null)
                    fileReader.close ();
            }
            catch (final IOException e) {
                logger.error ("Error closing reader", e);
            }
        }
        // Write-back the updated column header itself
        writeUpdatedCSV (csvBody);
    }

    /**
     * This method write-back the modified CSV as a target file
     *
     * @param csvBody to write the csv body
     */
    private void writeUpdatedCSV (final List<String[]> csvBody) {
        CSVWriter csvWriter = null;
        FileWriter fileWriter = null;
        Character delimiter = ',';
        loggerUtil.isLogDataStoreExists ();
        try {
            // FileWriter without append truncates, so csvBody replaces the whole file. An empty
            // but readable file stays empty, because no header is built for it.
            fileWriter = new FileWriter (file);
            // With the opencsv defaults every field is written in double quotes, unlike the
            // unquoted rows appended by log.
            csvWriter = new CSVWriter (fileWriter, delimiter);
            csvWriter.writeAll (csvBody);
            csvWriter.flush ();
        }
        catch (IOException e) {
            logger.error ("Err writing to file", e);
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
    }

    /**
     * The method is been used to get the column header from the specified file
     * to assist the updateHeader method
     *
     * @return column header
     */
    public String[] getHeader () {
        CSVReader csvReader = null;
        FileReader fileReader = null;
        Character delimiter = ',';
        final List<String[]> csvBody = new ArrayList<String[]> ();
        try {
            fileReader = new FileReader (file);
            csvReader = new CSVReader (fileReader, delimiter);
            csvBody.addAll (csvReader.readAll ());
        }
        catch (IOException e) {
            logger.error ("Err reading from file", e);
        }
        finally {
            try {
                if (csvReader != null)
                    csvReader.close ();
                if (fileReader != null)
                    fileReader.close ();
            }
            catch (IOException e) {
                logger.error ("Error closing reader", e);
            }
        }
        // An empty or unreadable file gives an empty array, never null.
        return !csvBody.isEmpty () ? csvBody.get (0) : new String[0];
    }
}
