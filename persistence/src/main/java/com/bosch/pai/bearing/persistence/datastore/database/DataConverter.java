/*
 * Converts between datamodel snapshot objects (SnapshotObservation, SnapshotItem) and the entity
 * feature-space objects (Snapshot, Sensor, SnapShotItem, Cell, Classifier). It also turns a map of
 * value arrays into CSV text. Going to the feature-space Snapshot keeps only the sensor type and
 * source IDs. Going back rebuilds observations that carry only source IDs, with a detection level
 * worked out from the sensor type. Sensor entities keep their measured values and custom fields
 * when converted.
 */
package com.bosch.pai.bearing.persistence.datastore.database;

import com.bosch.pai.bearing.datamodel.apimodels.configuration.BearingConfiguration;
import com.bosch.pai.bearing.datamodel.bearingdatamodels.SnapshotItem;
import com.bosch.pai.bearing.datamodel.bearingdatamodels.SnapshotObservation;
import com.bosch.pai.bearing.datamodel.bearingdatamodels.SvmClassifierData;
import com.bosch.pai.bearing.entity.Sensor;
import com.bosch.pai.bearing.entity.SnapShotItem;
import com.bosch.pai.bearing.entity.featurespace.Cell;
import com.bosch.pai.bearing.entity.featurespace.CellLevel;
import com.bosch.pai.bearing.entity.featurespace.Classifier;
import com.bosch.pai.bearing.entity.featurespace.Snapshot;
import com.bosch.pai.bearing.enums.FeatureSpaceEnum;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public enum DataConverter {
    /**
     * The single enum constant acts as the singleton, and the static helpers below reach instance
     * methods through it.
     */
    INSTANCE;

    /**
     * siteName must not be null, because equals is called on it. Site "Lab" with cell "Room1"
     * gives the alias "Room1_Lab", while cell "Lab" gives just "Lab".
     */
    protected Cell getCellWithNameTypeLevel(String siteName, String cellName, FeatureSpaceEnum.CellType cellType, CellLevel cellLevel) {
        Cell cell = new Cell();
        cell.setCellType(cellType);
        cell.setCellName(cellName);
        if (siteName.equals(cellName))
            cell.setCellNameAlias(siteName);
        else
            cell.setCellNameAlias(cellName + "_" + siteName);
        cell.setCellLevel(cellLevel);
        return cell;
    }

    /**
     * Only the source IDs of each item are kept, so measured values and custom fields are lost
     * here.
     */
    protected Snapshot getFeatureSpaceSnapshot(Integer snapshotId, List<SnapshotObservation> snapshotObservations) {
        Snapshot snapshot = new Snapshot();
        snapshot.setSnapshotID(snapshotId);
        snapshot.setSensorTypeToSourceIDs(getDataMap(snapshotObservations));
        return snapshot;
    }

    /**
     * LinkedHashMap keeps the order of the observations. If two observations share a sensor type,
     * the later one replaces the earlier list.
     */
    private Map<BearingConfiguration.SensorType, List<String>> getDataMap(List<SnapshotObservation> snapshotObservations) {
        Map<BearingConfiguration.SensorType, List<String>> sensorTypeToSourceIDsMap = new LinkedHashMap<>();
        for (SnapshotObservation snapshotObservation : snapshotObservations) {
            sensorTypeToSourceIDsMap.put(snapshotObservation.getSensorType(), getSourceIds(snapshotObservation));
        }
        return sensorTypeToSourceIDsMap;
    }

    /**
     * Keeps the item order, and duplicate source IDs are kept as well.
     */
    private List<String> getSourceIds(SnapshotObservation snapshotObservation) {
        List<String> sourceIDs = new LinkedList<>();
        for (SnapshotItem snapshotItem : snapshotObservation.getSnapShotItemList()) {
            sourceIDs.add(snapshotItem.getSourceId());
        }
        return sourceIDs;
    }

    /**
     * Only the classifier content is copied, and the ID comes from the caller.
     */
    protected Classifier getFeatureSpaceClassifier(int classifierID, SvmClassifierData svmClassifierData) {
        Classifier classifier = new Classifier();
        classifier.setClassifierID(classifierID);
        classifier.setContent(svmClassifierData.getClassifierData());
        return classifier;
    }

    protected List<Double> convertdoubleArrayToListOfDouble(double[] values) {
        List<Double> doubles = new LinkedList<>();
        for (double value : values)
            doubles.add(value);
        return doubles;
    }

    /**
     * Rebuilds one observation per sensor-type entry, in map order. Each item gets only its source
     * ID, and the detection level comes from getDetectionLevel rather than from stored data.
     */
    protected List<SnapshotObservation> getSnapShotObservations(Snapshot snapshot) {
        List<SnapshotObservation> snapshotObservations = new LinkedList<>();
        for (Map.Entry<BearingConfiguration.SensorType, List<String>> sensorTypeSourceIDEntry : snapshot.getSensorTypeToSourceIDs().entrySet()) {
            SnapshotObservation snapshotObservation = new SnapshotObservation();
            List<SnapshotItem> snapshotItemList = new LinkedList<>();
            for (String sourceID : sensorTypeSourceIDEntry.getValue()) {
                SnapshotItem snapshotItem = new SnapshotItem();
                snapshotItem.setSourceId(sourceID);
                snapshotItemList.add(snapshotItem);
            }
            snapshotObservation.setSensorType(sensorTypeSourceIDEntry.getKey());
            snapshotObservation.setSnapShotItemList(snapshotItemList);
            snapshotObservation.setDetectionLevel(getDetectionLevel(sensorTypeSourceIDEntry.getKey()));
            snapshotObservations.add(snapshotObservation);
        }
        return snapshotObservations;
    }

    /**
     * A null or empty map gives "". Otherwise the header is "S.NO" followed by each key, and each
     * row is a 1-based index followed by the i-th value of every key in map order. For example,
     * {a:[1.0,2.0], b:[3.0,4.0]} gives "S.NO,a,b\n1,1.0,3.0\n2,2.0,4.0". The final trim drops the
     * trailing newline.
     */
    public String convertMapToCSVContent(Map<String, double[]> stringMap) {
        if (stringMap == null || stringMap.isEmpty())
            return "";
        StringBuilder stringBuilder = new StringBuilder("S.NO");
        for (String sourceID : stringMap.keySet())
            stringBuilder.append(',').append(sourceID);
        stringBuilder.append("\n");
        // The row count comes from the first entry's array only, so every other array must be at
        // least that long or indexing throws ArrayIndexOutOfBoundsException.
        int sizeOfValues = stringMap.entrySet().iterator().hasNext() ? stringMap.entrySet().iterator().next().getValue().length : -1;
        for (int i = 0; i < sizeOfValues; i++) {
            stringBuilder.append(i + 1);
            for (Map.Entry<String, double[]> entry : stringMap.entrySet()) {
                stringBuilder.append(',').append(entry.getValue()[i]);
            }
            stringBuilder.append("\n");
        }
        return stringBuilder.toString().trim();
    }

    /**
     * Wi-Fi maps to INTERMEDIATE, BLE and magnetometer map to MICRO, and every other sensor type
     * maps to MACRO.
     */
    private BearingConfiguration.DetectionLevel getDetectionLevel(BearingConfiguration.SensorType sensorType) {
        switch (sensorType) {
            case ST_WIFI:
                return BearingConfiguration.DetectionLevel.INTERMEDIATE;
            case ST_BLE:
            case ST_MAGNETO:
                return BearingConfiguration.DetectionLevel.MICRO;
            default:
                return BearingConfiguration.DetectionLevel.MACRO;
        }
    }

    /**
     * The list must hold no null elements, since each one is unboxed into the primitive array.
     */
    protected double[] convertListOfDoubleTodoubleArray(List<Double> values) {
        double[] doubles = new double[values.size()];
        for (int i = 0; i < values.size(); i++)
            doubles[i] = values.get(i);
        return doubles;
    }

    public List<String> convertSnapshotItemListToSourceIdList(List<SnapShotItem> snapShotItemList) {
        List<String> strings = new LinkedList<>();
        for (SnapShotItem snapshotItem : snapShotItemList) {
            strings.add(snapshotItem.getSourceId());
        }
        return strings;
    }

    /**
     * Only the sensors list of the new datamodel Snapshot is filled.
     */
    public com.bosch.pai.bearing.datamodel.bearingdatamodels.Snapshot getSnapshot(Snapshot snapshot) {
        com.bosch.pai.bearing.datamodel.bearingdatamodels.Snapshot siteSnapshot = new com.bosch.pai.bearing.datamodel.bearingdatamodels.Snapshot();
        siteSnapshot.setSensors(getSnapShotObservations(snapshot));
        return siteSnapshot;
    }

    /**
     * Unlike getSnapShotObservations, this takes the detection level from each Sensor as stored
     * instead of deriving it from the sensor type.
     */
    public static List<SnapshotObservation> getSnapshotObservationList(List<Sensor> sensorList) {
        List<SnapshotObservation> snapshotObservations = new ArrayList<>();
        for (Sensor sensor : sensorList) {
            SnapshotObservation snapshotObservation = new SnapshotObservation();
            snapshotObservation.setDetectionLevel(sensor.getDetectionLevel());
            snapshotObservation.setSensorType(sensor.getSensorType());
            snapshotObservation.setSnapShotItemList(getSnapshotItemList(sensor.getSnapShotItemList()));
            snapshotObservations.add(snapshotObservation);
        }
        return snapshotObservations;
    }

    /**
     * Builds new items that carry custom fields, measured values and the source ID. Measured
     * values are converted through INSTANCE because this method is static.
     */
    private static List<SnapshotItem> getSnapshotItemList(List<SnapShotItem> snapShotItemList) {
        List<SnapshotItem> snapshotItems = new LinkedList<>();
        for (SnapShotItem snapShotItem : snapShotItemList) {
            SnapshotItem item = new SnapshotItem();
            item.setCustomField(snapShotItem.getCustomFields().toArray(new String[snapShotItem.getCustomFields().size()]));
            item.setMeasuredValues(INSTANCE.convertListOfDoubleTodoubleArray(snapShotItem.getMeasuredValues()));
            item.setSourceId(snapShotItem.getSourceId());
            snapshotItems.add(item);
        }
        return snapshotItems;
    }

}
