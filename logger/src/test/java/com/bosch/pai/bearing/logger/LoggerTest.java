/*
 * Exercises the logger module on disk: Logger writing debug logs and CSV reports, CSVOperations
 * analysing a detection log into a text report, Util joining a fingerprint CSV to a detection log,
 * and BenchmarkData equality. Three of the tests write under Logger.LOG_REPORT_FOLDER with names
 * that carry the current day stamp. After each test cleanUp deletes every file there whose name
 * starts with PREFIX, plus that day's AnalysisReport and FingerPrintToDetectionLogs outputs. The
 * debug-log test writes into a temporary folder instead.
 */
package com.bosch.pai.bearing.logger;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.bosch.pai.bearing.logger.automated.CSVOperations;
import com.bosch.pai.bearing.logger.automated.Util;
import com.bosch.pai.bearing.logger.datamodel.DetectionLog;
import com.bosch.pai.bearing.logger.datamodel.TrainingLog;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class LoggerTest {

    private static final String PREFIX = "LoggerTest";
    /**
     * Day stamp that Logger and the report writers put into file names; taken once per test
     * instance and used to rebuild the names of the files the tests write.
     */
    private final String stamp = new LoggerUtil().getDateStamp();

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Removes the reports the tests wrote under Logger.LOG_REPORT_FOLDER.
     */
    @After
    public void cleanUp() {
        // Matches the files named with PREFIX, plus the fixed-name reports that CSVOperations and
        // Util write for the day, which carry no prefix.
        File[] written = new File(Logger.LOG_REPORT_FOLDER).listFiles((dir, name) -> name.startsWith(PREFIX)
                || name.equals("AnalysisReport" + stamp + ".txt")
                || name.equals("FingerPrintToDetectionLogs" + stamp + ".csv"));
        // File.listFiles returns null when the report folder does not exist, so an empty array
        // stands in and the loop does nothing.
        for (File file : written == null ? new File[0] : written) {
            // A failed delete fails the test rather than leaving a file behind for the next run.
            assertTrue(file.delete());
        }
    }

    /**
     * Reads a CSV report by its bare name; the .csv extension is appended here, matching how
     * Logger and Util name their files.
     */
    private static List<String> lines(String stem) throws Exception {
        return Files.readAllLines(new File(Logger.LOG_REPORT_FOLDER + stem + ".csv").toPath());
    }

    @Test
    public void debugLogHoldsTheRowsOnlyWhenAsked() throws Exception {
        // A Logger given a folder and a name writes a .log file named by the name and day stamp
        // somewhere under that folder; Files.walk below finds it at any depth.
        Logger logger = new Logger(folder.getRoot().getPath() + File.separator, "svm");
        logger.log(new String[]{"a", "b"}, true);
        // Only rows logged with the flag set reach the file, so the two expected rows are a, b and
        // d, their cells joined with ", " after a leading cell.
        logger.log(new String[]{"c"}, false);
        logger.log(new String[]{"d"}, true);

        File[] logs = Files.walk(folder.getRoot().toPath()).map(java.nio.file.Path::toFile)
                .filter(f -> f.getName().equals("svm" + stamp + ".log")).toArray(File[]::new);
        assertEquals(1, logs.length);
        List<String> rows = Files.readAllLines(logs[0].toPath());
        assertEquals(2, rows.size());
        assertTrue(rows.get(0).endsWith(",a, b"));
        assertTrue(rows.get(1).endsWith(",d"));
    }

    @Test
    public void csvReportsKeepTheirHeaderAndRows() throws Exception {
        Logger report = new Logger(PREFIX + "Scan");
        // updateHeader puts TIME_STAMP in front of the given columns, and a later call replaces
        // the header rather than adding to it.
        report.updateHeader(new String[]{"ap1"});
        report.log(new String[]{"-50"});
        assertArrayEquals(new String[]{"TIME_STAMP", "ap1"}, report.getHeader());
        report.updateHeader(new String[]{"ap1", "ap2"});
        assertArrayEquals(new String[]{"TIME_STAMP", "ap1", "ap2"}, report.getHeader());
        // The first file line is the header, so the second holds the logged row, each cell quoted
        // by the CSV writer.
        assertTrue(lines(PREFIX + "Scan" + stamp).get(1).endsWith(",\"-50\""));

        Logger training = new Logger(PREFIX + "Training");
        // A START and a STOP entry give two rows under the header, three file lines in all; the
        // STOP row holds lab followed by an empty cell.
        training.log(TrainingLog.At.START, new TrainingLog("lab"));
        training.log(TrainingLog.At.STOP, new TrainingLog("lab"));
        List<String> trainingRows = lines(PREFIX + "Training" + stamp);
        assertEquals("TIME_STAMP,SensingLocation, StartTime, EndTime", trainingRows.get(0));
        assertEquals(3, trainingRows.size());
        assertTrue(trainingRows.get(2).contains(",lab,,"));

        // retrieveLogFiles returns bare names without extension; both sides are sets, so order and
        // the set types do not affect equality.
        assertEquals(new java.util.LinkedHashSet<>(java.util.Arrays.asList(PREFIX + "Scan" + stamp,
                PREFIX + "Training" + stamp)), new java.util.TreeSet<>(Logger.retrieveLogFiles(PREFIX)));
    }

    @Test
    public void detectionLogIsAnalysedAndJoinedToItsFingerprint() throws Exception {
        Logger detection = new Logger(PREFIX + "Detection");
        // Two of the three pairs hold equal values, so the expected correct detection share is 2
        // of 3, which begins 66.66.
        String[][] rows = {{"A", "A"}, {"B", "A"}, {"B", "B"}};
        for (String[] row : rows) {
            DetectionLog log = new DetectionLog(row[0], row[1]);
            log.setConfidenceLevelInfo("{mall|A=60.0, B=40.0}");
            detection.log(log);
        }
        String stem = PREFIX + "Detection" + stamp;
        // The header plus the three logged rows.
        assertEquals(4, lines(stem).size());

        String report = new CSVOperations().analyzeData(stem);
        assertTrue(report, report.contains("4. BEARING_LOCATION_SWITCH_COUNT :: 2"));
        assertTrue(report, report.contains("3. USER_LOCATION_SWITCH_COUNT :: 2"));
        assertTrue(report, report.contains("20. CORRECT_LOCATION_DETECTION_PERCENTAGE :: 66.66"));
        // analyzeData also writes its report to AnalysisReport with the day stamp and .txt, which
        // cleanUp removes.
        String written = new String(Files.readAllBytes(new File(Logger.LOG_REPORT_FOLDER + "AnalysisReport" + stamp + ".txt").toPath()));
        assertTrue(written.contains("CORRECT_LOCATION_DETECTION_PERCENTAGE :: 66.66"));
        // A log that does not exist yields a fixed message instead of a report.
        assertEquals("No Log Data Found !!", new CSVOperations().analyzeData(PREFIX + "Missing"));

        // The first data row's time stamp is the key Util joins on.
        String time = lines(stem).get(1).split(",")[0];
        // A trailing blank line gives a one-cell row, which Util passes over because it reads
        // three cells before comparing keys.
        Files.write(new File(Logger.LOG_REPORT_FOLDER + stem + ".csv").toPath(), Collections.singletonList(""),
                java.nio.file.StandardOpenOption.APPEND);
        // One fingerprint row shares the detection key and one does not, so only the first should
        // reach the joined report.
        Files.write(new File(Logger.LOG_REPORT_FOLDER + PREFIX + "Fingerprint.csv").toPath(),
                java.util.Arrays.asList(time + ",-50,-70", "unmatched,-60,-80"));
        // Bare names, since Util adds the folder and .csv itself.
        String name = Util.INSTANCE.generateFingerprintToDetectionLogReport(PREFIX + "Fingerprint", stem);
        List<String> joined = Files.readAllLines(new File(Logger.LOG_REPORT_FOLDER + name).toPath());
        // The joined row is detection columns 1 and 2 (A, A) followed by the whole matching
        // fingerprint row, each cell quoted on write; the unmatched row and both header rows are
        // absent.
        assertEquals(Collections.singletonList("\"A\",\"A\",\"" + time + "\",\"-50\",\"-70\""), joined);
        assertFalse(name.isEmpty());
    }

    @Test
    public void stayLongerThanAnHourOnSpacedCellsWithoutConfidenceCountsWholly() throws Exception {
        // This test writes its CSV directly instead of through Logger, so the report folder may
        // not exist yet.
        new File(Logger.LOG_REPORT_FOLDER).mkdirs();
        // Cells after each comma start with a space and there is no confidence column. A is seen
        // at 10:00, 10:25, 10:50 and 11:15, so its stay runs 75 minutes from first to last row; B
        // has a single row and stays 0.
        Files.write(new File(Logger.LOG_REPORT_FOLDER + PREFIX + "Stay.csv").toPath(), java.util.Arrays.asList(
                "TIME_STAMP, Detected, Expected", "01/02/2026 10:00:00, A, A", "01/02/2026 10:25:00, A, A",
                "01/02/2026 10:50:00, A, A", "01/02/2026 11:15:00, A, A", "01/02/2026 11:20:00, B, B"));
        String report = new CSVOperations().analyzeData(PREFIX + "Stay");
        assertTrue(report, report.contains("9. BEARING_CORRECT_LOCATION_STAY_DURATION(minutes) :: {A=75.0, B=0.0}"));
    }

    @Test
    public void equalBenchmarkRowsAreOneSetEntry() {
        // Two BenchmarkData built with the same time stamp and detected location must be equal
        // with equal hash codes, so the HashSet keeps one.
        java.util.Set<com.bosch.pai.bearing.logger.automated.BenchmarkData> rows = new java.util.HashSet<>();
        for (int i = 0; i < 2; i++) {
            com.bosch.pai.bearing.logger.automated.BenchmarkData row = new com.bosch.pai.bearing.logger.automated.BenchmarkData();
            row.setTimeStamp("01/02/2026 10:00:00");
            row.setDetectedLocation("A");
            rows.add(row);
        }
        assertEquals(1, rows.size());
    }
}
