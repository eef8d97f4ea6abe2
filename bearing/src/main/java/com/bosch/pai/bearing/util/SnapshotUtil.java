package com.bosch.pai.bearing.util;

import com.bosch.pai.bearing.datamodel.bearingdatamodels.Snapshot;
import com.bosch.pai.bearing.datamodel.bearingdatamodels.SnapshotObservation;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicLong;

public class SnapshotUtil {
  private static final long DEFAULT_DOC_VERSION = 0L;
  private static final String DEFAULT_SCHEMA_VERSION = "v3.0.0";

  /**
   * Method to create Snapshot with default DocVersion and schema version
   *
   * @param snapshotObservations List of SnapshotObservation
   * @param noOfFloors No Of Floors
   * @return a Snapshot
   */
  public static Snapshot createSnapshot(List<SnapshotObservation> snapshotObservations,
      int noOfFloors) {
    // Null observations give a bare Snapshot with no version, schema or timestamp.
    if (snapshotObservations != null) {
      Snapshot snapshot = new Snapshot();
      snapshot.setDocVersion(DEFAULT_DOC_VERSION);
      snapshot.setSchemaVersion(DEFAULT_SCHEMA_VERSION);
      snapshot.setTimeStamp(getTimeStamp());
      snapshot.setNoOfFloors(noOfFloors);
      snapshot.setSensors(snapshotObservations);

      return snapshot;
    }
    return new Snapshot();
  }

  /**
   * Method to update Snapshot items
   * @param snapshotObservations List of SnapshotObservation
   * @param docVersion DocVersion
   * @param schemaVersion Schema Version
   * @param noOfFloors No Of Floors
   * @return Updated a Snapshot
   */
  public static Snapshot updateSnapshot(List<SnapshotObservation> snapshotObservations,
      long docVersion, String schemaVersion, int noOfFloors) {
    if (snapshotObservations != null) {
      Snapshot snapshot = new Snapshot();
      AtomicLong atomicLong = new AtomicLong(docVersion);

      snapshot.setNoOfFloors(noOfFloors);
      // The snapshot keeps docVersion as given: getAndIncrement returns the value before the
      // increment and the local counter is then discarded, so docVersion 4 stores 4.
      snapshot.setDocVersion(atomicLong.getAndIncrement());
      snapshot.setSchemaVersion(schemaVersion);
      snapshot.setTimeStamp(getTimeStamp());
      snapshot.setSensors(snapshotObservations);
      return snapshot;
    }
    return new Snapshot();
  }

  /**
   * Formats in the JVM default time zone. A new SimpleDateFormat is built per call since that
   * class is not thread-safe.
   */
  static String getTimeStamp() {
    Date date = new Date();
    SimpleDateFormat df = new SimpleDateFormat("dd MMM yyyy HH:mm:ss zzz");
    TimeZone timeZone = Calendar.getInstance().getTimeZone();
    df.setTimeZone(timeZone);

    return df.format(date);
  }
}
