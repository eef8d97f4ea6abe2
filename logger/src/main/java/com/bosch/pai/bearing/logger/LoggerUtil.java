package com.bosch.pai.bearing.logger;

import java.io.File;
import java.io.FileFilter;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Set;

import org.slf4j.LoggerFactory;

/**
 * This class is implemented to serve as utility for Logger class
 *
 */
public class LoggerUtil {
    private final org.slf4j.Logger logger = LoggerFactory.getLogger (LoggerUtil.class);
    private static final String TIMESTAMP = "TIME_STAMP" + ',';

    public String getDateStamp () {
        final Calendar calendar = Calendar.getInstance ();
        // Format is day-monthName-year. The day is not zero-padded (day 5 gives "5-") and the
        // month name follows the default locale.
        final StringBuilder sb = new StringBuilder (Integer.toString (calendar.get (Calendar.DAY_OF_MONTH))).append ("-")
                .append (calendar.getDisplayName (Calendar.MONTH, Calendar.LONG, Locale.getDefault ())).append ("-")
                .append (calendar.get (Calendar.YEAR));
        return sb.toString ();
    }

    public String getLocalTime () {
        // The timestamp holds no comma, so it stays a single CSV field.
        final SimpleDateFormat sdf = new SimpleDateFormat ("dd/MM/yyyy HH:mm:ss", Locale.getDefault ());
        final Date date = new Date ();
        return sdf.format (date);
    }

    public void writeHeader (final File file, final String[] header) {
        isLogDataStoreExists ();
        // An existing file keeps its first line. Adding columns later is left to
        // Logger.updateHeader.
        if (file.exists ()) {
            return;
        }
        // For example, header {"A","B"} becomes "TIME_STAMP,A, B\n".
        String writeData = TIMESTAMP + Arrays.toString (header).replace ("[", "").replace ("]", "") + "\n";
        writeToFile (file, writeData, false);
    }

    /**
     * Writes the data to the file as one or more whole lines: a line break is added when the data
     * does not end with one.
     *
     * @param file         - target file
     * @param writeData    - data to be logged
     * @param appendStatus - TRUE if data is to be appended
     */
    public void writeToFile (final File file, final String writeData, final boolean appendStatus) {
        try (FileWriter fileWriter = new FileWriter (file, appendStatus)) {
            fileWriter.write (writeData.endsWith ("\n") ? writeData : writeData + "\n");
        }
        catch (IOException e) {
            logger.error ("Error writing to file", e);
        }
    }

    void isLogDataStoreExists () {
        File rootFolder = new File (Logger.LOG_REPORT_FOLDER);
        if (!rootFolder.exists ()) {
            boolean isCreated = rootFolder.mkdirs ();
            logger.debug ("Root folder created status :: " + isCreated);
        }
    }

    protected static Set<String> readFolder (File folderToRead, final Set<String> recordSet, String prefix) {
        if (!folderToRead.exists ()) {
            return recordSet;
        }
        final File records[] = folderToRead.listFiles (new FileFilter () {
            @Override
            public boolean accept (File pathname) {
                // Directories pass whatever their name, so subfolder names are also returned. The
                // file name is taken after the last '/', and the prefix match is case-sensitive.
                return pathname.isDirectory ()
                        || pathname.toString ().substring (pathname.toString ().lastIndexOf ('/') + 1).startsWith (prefix) && pathname.getPath ().endsWith (Logger.Extension.CSV.toString ());
            }
        });
        // listFiles returns null on an I/O error. Both that case and an empty listing leave the
        // set unchanged.
        if (records == null || records.length == 0) return recordSet;
        for (File record : records) {
            // Retrieve only file name and delete extension, ignore other details
            String recordName = record.getName ();
            // The name is cut at the first dot, so "a.b.csv" becomes "a".
            int extensionIndex = recordName.indexOf ('.');
            recordSet.add (extensionIndex >= 0 ? recordName.substring (0, extensionIndex) : recordName);
        }
        return recordSet;
    }
}
