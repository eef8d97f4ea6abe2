package com.bosch.pai.bearing.datamodel.apimodels.configuration;

import java.io.InputStream;
import java.util.List;
import java.util.Map;

/**
 * Request settings: which operation to run, at what detection level, and with which sensors per
 * approach.
 */
public class BearingConfiguration
{
    private DetectionLevel detectionLevel;
    private OperationType operationType;
    private Map<Approach, List<SensorType>> approachSensorListMap;
    private boolean autoMergeEnable;
    private String ipAddress;

    public enum DetectionLevel
    {
        MACRO, // for getting coarse grain detection
        /**
         * INTERMEDIATE is the level every constructor sets; use setDetectionLevel to change it.
         */
        INTERMEDIATE, // for getting detection at finer level (including fusion if available)
        MICRO // for getting detection output at the most granular form (no fusion)
        // NOTE: will be mapped to appropriate modules as provided using approachSensorListMap
    }

    /**
     * The comment lines group the constants by kind of work. Add a new one under the matching
     * group.
     */
    public enum OperationType
    {
        // ///////////////////
        // Immediate response commands are listed below
        STOP_DETECTION,
        DETECT_SITE,
        DETECT_LOC,
        READ_SITE_LIST,
        READ_LOC_LIST,
        READ_THRESH_LIST,
        READ_SOURCE_ID_MAP,
        READ_SITE_LIST_ON_SERVER,
        READ_LOC_LIST_ON_SERVER,
        DOWNLOAD_SITE_THRESH_DATA,

        // ///////////////////
        // background work is listed after this point
        TRAIN_SITE,
        TRAIN_LOCATION,
        RETRAIN_LOCATION,
        UPDATE_SITE_CONFIG,
        RESCAN_SIGNAL_FOR_DELTA,
        SNAPSHOT_FETCH,
        SITE_RENAME,
        SITE_UPDATE_ON_MERGE,
        SNAPSHOT_UPDATE,

        // ///////////////////
        // one time operation
        SET_SERVER_ENDPOINT,

        // Debugging specific option(s)
        UPLOAD_SITE, // Uploads site to server.
        UPLOAD_LOCATION_CSV, // Uploads location CSV to server.
        UPLOAD_LOCATION_THRESH, // Uploads location threshold file to server.
        UPLOAD_SITE_THRESH_DATA
    }

    public enum SensorType
    {
        ST_WIFI, ST_BLE, ST_GPS, ST_GEOFENCE, ST_MAGNETO, ST_IMU
    }


    public enum Approach
    {
        FINGERPRINT, DATA_CAPTURE, THRESHOLDING
    }

    private InputStream certificateInputStream = null;

    /**
     * Keeps the given map itself rather than a copy, so later changes by the caller show through.
     */
    public BearingConfiguration(final OperationType operationType,
            final Map<Approach, List<SensorType>> approachSensorListMap)
    {
        this.detectionLevel = DetectionLevel.INTERMEDIATE;
        this.operationType = operationType;
        this.approachSensorListMap = approachSensorListMap;
    }

    /**
     * Leaves the approach-to-sensor map null; callers must handle a null map.
     */
    public BearingConfiguration(final OperationType operationType)
    {
        this.detectionLevel = DetectionLevel.INTERMEDIATE;
        this.operationType = operationType;
        this.approachSensorListMap = null;
    }

    /**
     * This constructor alone sets the server address and certificate stream. This class stores the
     * stream but never reads or closes it.
     */
    public BearingConfiguration(final OperationType operationType,
            final String serverIp,
            final InputStream certificateInputStream)
    {
        this.detectionLevel = DetectionLevel.INTERMEDIATE;
        this.operationType = operationType;
        this.ipAddress = serverIp;
        this.certificateInputStream = certificateInputStream;
        this.approachSensorListMap = null;
    }

    /**
     * @param detectionLevel the detectionLevel to set
     */
    public void setDetectionLevel(final DetectionLevel detectionLevel)
    {
        this.detectionLevel = detectionLevel;
    }

    /**
     * @param approachSensorListMap the approachSensorListMap to set
     */
    public void setApproachSensorListMap(final Map<Approach, List<SensorType>> approachSensorListMap)
    {
        this.approachSensorListMap = approachSensorListMap;
    }

    /**
     * @return the detectionLevel
     */
    public DetectionLevel getDetectionLevel()
    {
        return detectionLevel;
    }

    /**
     * @return the operationType
     */
    public OperationType getOperationType()
    {
        return operationType;
    }

    /**
     * @return the approachSensorListMap
     */
    public Map<Approach, List<SensorType>> getApproachSensorListMap()
    {
        return approachSensorListMap;
    }

    /**
     * False unless set, because a boolean field starts false.
     */
    public boolean isAutoMergeEnable()
    {
        return autoMergeEnable;
    }

    public void setAutoMergeEnable(final boolean autoMergeEnable)
    {
        this.autoMergeEnable = autoMergeEnable;
    }

    /**
     * Null unless the server-address constructor was used.
     */
    public String getIpAddress()
    {
        return ipAddress;
    }

    public InputStream getCertificateInputStream()
    {
        return certificateInputStream;
    }
}
